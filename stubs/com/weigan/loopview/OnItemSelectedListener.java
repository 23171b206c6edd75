// Stand-in for the LoopView library (com.weigan.loopview), which no registry serves: written from this app's callers.
package com.weigan.loopview;

/** Told the new selected index after the user changed it. */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}

// Stand-in for the AutoLayout library (com.zhy.autolayout), which no registry serves: written from this app's callers.
package com.zhy.autolayout.utils;

import android.view.View;

public final class AutoUtils {
    private AutoUtils() {
    }

    /** Would scale the view's sizes to the design size; the stand-in leaves them as they are. */
    public static void auto(View view) {
    }
}

// Stand-in for the Anvil library (trikita.anvil), which no registry serves: written from this app's callers.
package trikita.anvil;

import android.view.View;
import android.widget.LinearLayout;

public class DSL extends BaseDSL {
    protected DSL() {
    }

    /** Sets the orientation of the current view when it is a LinearLayout. */
    public static void orientation(int orientation) {
        View current = Anvil.currentView();
        if (current instanceof LinearLayout) {
            ((LinearLayout) current).setOrientation(orientation);
        }
    }
}

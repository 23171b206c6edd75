// Stand-in for the Material library by rey5137 (com.rey.material), which no registry serves: written from this app's callers.
package com.rey.material;

/** The one resource id of the library the app refers to (its value is only passed back to SnackBar.applyStyle). */
public final class R {
    private R() {
    }

    public static final class style {
        public static final int Material_Widget_SnackBar_Mobile = 0;

        private style() {
        }
    }
}

// Stand-in for the Anvil library (trikita.anvil), which no registry serves: written from this app's callers.
package trikita.anvil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** v(...) adds a child of the given class to the current view (which must be a ViewGroup). */
public class BaseDSL {
    protected BaseDSL() {
    }

    public static <T extends View> T v(Class<T> viewClass) {
        return v(viewClass, null);
    }

    /** Adds a new child of the class, then renders r with that child as the current view. */
    public static <T extends View> T v(Class<T> viewClass, Anvil.Renderable r) {
        View parent = Anvil.currentView();
        if (!(parent instanceof ViewGroup)) {
            throw new IllegalStateException("v() needs a mounted ViewGroup as the current view");
        }
        T child = create(viewClass, parent.getContext());
        ((ViewGroup) parent).addView(child);
        Anvil.render(child, r);
        return child;
    }

    private static <T extends View> T create(Class<T> viewClass, Context context) {
        try {
            return viewClass.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + viewClass.getName() + "(Context)", e);
        }
    }
}

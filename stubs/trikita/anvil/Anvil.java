// Stand-in for the Anvil library (trikita.anvil), which no registry serves: written from this app's callers.
package trikita.anvil;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * Minimal Anvil: mount(view, renderable) renders once by calling renderable.view() with the view as
 * the current parent, so the DSL calls made inside (BaseDSL.v, DSL.orientation) act on it.
 */
public final class Anvil {

    public interface Renderable {
        void view();
    }

    private static final ArrayDeque<View> CURRENT = new ArrayDeque<>();

    private Anvil() {
    }

    public static <T extends View> T mount(T view, Renderable renderable) {
        render(view, renderable);
        return view;
    }

    /** Ends the mount of view; removes its children too when removeChildren is true. */
    public static void unmount(View view, boolean removeChildren) {
        if (removeChildren && view instanceof ViewGroup) {
            ((ViewGroup) view).removeAllViews();
        }
    }

    /** Calls renderable.view() with view as the current view. */
    static void render(View view, Renderable renderable) {
        CURRENT.push(view);
        try {
            if (renderable != null) {
                renderable.view();
            }
        } finally {
            CURRENT.pop();
        }
    }

    /** The view the DSL currently works on, or null outside a render. */
    static View currentView() {
        return CURRENT.peek();
    }
}

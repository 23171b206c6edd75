// Stand-in for the Anvil library (trikita.anvil), which no registry serves: written from this app's callers.
package trikita.anvil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout whose content is built by its own view() the first time it is attached to a window. */
public abstract class RenderableView extends FrameLayout implements Anvil.Renderable {
    private boolean rendered;

    public RenderableView(Context context) {
        super(context);
    }

    public RenderableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!rendered) {
            rendered = true;
            Anvil.mount(this, this);
        }
    }
}

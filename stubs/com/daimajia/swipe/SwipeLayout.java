// Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves in an androidx form: written from this app's callers.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

/**
 * FrameLayout whose last child not registered with addDrag is the surface (drawn on top, so it
 * comes last in the layout). A horizontal drag on
 * it reveals the view added for that edge (Right: drag left, Left: drag right); on release it snaps
 * open when dragged past half, else closed. PullOut moves the revealed view along with the surface;
 * LayDown keeps it still underneath.
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Top, Right, Bottom }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private float downX;
    private float downY;
    private float startOffset;
    private boolean dragging;
    private float offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        this.showMode = mode;
        apply();
    }

    /** Registers the view revealed by swiping from the edge (Left and Right are supported). */
    public void addDrag(DragEdge edge, View child) {
        dragViews.put(edge, child);
        requestLayout();
    }

    private View surface() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            if (!dragViews.containsValue(v)) {
                return v;
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        View r = dragViews.get(DragEdge.Right);
        if (r != null && r.getParent() == this) {
            r.layout(width - r.getMeasuredWidth(), r.getTop(), width, r.getBottom());
        }
        View l = dragViews.get(DragEdge.Left);
        if (l != null && l.getParent() == this) {
            l.layout(0, l.getTop(), l.getMeasuredWidth(), l.getBottom());
        }
        apply();
    }

    private float maxRight() {
        View r = dragViews.get(DragEdge.Right);
        return r == null ? 0 : r.getWidth();
    }

    private float maxLeft() {
        View l = dragViews.get(DragEdge.Left);
        return l == null ? 0 : l.getWidth();
    }

    /** Moves the surface (and in PullOut mode the revealed view) to the current offset. */
    private void apply() {
        View s = surface();
        if (s != null) {
            s.setTranslationX(offset);
        }
        View r = dragViews.get(DragEdge.Right);
        if (r != null) {
            r.setTranslationX(showMode == ShowMode.PullOut ? r.getWidth() + Math.min(0, offset) : 0);
        }
        View l = dragViews.get(DragEdge.Left);
        if (l != null) {
            l.setTranslationX(showMode == ShowMode.PullOut ? -l.getWidth() + Math.max(0, offset) : 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startOffset = offset;
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                offset = Math.max(-maxRight(), Math.min(maxLeft(), startOffset + ev.getX() - downX));
                apply();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset < 0) {
                    offset = -offset > maxRight() / 2 ? -maxRight() : 0;
                } else if (offset > 0) {
                    offset = offset > maxLeft() / 2 ? maxLeft() : 0;
                }
                dragging = false;
                apply();
                return true;
            default:
                return true;
        }
    }
}

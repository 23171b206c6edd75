// Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh.library), which no registry serves: written from this app's callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical LinearLayout: a header label, the refreshable view (made by the subclass) and a footer
 * label. Pulling down while the view is scrolled to its top (or up while at its bottom) shows the
 * header (footer) with the pull label, then the release label once far enough; releasing there
 * shows the refreshing label and calls the OnRefreshListener2. onRefreshComplete() hides it again;
 * setRefreshing() shows the refreshing header without calling the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub's Mode lacks the library's MANUAL_REFRESH_ONLY value and its deprecated
     * PULL_DOWN_TO_REFRESH and PULL_UP_TO_REFRESH aliases.
     */
    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Plain text lines switched between visible and gone, whereas the library's header and footer
     * are loading layouts with an image that scroll into view as the user pulls.
     */
    private final Label header;
    private final Label footer;
    private final T refreshableView;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private float downY;
    private int pulling; // 0 none, 1 from start, -1 from end
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Label(context);
        footer = new Label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The scrolling view this layout wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    /**
     * Only OnRefreshListener2 is accepted here; the library also has an overload taking the
     * single-callback OnRefreshListener.
     */
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Label setter for the header (includeStart) and/or the footer (includeEnd). */
    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.pull = label;
                if (includeEnd) footer.pull = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.release = label;
                if (includeEnd) footer.release = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.refreshingText = label;
                if (includeEnd) footer.refreshingText = label;
            }
        };
    }

    /**
     * Unlike the library, whose setRefreshing() scrolls the loading view into sight and then calls
     * the refresh listener, this stub only shows the header's refreshing label.
     */
    public void setRefreshing() {
        refreshing = true;
        header.show(header.refreshingText);
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulling = 0;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private boolean startEnabled() {
        return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
    }

    private boolean endEnabled() {
        return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
    }

    /**
     * A fixed 64dp of finger travel, whereas the library compares the pull, damped by a friction
     * factor, with the height of the header or footer.
     */
    private float threshold() {
        return 64 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && startEnabled() && !refreshableView.canScrollVertically(-1)) {
                    pulling = 1;
                } else if (dy < -touchSlop && endEnabled() && !refreshableView.canScrollVertically(1)) {
                    pulling = -1;
                }
                return pulling != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (pulling == 0) {
            return super.onTouchEvent(ev);
        }
        float dy = ev.getY() - downY;
        boolean far = Math.abs(dy) > threshold() && (pulling > 0 ? dy > 0 : dy < 0);
        Label label = pulling > 0 ? header : footer;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                label.show(far ? label.release : label.pull);
                return true;
            case MotionEvent.ACTION_UP:
                if (far) {
                    refreshing = true;
                    label.show(label.refreshingText);
                    if (listener != null) {
                        if (pulling > 0) {
                            listener.onPullDownToRefresh(this);
                        } else {
                            listener.onPullUpToRefresh(this);
                        }
                    }
                } else {
                    label.setVisibility(GONE);
                }
                pulling = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                label.setVisibility(GONE);
                pulling = 0;
                return true;
            default:
                return true;
        }
    }

    /** Header/footer text line. */
    private static final class Label extends TextView {
        CharSequence pull = "Pull to refresh";
        CharSequence release = "Release to refresh";
        CharSequence refreshingText = "Loading...";

        Label(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            setPadding(pad, pad, pad, pad);
            setVisibility(GONE);
        }

        void show(CharSequence text) {
            setText(text);
            setVisibility(VISIBLE);
        }
    }
}

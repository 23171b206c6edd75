// Stand-in for the BGABanner-Android library (cn.bingoogolapple.bgabanner), which no registry serves: written from this app's callers.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner without ViewPager: one ImageView per model, of which the current one is shown. The
 * adapter fills each ImageView; a horizontal swipe shows the next/previous item, auto play (if on
 * and more than one item) moves on every 3 s while attached, and a tap calls the delegate with the
 * current item.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class BGABanner extends RelativeLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000;

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final List<ImageView> itemViews = new ArrayList<>();
    private final List<Object> models = new ArrayList<>();
    private final int touchSlop;
    private Adapter adapter;
    private Delegate delegate;
    private boolean autoPlayAble = true;
    private int current;
    private float downX;
    private boolean moved;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            show(current + 1);
            scheduleAutoPlay();
        }
    };

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter<? extends View, ?> adapter) {
        this.adapter = adapter;
        fill();
    }

    public void setAutoPlayAble(boolean autoPlayAble) {
        this.autoPlayAble = autoPlayAble;
        scheduleAutoPlay();
    }

    /** Shows one ImageView per model (the tips are not displayed). */
    public void setData(List<? extends Object> models, List<String> tips) {
        for (ImageView v : itemViews) {
            removeView(v);
        }
        itemViews.clear();
        this.models.clear();
        if (models != null) {
            this.models.addAll(models);
        }
        for (int i = 0; i < this.models.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            itemViews.add(view);
        }
        current = 0;
        fill();
        show(0);
        scheduleAutoPlay();
    }

    public void setDelegate(Delegate<? extends View, ?> delegate) {
        this.delegate = delegate;
    }

    private void fill() {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < itemViews.size(); i++) {
            adapter.fillBannerItem(this, itemViews.get(i), models.get(i), i);
        }
    }

    // This switches items at once by visibility, whereas the library's banner pages through a
    // ViewPager that scrolls between items.
    private void show(int position) {
        int n = itemViews.size();
        if (n == 0) {
            return;
        }
        current = ((position % n) + n) % n;
        for (int i = 0; i < n; i++) {
            itemViews.get(i).setVisibility(i == current ? VISIBLE : GONE);
        }
    }

    private void scheduleAutoPlay() {
        removeCallbacks(autoPlay);
        if (autoPlayAble && itemViews.size() > 1 && isAttachedToWindow()) {
            postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !itemViews.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (itemViews.isEmpty()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                moved = false;
                removeCallbacks(autoPlay);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    moved = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (moved) {
                    show(dx < 0 ? current + 1 : current - 1);
                } else {
                    performClick();
                    if (delegate != null) {
                        delegate.onBannerItemClick(this, itemViews.get(current), models.get(current), current);
                    }
                }
                scheduleAutoPlay();
                return true;
            case MotionEvent.ACTION_CANCEL:
                scheduleAutoPlay();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

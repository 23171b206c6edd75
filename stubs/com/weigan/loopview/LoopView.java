// Stand-in for the LoopView library (com.weigan.loopview), which no registry serves: written from this app's callers.
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: draws the selected item in the middle with two neighbours above and below
 * (wrapping around unless setNotLoop()). Dragging or flinging vertically, or tapping above/below the
 * middle, changes the selection; the listener is told the new index when the touch ends.
 */
public class LoopView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private final int touchSlop;
    private final int minFling;
    private final float itemHeight;
    private final float textSize;
    private boolean loop = true;
    private int selected;
    private OnItemSelectedListener listener;

    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private float offset;
    private boolean dragging;
    private int selectedAtDown;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        itemHeight = textSize * 2.2f;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selected = clamp(selected);
        invalidate();
    }

    public void setInitPosition(int position) {
        selected = clamp(position);
        invalidate();
    }

    public void setCurrentPosition(int position) {
        selected = clamp(position);
        offset = 0;
        invalidate();
    }

    public int getSelectedItem() {
        return selected;
    }

    public void setNotLoop() {
        loop = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        if (items.isEmpty()) {
            return 0;
        }
        return Math.max(0, Math.min(position, items.size() - 1));
    }

    /** Index moved by steps, wrapped when looping, else kept in range. */
    private int moved(int from, int steps) {
        int n = items.size();
        if (n == 0) {
            return 0;
        }
        return loop ? ((from + steps) % n + n) % n : clamp(from + steps);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (String s : items) {
            widest = Math.max(widest, paint.measureText(s == null ? "" : s));
        }
        int w = resolveSize((int) (widest + textSize * 2) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize((int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, linePaint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, linePaint);
        if (items.isEmpty()) {
            return;
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selected + i;
            if (loop) {
                index = moved(selected, i);
            } else if (index < 0 || index >= items.size()) {
                continue;
            }
            float y = cy + i * itemHeight + offset;
            float distance = Math.min(1f, Math.abs(y - cy) / (itemHeight * (half)));
            paint.setTextSize(textSize * (1f - 0.25f * distance));
            paint.setColor(distance < 0.5f / half ? Color.BLACK : 0xFF999999);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            String text = items.get(index);
            canvas.drawText(text == null ? "" : text, cx, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || items.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                offset = 0;
                selectedAtDown = selected;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset += y - lastY;
                    // Dragging down shows earlier items.
                    while (offset > itemHeight / 2) {
                        if (!loop && selected == 0) {
                            offset = Math.min(offset, itemHeight / 2);
                            break;
                        }
                        selected = moved(selected, -1);
                        offset -= itemHeight;
                    }
                    while (offset < -itemHeight / 2) {
                        if (!loop && selected == items.size() - 1) {
                            offset = Math.max(offset, -itemHeight / 2);
                            break;
                        }
                        selected = moved(selected, 1);
                        offset += itemHeight;
                    }
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float vy = velocityTracker.getYVelocity();
                    if (Math.abs(vy) > minFling) {
                        // A fling jumps straight to the new index in this stub, with none of the
                        // inertial scroll and settle animation that the LoopView library runs, so
                        // finishTouch reports the selection as soon as the finger lifts.
                        int steps = (int) (-vy / (itemHeight * 6));
                        selected = moved(selected, steps);
                    }
                } else {
                    // A tap on a neighbour selects it (at most the two drawn on each side).
                    float cy = getHeight() / 2f;
                    int maxSteps = VISIBLE_ITEMS / 2;
                    if (event.getY() < cy - itemHeight / 2) {
                        int steps = 1 + (int) ((cy - itemHeight / 2 - event.getY()) / itemHeight);
                        selected = moved(selected, -Math.min(steps, maxSteps));
                    } else if (event.getY() > cy + itemHeight / 2) {
                        int steps = 1 + (int) ((event.getY() - cy - itemHeight / 2) / itemHeight);
                        selected = moved(selected, Math.min(steps, maxSteps));
                    }
                    performClick();
                }
                finishTouch();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                finishTouch();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void finishTouch() {
        offset = 0;
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        invalidate();
        if (selected != selectedAtDown && listener != null) {
            listener.onItemSelected(selected);
        }
    }
}

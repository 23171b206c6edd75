/*
 * Turns swipe gestures on a layout into one of four direction callbacks. Once the activity is
 * created, it looks up four arrow image views and a container in the activity's view tree, then
 * registers itself as the container's touch listener. onTouch records where a press starts. On
 * release it measures the displacement, picks the dominant axis with getOrientation, and passes a
 * code from 1 to 4 with the matching arrow view to the listener set through setLeftRightTopBotton,
 * if one is set.
 */
package com.belnovio.smarthome.module.device.infrared;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnovio.smarthome.R;
import com.belnovio.smarthome.base.context.BaseFragment;

public class LeftRightFragment extends BaseFragment implements View.OnTouchListener {
    private LeftRightTopBotton leftRightTopBotton;

    public void setLeftRightTopBotton(LeftRightTopBotton leftRightTopBotton) {
        this.leftRightTopBotton = leftRightTopBotton;
    }

    /**
     * Receives the swipe result as 1 right, 2 left, 3 up or 4 down, together with the arrow view
     * for that direction.
     */
    public interface LeftRightTopBotton {
        void direction(int direction, View view);
    }

    private ImageView mLeft;
    private ImageView mRight;
    private ImageView mTop;
    private ImageView mBottom;
    private RelativeLayout mLayout;

    public static LeftRightFragment getInstance() {
        return new LeftRightFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up in the activity rather than in the fragment's own view, so these ids
        // must exist in the activity's hierarchy by the time it is created.
        mLeft = getActivity().findViewById(R.id.key_left);
        mTop = getActivity().findViewById(R.id.key_up);
        mRight = getActivity().findViewById(R.id.key_right);
        mBottom = getActivity().findViewById(R.id.key_bottom);
        mLayout = getActivity().findViewById(R.id.left_right_layout);
        mLayout.setOnTouchListener(this);
    }

    /**
     * Position of the last ACTION_DOWN, kept between touch events so that ACTION_UP can compute
     * the swipe distance.
     */
    private float mDownX;
    private float mDownY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Uses x and y read at the top of the method, which on ACTION_UP are the release
                // point.
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                // A swipe counts if either axis moved more than 8 px. For example, a 40 px
                // horizontal swipe with 3 px of drift is accepted.
                if (Math.abs(deltaX) > 8 || Math.abs(deltaY) > 8) {
                    switch (getOrientation(deltaX, deltaY)) {
                        case 'r':
                            if (leftRightTopBotton != null) {
                                leftRightTopBotton.direction(1, mRight);
                            }
                            break;
                        case 'l':
                            if (leftRightTopBotton != null) {
                                leftRightTopBotton.direction(2, mLeft);
                            }
                            break;
                        case 't':
                            if (leftRightTopBotton != null) {
                                leftRightTopBotton.direction(3, mTop);
                            }
                            break;
                        case 'b':
                            if (leftRightTopBotton != null) {
                                leftRightTopBotton.direction(4, mBottom);
                            }
                            break;
                    }
                }
                break;
        }
        // Returning false leaves the event to the view's own handling, and Android delivers the
        // later ACTION_UP only if something in that chain consumed ACTION_DOWN.
        return false;
    }

    /**
     * Chooses the axis with the larger absolute change, and ties go to vertical. Screen y grows
     * downward, so a positive dy gives 'b'. Example: dx = -30 and dy = 10 give 'l'. The char is
     * returned as an int and matched against char literals in onTouch.
     */
    private int getOrientation(float dx, float dy) {
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 'r' : 'l';
        } else {
            return dy > 0 ? 'b' : 't';
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_left_right;
    }

    public ImageView getLeft() {
        return mLeft;
    }

    public ImageView getRight() {
        return mRight;
    }

    public ImageView getTop() {
        return mTop;
    }

    public ImageView getBottom() {
        return mBottom;
    }
}

/*
 * Lets the user pick a color by touching a ring image. The ring bitmap is drawn at its own pixel
 * size, a marker bitmap is drawn centered on the selected point, and the color of the ring pixel
 * under that point is reported. Touches go through proofLeft, which keeps the point inside a
 * circle around the ring's center. getRGB then reads the pixel, stores it as a "#RRGGBB" string
 * and passes its ARGB parts to the color listener, and lifting the finger also fires the stop
 * listener. setColor works the other way, placing the point from a color's hue and saturation, and
 * both bitmaps are recycled on detach and decoded again on attach.
 */
package com.belnovio.smarthome.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belnovio.smarthome.R;

public class ColorPickerView extends View {
    private Context mContext;
    private Bitmap ringBitmap;

    /**
     * Holds the last picked color as upper-case "#RRGGBB" with alpha dropped; it is written by
     * getRGB and setColorStr.
     */
    public String colorStr = "";
    private int mLeftBitmapRadius;

    private Paint mRightPaint;

    private int initX = 0;
    private int initY = 0;

    private Bitmap mLeftBitmap;
    private Paint mBitmapPaint;
    /**
     * Selected point in view coordinates, which equal ring bitmap pixel coordinates because the
     * view measures to the bitmap's size; (0,0) means nothing is selected and hides the marker.
     */
    private PointF mLeftSelectPoint;
    private int mWidth;
    private int mHeight;

    private int r;

    /**
     * 颜色选择监听
     */
    private OnColorBackListener onColorBackListener;
    private OnColorStopListener onColorStopListener;
    private Matrix colorRingMatrix = new Matrix();

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    public void setOnColorBackListener(OnColorBackListener onColorBackListener) {
        this.onColorBackListener = onColorBackListener;
    }

    public void setOnColorStopListener(OnColorStopListener onColorStopListener) {
        this.onColorStopListener = onColorStopListener;
    }

    /**
     * 颜色回调接口
     */
    public interface OnColorBackListener {
        void onColorBack(int alpha, int red, int green, int blue);
    }

    public interface OnColorStopListener {
        void onColorBack();
    }

    // 最小状态下初始化参数
    private void init() {

        ringBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.equipement_rgb_logo);

        mRightPaint = new Paint();
        mRightPaint.setStyle(Paint.Style.FILL);
        mRightPaint.setStrokeWidth(1);

        mBitmapPaint = new Paint();

        mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.equipement_select_logo);
        // Half the marker width, used to center the marker on the selected point and to shrink the
        // clamp radius in proofLeft.
        mLeftBitmapRadius = mLeftBitmap.getWidth() / 2;


        // initX and initY are the ring bitmap's center in its own pixels, the origin that
        // proofLeft clamps around.
        initX = ringBitmap.getWidth() / 2;
        initY = ringBitmap.getHeight() / 2;
        r = ringBitmap.getHeight() / 2;
        mLeftSelectPoint = new PointF(0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        /**
         * 先绘制色环
         */
        canvas.drawBitmap(ringBitmap, null, new Rect(0, 0, mWidth, mHeight), mBitmapPaint);
        /**
         * 然后绘制色环的选择项
         */
        if (!(mLeftSelectPoint.x == 0 && mLeftSelectPoint.y == 0)) {
            // Offsetting by half the marker width centers the marker image on the selected point.
            canvas.drawBitmap(mLeftBitmap, mLeftSelectPoint.x - mLeftBitmapRadius, mLeftSelectPoint.y
                    - mLeftBitmapRadius, mBitmapPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested specs are ignored and the view measures to exactly the ring bitmap's size,
        // so onDraw's destination rect draws it unscaled and touch coordinates index its pixels
        // directly.
        mWidth = ringBitmap.getWidth();
        mHeight = ringBitmap.getHeight();
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // DOWN and MOVE move the point and report its color; UP reports the last point again, then
        // fires the stop listener. Returning true for every event keeps the rest of the gesture
        // coming to this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                proofLeft(x, y);
                invalidate();
                getRGB();
                break;
            case MotionEvent.ACTION_UP:
                getRGB();
                invalidate();
                if (onColorStopListener != null) {
                    onColorStopListener.onColorBack();
                }
                break;
        }
        return true;
    }

    private String toBrowserHexValue(int number) {
        // Masking to the low 8 bits and left-padding gives exactly two hex digits, e.g. 10 becomes
        // "0A" and 255 becomes "FF".
        StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
        while (builder.length() < 2) {
            builder.insert(0, "0");
        }
        return builder.toString().toUpperCase();
    }

    /* 获取颜色 */
    private void getRGB() {
        // The coordinates are truncated to int and must lie inside the bitmap, since getPixel
        // throws otherwise.
        int mPixelsColor = ringBitmap.getPixel((int) mLeftSelectPoint.x, (int) mLeftSelectPoint.y);
        int red = Color.red(mPixelsColor);
        int green = Color.green(mPixelsColor);
        int blue = Color.blue(mPixelsColor);
        int alpha = Color.alpha(mPixelsColor);
        colorStr = "#" + toBrowserHexValue(red) + toBrowserHexValue(green) + toBrowserHexValue(blue);
        if (onColorBackListener != null) {
            onColorBackListener.onColorBack(alpha, red, green, blue);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // 回收资源
        if (null != mLeftBitmap && !mLeftBitmap.isRecycled()) {
            mLeftBitmap.recycle();
        }
        // onAttachedToWindow decodes them again if the view is attached later.
        if (null != ringBitmap && !ringBitmap.isRecycled()) {
            ringBitmap.recycle();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the bitmaps are decoded again. The sizes derived from them in init are kept, and
        // they still match because the same resources are decoded.
        if (ringBitmap == null || ringBitmap.isRecycled()) {
            ringBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.equipement_rgb_logo);
        }
        if (mLeftBitmap == null || mLeftBitmap.isRecycled()) {
            mLeftBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.equipement_select_logo);
        }
    }

    /**
     * 判断选择点在Left的位置和方向
     */
    private void proofLeft(float x, float y) {
        // a is the clamp radius: half the ring width less half the marker radius, e.g. a 400-wide
        // ring and a 40-wide marker give 200 - 10 = 190.
        int a = ringBitmap.getWidth() / 2 - mLeftBitmapRadius / 2;// c边
        // A, B, C and D lie at distance a above, below, left and right of the center, and each
        // quadrant measures its angle against one of them.
        PointF A = new PointF(initX, initY - a);
        PointF B = new PointF(initX, initY + a);
        PointF C = new PointF(initX - a, initY);
        PointF D = new PointF(initX + a, initY);
        double angle = 0;

        int b = twoSpotGetLine(initX, initY, x, y);
        int newX = 0;
        int newY = 0;
        // Points closer than a to the center are kept as touched; others are moved onto the circle
        // of radius a in the same direction.
        if (b < a) {
            mLeftSelectPoint.x = x;
            mLeftSelectPoint.y = y;
        } else {
            if (x > initX && y > initY) {// 东南ES
                int c = twoSpotGetLine(B.x, B.y, x, y);
                // The law of cosines on the triangle center, B and touch gives the angle from
                // straight down. Subtracting it from 90 turns it into degrees from +x toward +y,
                // with screen y pointing down.
                angle = 90 - Math.acos((Math.pow(b, 2) + Math.pow(a, 2) - Math.pow(c, 2)) / (2 * b * a))
                        * (180 / Math.PI);
                Log.e("getLeftColor", "角度东南ES a: " + b + ",b: " + c + ",c: " + a +",angle:"+angle);
                if (angle % 90 == 0) {
                    newX = initX;
                    newY = initY + a;
                }
            } else if (x > initX && y <= initY) {// 北东EN
                // Example with center (200,200) and a = 190: touch (400,200) gives b = 200 and c =
                // 10 against D, so acos(1) = 0. The angle is then 360 and the point snaps to
                // (390,200).
                int c = twoSpotGetLine(D.x, D.y, x, y);
                angle = 360 - Math.acos((Math.pow(b, 2) + Math.pow(a, 2) - Math.pow(c, 2)) / (2 * b * a))
                        * (180 / Math.PI);
                Log.e("getLeftColor", "角度北东EN a: " + b + ",b: " + c + ",c: " + a +",angle:"+angle);
                if (angle % 90 == 0) {
                    newX = initX + a;
                    newY = initY;
                }
            } else if (x <= initX && y > initY) {// 西北WN
                int c = twoSpotGetLine(C.x, C.y, x, y);
                angle = 180 - Math.acos((Math.pow(b, 2) + Math.pow(a, 2) - Math.pow(c, 2)) / (2 * b * a))
                        * (180 / Math.PI);
                Log.e("getLeftColor", "角度西北WN a: " + b + ",b: " + c + ",c: " + a +",angle:"+angle);
                if (angle % 90 == 0) {
                    newX = initX - a;
                    newY = initY;
                }
            } else if (x <= initX && y < initY) {// 南西SW
                int c = twoSpotGetLine(A.x, A.y, x, y);
                angle = 270 - Math.acos((Math.pow(b, 2) + Math.pow(a, 2) - Math.pow(c, 2)) / (2 * b * a))
                        * (180 / Math.PI);
                Log.e("getLeftColor", "角度南西SW a: " + b + ",b: " + c + ",c: " + a +",angle:"+angle);
                if (angle % 90 == 0) {
                    newX = initX;
                    newY = initY - a;
                }
            }
            // Off the axes, the position comes straight from the angle, with both results
            // truncated to int.
            if(angle % 90 != 0){
                newX = (int) (initX + a * Math.cos((angle * Math.PI) / 180));
                newY = (int) (initY + a * Math.sin((angle * Math.PI) / 180));
            }
            Log.e("getLeftColor", "新坐标 x: " + newX + ",y: " + newY);
            mLeftSelectPoint.x = newX;
            mLeftSelectPoint.y = newY;
        }
    }

    private int twoSpotGetLine(float x1, float y1, float x2, float y2) {
        // Distance between the two points, truncated to whole pixels.
        return (int) Math.abs(Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2)));
    }

    public String getColorStr() {
        return colorStr;
    }

    public void setColorStr(String colorStr) {
        this.colorStr = colorStr;
    }

    /**
     * 设置选中颜色
     * <p>
     * setColor 根据颜色设置选择的位置
     *
     * @param color int
     */
    public void setColor(int color) {
        // Only hue and saturation place the point; the color's value is ignored.
        float[] hsv = new float[]{0.0f, 0.0f, 1.0f};
        Color.colorToHSV(color, hsv);// 分离出hsv值

        // Hue is negated so it runs counterclockwise on screen, and the distance from center is
        // saturation times half the width. For example, in a 400-wide view hue 90 and saturation 1
        // give (200, 0), straight above center. Before measuring, mWidth and mHeight are 0, so the
        // point lands at (0,0), which onDraw hides. The marker moves without getRGB being called,
        // so colorStr and the listeners are not updated.
        float theta = (float) Math.toRadians(-hsv[0]);
        double x = Math.cos(theta);
        double y = Math.sin(theta);
        float r = hsv[1] * (mWidth / 2);
        mLeftSelectPoint.x = (float) (new Rect(0, 0, mWidth, mHeight).centerX() + r * x);
        mLeftSelectPoint.y = (float) (new Rect(0, 0, mWidth, mHeight).centerY() + r * y);

        getColorAtPoint(mLeftSelectPoint.x, mLeftSelectPoint.y);

        // 计算旋转角度并放置matrix
        colorRingMatrix.preRotate(getRotationBetweenLines(new Rect(0, 0, mWidth, mHeight).centerX(),
                        new Rect(0, 0, mWidth, mHeight).centerY(),
                mLeftSelectPoint.x,
                mLeftSelectPoint.y),
                new Rect(0, 0, mWidth, mHeight).centerX(),
                new Rect(0, 0, mWidth, mHeight).centerY());

        invalidate();
    }

    /**
     * Inverse of the placement in setColor: hue is atan2 with x negated plus 180 degrees,
     * saturation is the distance over half the width clamped to 0..1, and value is fixed at 1. In
     * a 400-wide view, (200, 0) gives hue 90 and saturation 1.
     */
    private int getColorAtPoint(float x, float y) {
        float deltaX, deltaY;

        deltaX = x - new Rect(0, 0, mWidth, mHeight).centerX();
        deltaY = y - new Rect(0, 0, mWidth, mHeight).centerY();

        double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        float[] hsv = new float[]{0f, 0f, 1.0f};
        hsv[0] = (float) (Math.atan2(deltaY, -deltaX) / Math.PI * 180f) + 180f;
        hsv[1] = Math.max(0f, Math.min(1f, (float) (distance / (mWidth / 2))));

        return Color.HSVToColor(hsv);
    }

    /**
     * Returns a clockwise angle in whole degrees from straight up to the line from center to
     * point. With center (200,200), the point (300,100) gives 45 and (300,300) gives 135.
     */
    public static int getRotationBetweenLines(float centerX, float centerY, float x, float y) {

        double rotation = 0;

        // k1 is the slope of a horizontal line, so it is 0 for any nonzero centerX. tmpDegree then
        // reduces to the line's angle from horizontal, between 0 and 90, which the branches below
        // map per quadrant.
        double k1 = (double) (centerY - centerY) / (centerX * 2 - centerX);
        double k2 = (double) (y - centerY) / (x - centerX);
        double tmpDegree = Math.atan((Math.abs(k1 - k2)) / (1 + k1 * k2)) / Math.PI * 180;

        if (x > centerX && y < centerY) {  //第一象限
            rotation = 90 - tmpDegree;
        } else if (x > centerX && y > centerY) //第二象限
        {
            rotation = 90 + tmpDegree;
        } else if (x < centerX && y > centerY) { //第三象限
            rotation = 270 - tmpDegree;
        } else if (x < centerX && y < centerY) { //第四象限
            rotation = 270 + tmpDegree;
        } else if (x == centerX && y < centerY) {
            rotation = 0;
        } else if (x == centerX && y > centerY) {
            rotation = 180;
        }
        return (int) rotation;
    }

}

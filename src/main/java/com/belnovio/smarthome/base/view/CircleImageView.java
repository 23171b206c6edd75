/*
 * Draws the inherited image clipped to a circle centered in the view, with a radius of half the
 * shorter side. The clip path is cached in a field. onSizeChanged clears it, so the next onDraw
 * rebuilds it from the new size. onDraw wraps the parent's drawing between a canvas save and
 * restore, which confines the circular clip to this image.
 */
package com.belnovio.smarthome.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {

    /**
     * 画笔
     */
    private Paint paint = null;

    /**
     * 抗锯齿
     */
    private PaintFlagsDrawFilter pfdf = null;

    /**
     * 裁剪圈
     */
    private Path path = null;

    public CircleImageView(Context context) {
        super(context);
        init(context, null);
    }

    public CircleImageView(Context context, AttributeSet as) {
        super(context, as);
        init(context, as);
    }

    public CircleImageView(Context context, AttributeSet as, int attrInt) {
        super(context,as,attrInt);
        init(context, as);
    }

    private void init(Context context, AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);//空心
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);// 设置画笔为抗锯齿
        // Clears no flags and adds anti-aliasing and bitmap filtering to every paint drawn while
        // it is set on the canvas, which smooths the clipped, scaled image.
        pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // 去除背景色
        setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the cached path makes onDraw build a new circle for the new width and height.
        path = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getWidth();
        int height = this.getHeight();

        // Built on the first draw after each size change, from the size at that moment, and reused
        // afterwards; the radius is half the shorter side, e.g. 200x100 gives radius 50 at (100, 50).
        if (path == null) {
            path = new Path();
            path.addCircle((float) width / 2, (float) height / 2,
                    Math.min(width, height) / 2f, Path.Direction.CCW);
            path.close();
        }

        // Saving first lets restoreToCount remove the circular clip once the image is drawn.
        int sc = canvas.save();
        canvas.setDrawFilter(pfdf);
        // Intersecting with the circle leaves only pixels inside it drawable, so the image corners
        // outside it are cut off.
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
        canvas.restoreToCount(sc);
    }

}

// Stand-in for the WaveLineView library (jaygoo.widget.wlv), which no registry serves: written from this app's callers.
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** Draws three moving sine lines across its middle while the animation runs; flat lines otherwise. */
public class WaveLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private boolean paused;
    private long startTime = SystemClock.uptimeMillis();

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void startAnim() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopAnim() {
        running = false;
        invalidate();
    }

    public void onResume() {
        paused = false;
        invalidate();
    }

    public void onPause() {
        paused = true;
    }

    public void release() {
        running = false;
        paused = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        boolean animate = running && !paused;
        float t = (SystemClock.uptimeMillis() - startTime) / 1000f;
        float mid = h / 2f;
        for (int line = 0; line < 3; line++) {
            float amplitude = animate ? (h / 2.5f) * (1f - line * 0.3f) : 0f;
            float phase = t * (4f + line) + line;
            paint.setAlpha(255 - line * 70);
            path.reset();
            for (int x = 0; x <= w; x += 4) {
                float k = x / (float) w;
                // Envelope keeps both ends on the centre line.
                float envelope = (float) Math.sin(Math.PI * k);
                float y = mid + amplitude * envelope * (float) Math.sin(2 * Math.PI * 2 * k + phase);
                if (x == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, paint);
        }
        if (animate) {
            postInvalidateOnAnimation();
        }
    }
}

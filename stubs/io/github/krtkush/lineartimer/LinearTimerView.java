// Replacement for the linear-timer library (not served): draws the part of the countdown ring
// already run, around the view's centre.
package io.github.krtkush.lineartimer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LinearTimerView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float radius;
    private float sweepAngle;

    public LinearTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF00C853);
    }

    public void setCircleRadiusInDp(int radiusInDp) {
        radius = radiusInDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    void setSweepAngle(float angle) {
        sweepAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ring.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        canvas.drawArc(ring, -90, sweepAngle, false, paint);
    }
}

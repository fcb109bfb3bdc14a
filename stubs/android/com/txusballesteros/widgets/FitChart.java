/* Stand-in for the FitChart widget (no registry serves it): a ring filled from the top in proportion to value within min..max. */
package com.txusballesteros.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FitChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0, maxValue = 100, value = 0;

    public FitChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStrokeWidth(stroke);
        // Colours and stroke width are fixed in this stub. The library instead reads its back and
        // value stroke colours and stroke size from the view's XML attributes.
        paint.setColor(0xFFDDDDDD);
        canvas.drawArc(box, 0, 360, false, paint);
        float span = maxValue - minValue;
        float fraction = span <= 0 ? 0 : Math.max(0, Math.min(1, (value - minValue) / span));
        paint.setColor(0xFFFFB300);
        canvas.drawArc(box, -90, 360 * fraction, false, paint);
    }
}

/*
 * Stand-in for MPAndroidChart's PieChart (no registry serves the library): draws each entry as a
 * ring slice in its colour, sized by its share of the total, with the centre text in the hole.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;

/**
 * Unlike MPAndroidChart, whose pie chart also draws entry labels, values, the description and the
 * legend and can animate, this stub draws only the coloured slices and the centre text.
 */
public class PieChart extends View {

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    PieData data;
    private float holeRadiusPercent = 50f;
    private CharSequence centerText = "";
    private int centerTextColor = 0xFF000000;
    private float centerTextSizeSp = 12f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * This setter and the next two ignore their argument here, while MPAndroidChart applies it to
     * the transparent circle and to the entry labels.
     */
    public void setTransparentCircleRadius(float percent) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setEntryLabelColor(int color) {
    }

    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /**
     * Redraws at once, unlike MPAndroidChart, which animates the chart along x over the given
     * milliseconds.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    public void setCenterTextSize(float sizeSp) {
        centerTextSizeSp = sizeSp;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float total = 0;
        if (data != null) {
            for (PieEntry entry : data.getEntries()) {
                total += entry.getValue();
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        float ring = size / 2 * (1 - holeRadiusPercent / 100f);
        paint.setStrokeWidth(ring);
        box.inset(ring / 2, ring / 2);
        float start = -90;
        for (int i = 0; total > 0 && i < data.getEntries().size(); i++) {
            float sweep = 360 * data.getEntries().get(i).getValue() / total;
            paint.setColor(data.colorOf(i));
            canvas.drawArc(box, start, sweep, false, paint);
            start += sweep;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(centerTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(centerTextSizeSp * getResources().getDisplayMetrics().scaledDensity);
        canvas.drawText(centerText.toString(), getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
    }
}

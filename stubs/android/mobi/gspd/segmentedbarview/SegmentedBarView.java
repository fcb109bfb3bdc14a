/*
 * Stand-in for SegmentedBarView (no registry serves it): draws its segments side by side in their
 * colours (with their texts when asked) and a sign over the value's place.
 */
package mobi.gspd.segmentedbarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SegmentedBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Segment> segments = new ArrayList<>();
    private Float value;
    private boolean showSegmentText = true, showDescriptionText = true;
    private int descriptionTextSize = 30, valueSignColor = 0xFF888888, valueTextColor = 0xFF000000;
    private int valueSignWidth = 140, valueSignHeight = 60;

    public SegmentedBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public void setShowSegmentText(boolean show) {
        showSegmentText = show;
    }

    public void setShowDescriptionText(boolean show) {
        showDescriptionText = show;
    }

    public void setDescriptionTextSize(int size) {
        descriptionTextSize = size;
    }

    /**
     * This stub ignores the style. In the library it chooses how the texts beside the segments are
     * laid out.
     */
    public void setSideTextStyle(int style) {
    }

    public void setValueSignColor(int color) {
        valueSignColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueSignSize(int width, int height) {
        valueSignWidth = width;
        valueSignHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (segments.isEmpty()) {
            return;
        }
        float min = segments.get(0).minValue, max = segments.get(segments.size() - 1).maxValue;
        float span = Math.max(max - min, 1);
        float top = value == null ? 0 : valueSignHeight, bottom = getHeight() - (showDescriptionText ? descriptionTextSize : 0);
        float width = getWidth() / (float) segments.size();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(descriptionTextSize);
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            paint.setColor(segment.color);
            canvas.drawRect(i * width, top, (i + 1) * width - 4, bottom, paint);
            paint.setColor(0xFFFFFFFF);
            if (showSegmentText && segment.text != null) {
                canvas.drawText(segment.text, i * width + width / 2, (top + bottom) / 2, paint);
            }
            paint.setColor(0xFF555555);
            if (showDescriptionText) {
                canvas.drawText(String.valueOf((int) segment.minValue), i * width + descriptionTextSize, getHeight(), paint);
            }
        }
        if (value != null) {
            float x = getWidth() * Math.max(0, Math.min(1, (value - min) / span));
            paint.setColor(valueSignColor);
            canvas.drawRect(x - valueSignWidth / 2f, 0, x + valueSignWidth / 2f, valueSignHeight * 0.8f, paint);
            paint.setColor(valueTextColor);
            canvas.drawText(String.valueOf(value.intValue()), x, valueSignHeight * 0.6f, paint);
        }
    }
}

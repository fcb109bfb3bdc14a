/*
 * Stand-in for the SpinningWheel widget (no registry serves it): a wheel of equal wedges, one per item,
 * in the given colours. rotate(maxAngle, duration, interval) turns it every interval by an angle that
 * falls from maxAngle to nothing over the duration, then reports the item under the pointer at the top.
 */
package com.adefruandta.spinningwheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SpinningWheelView extends View {

    public interface OnRotationListener<T> {
        void onRotation();

        void onStopRotation(T item);
    }

    private static final int[] DEFAULT_COLORS = {0xFFB71C1C, 0xFF1565C0, 0xFF2E7D32, 0xFFF9A825, 0xFF6A1B9A, 0xFFEF6C00};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private List<?> items = new ArrayList<>();
    private int[] colors = DEFAULT_COLORS;
    private float angle;
    private OnRotationListener listener;

    public SpinningWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<?> items) {
        this.items = items;
        invalidate();
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public void setOnRotationListener(OnRotationListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public void rotate(float maxAngle, long duration, long interval) {
        if (items.isEmpty()) {
            return;
        }
        float start = maxAngle * (0.5f + random.nextFloat() / 2);
        if (listener != null) {
            listener.onRotation();
        }
        new CountDownTimer(duration, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                angle = (angle + start * millisUntilFinished / duration) % 360;
                invalidate();
            }

            @Override
            public void onFinish() {
                if (listener != null) {
                    listener.onStopRotation(items.get(itemAtTop()));
                }
            }
        }.start();
    }

    /* The wedges start at the top and go clockwise; the pointer stays at the top while the wheel turns. */
    private int itemAtTop() {
        float sweep = 360f / items.size();
        float underPointer = (360 - angle) % 360;
        return (int) (underPointer / sweep) % items.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        RectF box = new RectF((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float sweep = 360f / items.size();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 18);
        for (int i = 0; i < items.size(); i++) {
            float startAngle = -90 + angle + i * sweep;
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(box, startAngle, sweep, true, paint);
            double middle = Math.toRadians(startAngle + sweep / 2);
            paint.setColor(0xFFFFFFFF);
            canvas.drawText(String.valueOf(items.get(i)), (float) (box.centerX() + Math.cos(middle) * size / 3),
                    (float) (box.centerY() + Math.sin(middle) * size / 3), paint);
        }
        paint.setColor(0xFF212121);
        canvas.drawRect(getWidth() / 2f - 6, box.top, getWidth() / 2f + 6, box.top + size / 12, paint);
    }
}

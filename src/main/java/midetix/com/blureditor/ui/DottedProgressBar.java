package midetix.com.blureditor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The splash screen's row of dots; once started, the highlighted dot steps along the row.
 */
public class DottedProgressBar extends View {

    private static final int DOTS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int current;

    private final Runnable stepper = new Runnable() {
        @Override
        public void run() {
            current = (current + 1) % DOTS;
            invalidate();
            postDelayed(this, 300);
        }
    };

    public DottedProgressBar(Context context) {
        super(context);
    }

    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        removeCallbacks(stepper);
        postDelayed(stepper, 300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets an equal slot across the width, its diameter half the slot.
        float slot = getWidth() / (float) DOTS;
        float radius = Math.min(slot / 4, getHeight() / 2f);
        for (int i = 0; i < DOTS; i++) {
            paint.setColor(i == current ? Color.parseColor("#1983AA") : Color.LTGRAY);
            canvas.drawCircle(slot * i + slot / 2, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(stepper);
        super.onDetachedFromWindow();
    }
}

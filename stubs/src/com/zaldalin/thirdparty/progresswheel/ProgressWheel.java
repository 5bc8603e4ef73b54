/*
 * Small working replacement for the vendored open-source ProgressWheel view (not on Maven
 * Central): an indeterminate spinner that draws a rotating arc while spinning.
 */
package com.zaldalin.thirdparty.progresswheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private int angle = 0;

    /**
     * The attrs go only to View, so colours and widths set in layout XML are ignored in this stub,
     * unlike the open-source ProgressWheel, which reads its own styled attributes.
     */
    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float width = 4 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(Color.rgb(0x0A, 0x5F, 0xA8));
    }

    public boolean isSpinning() {
        return spinning;
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        canvas.drawArc(bounds, angle - 90, 90, false, barPaint);
        if (spinning) {
            angle = (angle + 8) % 360;
            postInvalidateOnAnimation();
        }
    }
}

/*
 * Draws 48 side-by-side rounded bars, each scaled against the largest value so the tallest reaches
 * full height. setValues stores the data and computes that maximum; onSizeChanged divides the
 * width into 48 slots with bars 80% of a slot wide; onDraw walks the slots left to right with one
 * shared rectangle. In the layout editor, sample data is preset so the view has something to
 * preview.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdarix.app.R;

import java.util.Arrays;

public class WeekBars extends View {

    private final Paint paint = new Paint();
    private final int colorGrayLight;

    private final RectF rect = new RectF();
    private int[] values;
    private int maxValue;

    private int colorNormal;
    private float height;
    private float slotWidth;
    private float barWidth;
    private float halfBarWidth;

    public WeekBars(final Context context) {
        this(context, null);
    }

    public WeekBars(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekBars(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        colorGrayLight = ContextCompat.getColor(getContext(), R.color.gray_light);

        colorNormal = Color.BLACK;

        if (attrs != null) {
            // This reuses the TrendBar attribute set, whose first attribute gives the bar color,
            // black by default.
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrendBar, defStyleAttr, 0);
            colorNormal = a.getColor(0, Color.BLACK);
            a.recycle();
        }

        setLayerType(LAYER_TYPE_HARDWARE, null);

        // Simulated content
        if (isInEditMode()) {
            values = new int[] { 3, 5, 4, 5, 6, 3, 3, 5, 4, 5, 6, 3, 3, 5, 4, 5, 6, 3,
                                 3, 5, 4, 5, 6, 3, 3, 5, 4, 5, 6, 3, 3, 5, 4, 5, 6, 3,
                                 3, 5, 4, 5, 6, 3, 3, 5, 4, 5, 6, 3 };
            maxValue = 10;
        }
    }

    public void setColorNormal(final int colorNormal) {
        this.colorNormal = colorNormal;
        invalidate();
    }

    public void setValues(final int[] values) {
        // Arrays shorter than 48 are ignored and the previous values stay; longer arrays are
        // accepted, but only the first 48 entries are drawn.
        if (values.length < 48) {
            return;
        }

        if (!Arrays.equals(this.values, values)) {
            // The maximum covers every element, even those past index 47, and stays 0 when no
            // value is positive.
            maxValue = 0;
            for (final int v : values) {
                if (v > maxValue) {
                    maxValue = v;
                }
            }

            this.values = values;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        height = h;
        rect.bottom = h;
        // For a width of 480, each slot is 10 px, each bar 8 px with a 4 px corner radius, which
        // leaves a 2 px gap to the right of each bar.
        slotWidth = w / 48f;
        barWidth = slotWidth * 0.8f;
        halfBarWidth = barWidth / 2;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        if (values == null) {
            return;
        }

        rect.left = 0;
        rect.right = barWidth;

        for (int i = 0; i < 48; i++) {
            final int value = values[i];
            // Non-positive values, or data with no positive maximum, get a gray stub.
            if (value <= 0 || maxValue <= 0) {
                drawBar(canvas, colorGrayLight, 0);
            } else {
                // With a maximum of 10, a value of 5 gives 0.5, so on a 200 px height the bar top
                // sits at 100.
                final float fraction = (float)value / (float)maxValue;
                drawBar(canvas, colorNormal, fraction);
            }

            rect.left += slotWidth;
            rect.right += slotWidth;
        }
    }

    private void drawBar(final Canvas canvas, final int color, final float value) {
        paint.setColor(color);
        // Fractions below 0.05 still draw a stub 5% of the height tall.
        rect.top = height - height * Math.max(value, 0.05f);
        canvas.drawRoundRect(rect, halfBarWidth, halfBarWidth, paint);
    }
}

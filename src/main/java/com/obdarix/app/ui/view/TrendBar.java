/*
 * Draws one vertical rounded bar that fills upward from the bottom to a fraction of the view
 * height, optionally measured against a limit fraction. Without a limit the bar uses the normal
 * color. With a limit, a value inside it shows green over a light gray limit track, and a value
 * past it shows red with a translucent red band up to the limit. Setters cap fractions at 1 and
 * redraw only on change; onSizeChanged fixes the shared rectangle's width and bottom, and each
 * draw moves only its top.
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

public class TrendBar extends View {

    private int colorNormal;

    private final int colorGreen;
    private final int colorRed;
    private final int colorGrayLighter;
    private final int colorRedTransparent;
    private final int colorGrayLight;

    private final Paint paint = new Paint();

    private float width;
    private float radius;
    private float height;
    private float fractionValue = 0.5f;
    private Float fractionLimit;

    private final RectF rect = new RectF();

    public TrendBar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        colorNormal = Color.BLACK;
        colorGreen = ContextCompat.getColor(getContext(), R.color.green);
        colorRed = ContextCompat.getColor(getContext(), R.color.red);
        colorGrayLighter = ContextCompat.getColor(getContext(), R.color.gray_lighter);
        colorRedTransparent = ContextCompat.getColor(getContext(), R.color.red_transparency);
        colorGrayLight = ContextCompat.getColor(getContext(), R.color.gray_light);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TrendBar, defStyleAttr, 0);
            // The first TrendBar attribute gives the normal color, black by default.
            colorNormal = a.getColor(0, Color.BLACK);
            a.recycle();
        }
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public TrendBar(final Context context) {
        this(context, null);
    }

    public TrendBar(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setColorNormal(final int colorNormal) {
        this.colorNormal = colorNormal;
        invalidate();
    }

    public void setFractionValue(float fractionValue) {
        // Only the upper bound is capped; negative fractions pass through and are drawn as the
        // minimum stub.
        if (fractionValue > 1) {
            fractionValue = 1;
        }
        if (this.fractionValue != fractionValue) {
            this.fractionValue = fractionValue;
            invalidate();
        }
    }

    /**
     * In onDraw, a null or negative limit means there is no limit.
     */
    public void setFractionLimit(Float fractionLimit) {
        if (fractionLimit != null && fractionLimit > 1) {
            fractionLimit = 1f;
        }
        // Comparing with equals lets a null-to-null change, or an equal boxed value, skip the
        // redraw.
        if (!equalsNullSafe(this.fractionLimit, fractionLimit)) {
            this.fractionLimit = fractionLimit;
            invalidate();
        }
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        height = h;
        rect.bottom = h;
        width = w;
        // A corner radius of half the width rounds the bar's ends fully; the rectangle's left edge
        // stays 0.
        radius = w / 2f;
        rect.right = width;

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // With no limit and nothing to show, only a light gray stub is drawn.
        if ((fractionLimit == null || fractionLimit < 0) && fractionValue <= 0) {
            drawBar(canvas, colorGrayLight, 0);
        } else if (fractionLimit == null || fractionLimit < 0) {
            drawBar(canvas, colorNormal, fractionValue);
        } else {
            if (fractionValue <= 0) {
                drawBar(canvas, colorGrayLighter, fractionLimit);
                drawBar(canvas, colorGrayLight, 0);
            } else if (fractionValue <= fractionLimit) {
                drawBar(canvas, colorGrayLighter, fractionLimit);
                drawBar(canvas, colorGreen, fractionValue);
            } else {
                // Past the limit, the full red bar goes down first and the translucent red is then
                // painted over its part up to the limit.
                drawBar(canvas, colorRed, fractionValue);
                drawBar(canvas, colorRedTransparent, fractionLimit);
            }
        }
    }

    private void drawBar(final Canvas canvas, final int color, final float value) {
        drawRoundBar(canvas, color, value);
    }

    private void drawRoundBar(final Canvas canvas, final int color, final float value) {
        paint.setColor(color);
        // Fractions below 0.05 are raised to a 5% stub; for a height of 200 and a value of 0.3,
        // the top lands at 140.
        rect.top = height - height * Math.max(value, 0.05f);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}

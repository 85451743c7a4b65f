/*
 * A SeekBar that draws numScales evenly spaced pairs of short tick marks, one above and one below
 * the track centre. The ticks are drawn before the normal bar and thumb, which are painted over
 * them. The tick count comes from the ScaledSeekBar styleable or from setNumScales and is never
 * allowed below 2. That floor keeps the spacing division by numScales - 1 from dividing by zero.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;

public class ScaledSeekBar extends SeekBar {

    private Paint tickPaint;
    private RectF tickRect;
    private int tickWidth;
    private int tickLength;
    private int tickGap;
    private int numScales;

    public ScaledSeekBar(Context context) {
        super(context);
        numScales = 2;
        init();
    }

    public ScaledSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        readStyleable(context, attrs, 0);

        init();
    }

    public ScaledSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readStyleable(context, attrs, defStyle);

        init();
    }

    private void readStyleable(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScaledSeekBar, defStyle, 0);
        numScales = a.getInt(0, 2);
        if (numScales < 2) numScales = 2;
        a.recycle();
    }

    private void init() {
        tickWidth = DisplayUtils.dpToPx(getContext(), 1);
        tickLength = DisplayUtils.dpToPx(getContext(), 10);
        tickGap = DisplayUtils.dpToPx(getContext(), 2);

        tickPaint = new Paint();
        int tickColor = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.tertiary_text);
        tickPaint.setColor(tickColor);

        tickRect = new RectF();
    }

    public void setNumScales(int numScales) {
        this.numScales = numScales < 2 ? 2 : numScales;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Height of the progress area (i.e. height - padding)
        int progressHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Each tick starts tickGap away from the centre and runs tickLength further out, leaving a
        // gap around the track.
        int topStart = getPaddingTop() + (progressHeight / 2) - tickGap;
        int bottomStart = getPaddingTop() + (progressHeight / 2) + tickGap;

        int topStop = topStart - tickLength;
        int bottomStop = bottomStart + tickLength;
        // Spreads the ticks across the inner width minus two tick widths. For example, 300px wide,
        // no padding, 1px ticks and 3 scales give (300 - 2) / 2 = 149px, with ticks at x 1, 150
        // and 299.
        int spacing = (getWidth() - getPaddingStart() - getPaddingEnd() - tickWidth - tickWidth) / (numScales - 1);

        int x = getPaddingLeft() + tickWidth;
        for (int i = 0; i < numScales; i++) {
            tickRect.set(x, topStop, x + tickWidth, topStart);
            canvas.drawRect(tickRect, tickPaint);

            tickRect.set(x, bottomStart, x + tickWidth, bottomStop);
            canvas.drawRect(tickRect, tickPaint);

            x += spacing;
        }

        // Drawing the ticks first lets the track and thumb cover them.
        super.onDraw(canvas);
    }
}

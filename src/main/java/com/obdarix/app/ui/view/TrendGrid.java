/*
 * Draws ten evenly spaced horizontal guide lines across the view, a tenth of the height apart
 * starting at the top, with the top and middle lines twice as thick as the others. One full-width
 * rectangle is moved down line by line.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;

public class TrendGrid extends View {

    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private int height;

    private final int lineWidth;

    public TrendGrid(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_lighter));
        // Height of a thin line in pixels; thick lines use twice this.
        lineWidth = DisplayUtils.dpToPx(context, 1);
    }

    public TrendGrid(final Context context) {
        this(context, null);
    }

    public TrendGrid(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        height = h;
        rect.right = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // For a 200 px height, lines sit at y 0, 20, 40, 60 and 80, the thick middle line at 100,
        // then 120 to 180; no line is drawn at the bottom edge.
        final float spacing = height / 10f;

        rect.top = 0;
        rect.bottom = rect.top + lineWidth * 2;
        canvas.drawRect(rect, paint);

        for (int i = 0; i < 4; i++) {
            rect.top += spacing;
            rect.bottom = rect.top + lineWidth;
            canvas.drawRect(rect, paint);
        }

        // The sixth line, at half the height, is a thick one.
        rect.top += spacing;
        rect.bottom = rect.top + lineWidth * 2;
        canvas.drawRect(rect, paint);

        for (int i = 0; i < 4; i++) {
            rect.top += spacing;
            rect.bottom = rect.top + lineWidth;
            canvas.drawRect(rect, paint);
        }
    }
}

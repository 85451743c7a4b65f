/*
 * Draws a filled, anti-aliased, light-gray triangle that spans the whole view, with its base along
 * the bottom edge and its apex at the top center. onSizeChanged stores the size, and onDraw
 * rebuilds the path from it on every draw, so the shape follows resizes.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdarix.app.R;

public class FeedArrow extends View {

    private Path path;
    /**
     * Set up once by initPaint from each constructor; path is reused across draws and cleared each
     * time.
     */
    private final Paint paint = new Paint();
    private int width, height;

    public FeedArrow(Context context) {
        super(context);
        path = new Path();
        initPaint();
    }

    public FeedArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        initPaint();
    }

    public FeedArrow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        path = new Path();
        initPaint();
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
        int color = ContextCompat.getColor(getContext(), R.color.gray_lighter);
        paint.setColor(color);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the last frame's triangle; without this the segments would build up on the same
        // path.
        path.reset();
        path.moveTo(0, height);
        // Integer division places the apex: a width of 15 puts it at x 7.
        path.lineTo(width / 2, 0);
        path.lineTo(width, height);
        path.close();
        canvas.drawPath(path, paint);
    }
}

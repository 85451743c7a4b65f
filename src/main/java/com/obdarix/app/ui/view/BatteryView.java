/*
 * Draws a battery fill level on top of the battery drawable. setPercentage clamps the value to
 * 0..100, picks red, orange or green for the shared paint and requests a redraw. onDraw then
 * paints a filled rectangle that rises from the bottom inset, with a height equal to that share of
 * the fill area. Every constructor runs init, which sets the image and creates the paint and
 * colors before any draw.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdarix.app.R;

public class BatteryView extends ImageView {

    /**
     * Always kept within 0..100; it starts at 100, so a new view shows a full, green bar.
     */
    private int percentage = 100;
    private Paint paint;
    private int orangeColor;
    private int redColor;
    private int greenColor;
    private RectF bounds;

    public BatteryView(Context context) {
        super(context);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setImageResource(R.drawable.battery);

        bounds = new RectF();
        paint = new Paint();

        greenColor = ContextCompat.getColor(getContext(), R.color.green);
        orangeColor = ContextCompat.getColor(getContext(), R.color.orange);
        redColor = ContextCompat.getColor(getContext(), R.color.red);

        paint.setColor(greenColor);
    }

    public void setPercentage(int percentage) {
        // The upper bound is clamped first and the lower bound next, so 130 becomes 100 and -5
        // becomes 0.
        this.percentage = percentage <= 100 ? percentage : 100;
        this.percentage = this.percentage >= 0 ? this.percentage : 0;

        //set color according to battery percentage
        if (this.percentage< 20) {
            // Below 20 is red, 20 to 49 is orange, and 50 and up is green; for example, 35 gives
            // orange.
            paint.setColor(redColor);
        } else if (this.percentage< 50) {
            paint.setColor(orangeColor);
        } else {
            paint.setColor(greenColor);
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A 6.6% inset is kept on the left, right and bottom so the fill sits inside the
        // drawable's outline.
        float offset = getHeight() * 0.066f;

        float rightX = getWidth() - offset;
        float bottomY = getHeight() - offset;
        float height = getHeight() * 0.782f;
        // The full fill area is 78.2% of the view height; with height 100 and 50%, bottomY is
        // 93.4, the fill is 39.1 tall and topY is 54.3.
        float topY = bottomY - height * percentage / 100;

        bounds.set(offset, topY, rightX, bottomY);
        canvas.drawRect(bounds, paint);

    }
}

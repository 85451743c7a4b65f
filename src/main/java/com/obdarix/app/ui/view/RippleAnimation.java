/*
 * Draws an endlessly looping ripple of four concentric circles, each growing and fading, spaced a
 * quarter of a cycle apart. It runs on TimedAnimation's reverse path, which restarts the clock
 * every duration, and reuses one paint and one rectangle on every frame.
 */
package com.obdarix.app.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RippleAnimation extends TimedAnimation {

    private final Paint paint = new Paint();
    private final RectF rect = new RectF();
    private RippleCircle circle;

    public RippleAnimation(final long duration, final int color, final RippleCircle circle) {
        // Reverse mode makes TimedAnimation restart its clock each cycle, so the ripple repeats
        // for as long as the view keeps drawing.
        super(duration, false, true);
        paint.setColor(color);
        this.circle = circle;
    }

    public RippleAnimation(final long duration, final int color) {
        this(duration, color, null);
    }

    @Override
    protected void onDrawFrame(final Canvas canvas, final float t) {
        // Without a supplied circle, one is built on the first frame from the canvas size and then
        // kept, so later size changes do not rebuild it.
        if (circle == null) {
            circle = createCircle(canvas);
        }
        drawCircle(canvas, t);
        float t2 = t;
        // The three extra circles sit at phases t+0.25, t+0.5 and t+0.75, wrapped back into 0..1;
        // for t=0.6 they are 0.85, 0.1 and 0.35.
        for (int i = 0; i < 3; i++) {
            t2 += 0.25f;
            if (t2 > 1) {
                t2 = t2 - 1;
            }
            drawCircle(canvas, t2);
        }
    }

    private void drawCircle(final Canvas canvas, final float t) {
        // Opacity falls linearly from 255 at t=0 to 0 at t=1 while the radius grows from the start
        // radius to the end radius.
        paint.setAlpha((int)(255f - 255f * t));
        final float radius = circle.startRadius + (circle.endRadius - circle.startRadius) * t;
        rect.set(circle.centerX - radius, circle.centerY - radius, circle.centerX + radius, circle.centerY + radius);
        canvas.drawOval(rect, paint);
    }

    private RippleCircle createCircle(final Canvas canvas) {
        return new RippleCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, 1, canvas.getWidth());
    }
}

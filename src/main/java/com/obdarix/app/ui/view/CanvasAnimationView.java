/*
 * Hosts a TimedAnimation and, on each draw, passes itself and the canvas to that animation's
 * drawFrame; nothing is drawn while no animation is set. advanceAnimation calls reset on the
 * animation and then requests a redraw.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class CanvasAnimationView extends View {

    private TimedAnimation canvasAnimation;

    public CanvasAnimationView(Context context) {
        this(context, null);
    }

    public CanvasAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getCanvasAnimation() != null) {
            getCanvasAnimation().drawFrame(this, canvas);
        }
    }

    /**
     * Returns this so calls can be chained; it does not request a redraw itself.
     */
    public CanvasAnimationView setCanvasAnimation(TimedAnimation animation) {
        this.canvasAnimation = animation;
        return this;
    }

    public TimedAnimation getCanvasAnimation() {
        return canvasAnimation;
    }

    /**
     * Does nothing when no animation is set; otherwise the reset comes before invalidate, so the
     * next onDraw sees the reset state.
     */
    public void advanceAnimation() {
        if (getCanvasAnimation() != null) {
            getCanvasAnimation().reset();
            invalidate();
        }
    }
}

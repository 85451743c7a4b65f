/*
 * Base class for canvas animations driven by wall-clock time. Each draw computes progress t as
 * elapsed milliseconds over the duration, passes it to the subclass's onDrawFrame, and asks the
 * view to redraw about 15 ms later. drawFrame picks either a one-shot forward run, which reports
 * start and end to the listener once each, or a loop that restarts every duration. The start time
 * is captured only while it equals -1, which reset sets.
 */
package com.obdarix.app.ui.view;

import android.graphics.Canvas;
import android.view.View;

@SuppressWarnings("UnusedDeclaration")
public abstract class TimedAnimation {

    private final long duration;
    private final boolean repeatable;
    private final boolean reverse;
    private long startTime;
    private boolean endNotified;
    private AnimationListener listener;
    private boolean finished;
    private boolean started;

    public TimedAnimation(final long duration, final boolean repeatable, final boolean reverse) {
        this.duration = duration;
        this.repeatable = repeatable;
        this.reverse = reverse;
    }

    /**
     * Returns the animation to its unstarted state, so the next draw captures a fresh start time
     * and reports the start again.
     */
    public void reset() {
        this.started = false;
        this.finished = false;
        this.endNotified = false;
        this.startTime = -1;
    }

    public AnimationListener getListener() {
        return listener;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isRepeatable() {
        return repeatable;
    }

    protected void drawFrame(final View view, final Canvas canvas) {
        if (reverse) {
            drawReversed(view, canvas);
        } else {
            drawForward(view, canvas);
        }
    }

    protected void drawForward(final View view, final Canvas canvas) {
        // Determine animation time
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        final long currentTime = System.currentTimeMillis();
        float t;
        // For a duration of 300 with 150 ms elapsed, t is 0.5; a zero duration jumps straight to 1
        // unless the clock went backwards.
        if (getDuration() != 0) {
            t = (float)(currentTime - startTime) / getDuration();
        } else {
            t = (currentTime < startTime) ? 0 : 1;
        }
        finished = (t >= 1);
        // Frames are drawn only for t in 0..1, and the first such frame fires the start callback
        // once.
        if ((t >= 0) && (t <= 1)) {
            if (!started) {
                notifyStart();
                started = true;
            }
            onDrawFrame(canvas, t);
        }
        if (finished) {
            if (!endNotified) {
                notifyEnd();
                endNotified = true;
            }
            // A repeatable animation also draws a frame at the final t, which may be above 1.
            if (isRepeatable()) {
                onDrawFrame(canvas, t);
            }
        } else {
            // Only an unfinished animation schedules another frame, so redrawing stops after the
            // end.
            view.postInvalidateDelayed(15L);
        }
    }

    private void drawReversed(final View view, final Canvas canvas) {
        // Determine animation time
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        final long currentTime = System.currentTimeMillis();
        float t = 0;
        if (getDuration() != 0) {
            t = (float)(currentTime - startTime) / getDuration();
            // Reaching the end of a cycle restarts the clock at t=0, so this path never finishes
            // and never calls the listener.
            if (t >= 1) {
                // We are in "infinite" loop
                startTime = System.currentTimeMillis();
                t = 0;
            }
        } else {
            t = (currentTime < startTime) ? 0 : 1;
        }
        onDrawFrame(canvas, t);

        // Another frame is always scheduled, so the loop runs as long as the view draws.
        view.postInvalidateDelayed(15L);
    }

    protected void notifyStart() {
        if (getListener() != null) {
            getListener().onAnimationStart(this);
        }
    }

    protected void notifyEnd() {
        if (getListener() != null) {
            getListener().onAnimationEnd(this);
        }
    }

    protected abstract void onDrawFrame(Canvas canvas, float t);
}

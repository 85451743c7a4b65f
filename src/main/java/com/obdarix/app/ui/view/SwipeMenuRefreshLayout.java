/*
 * A pull-to-refresh container that stops intercepting a gesture once the finger moves sideways
 * past the touch slop, so horizontal swipes reach its children. The down X position and a latched
 * swiping flag carry state between intercept calls within one gesture.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class SwipeMenuRefreshLayout extends SwipeRefreshLayout {

    private int touchSlop;
    private float downX;
    private boolean swiping;

    public SwipeMenuRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(ev).getX();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float xDiff = Math.abs(ev.getX() - downX);

                // Once the horizontal distance passes the slop, the flag stays set for the rest of
                // the gesture; with a slop of 16 px, moving from x=100 to x=120 sets it even if
                // the finger later returns.
                if (swiping || xDiff > touchSlop){
                    swiping = true;
                    return false;
                }
        }

        return super.onInterceptTouchEvent(ev);
    }
}

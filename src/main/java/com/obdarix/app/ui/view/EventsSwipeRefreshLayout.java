/*
 * A pull-to-refresh container whose children include an EventFrameLayout. It reports that it can
 * scroll up while the frame is above its lowest rest position, so a refresh starts only once the
 * list is fully lowered. A down touch above the frame's RecyclerView is refused. An
 * IllegalArgumentException from the base class's touch handling is caught, and the event is
 * reported as consumed.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class EventsSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * The event frame among the children and the RecyclerView inside it,
     * both looked up lazily.
     */
    private EventFrameLayout eventFrame;
    private RecyclerView recyclerView;

    public EventsSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public EventsSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canChildScrollUp() {
        findEventFrame();
        // SwipeRefreshLayout does not begin a refresh pull while this returns true, which happens
        // while the frame's offset is below its maxOffset.
        return eventFrame.isExpandable();
    }

    private void findEventFrame() {
        if (eventFrame == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof EventFrameLayout) {
                    eventFrame = (EventFrameLayout) child;
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                findRecyclerView();
                int[] recyclerPos = new int[2];
                recyclerView.getLocationOnScreen(recyclerPos);

                if (event.getRawY() < recyclerPos[1]) { // clicked above the view
                    // Refusing the down means this view gets no further events from that gesture.
                    return false;
                }

            // A down on or below the list falls through to here and reaches the base handler along
            // with all other actions.
            default:
                try {
                    return super.onTouchEvent(event);
                } catch (IllegalArgumentException ex) {
                    // The caught exception counts as consumed, so the gesture goes on rather than
                    // ending in a crash.
                    return true;
                }
        }
    }

    /**
     * Searches only the event frame's direct children and caches the first RecyclerView it finds.
     */
    private void findRecyclerView() {
        if (recyclerView == null) {
            findEventFrame();
            for (int i = 0; i < eventFrame.getChildCount(); i++) {
                View child = eventFrame.getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    break;
                }
            }
        }
    }
}

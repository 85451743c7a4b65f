/*
 * Lets the user drag a RecyclerView child up and down, moving it with setTranslationY between
 * minOffset (28 dp up) and maxOffset (280 dp down). It reports the position to a FractionListener
 * as a value from 0 to 1. A runnable posted from the constructor finds the child and parks it at
 * maxOffset. onInterceptTouchEvent records the start y and offset, and takes over the gesture once
 * travel passes the touch slop in a direction that can still move; onTouchEvent then adds the
 * travel to the starting offset. Both handlers share activePointerId, initialY, initialOffset and
 * dragging.
 */
package com.obdarix.app.ui.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.obdarix.app.util.Logger;

public class EventFrameLayout extends FrameLayout {

    private static final String tag = EventFrameLayout.class.getSimpleName();

    private RecyclerView recyclerView;
    private FractionListener movedListener;

    /**
     * The RecyclerView's current translation in pixels; initialOffset and initialY record it and
     * the finger y at gesture start, so a drag is measured as total travel, not as per-event
     * deltas.
     */
    private int offset;
    private int initialOffset;
    private float initialY;
    private boolean dragging;

    /**
     * -1 means no finger is being tracked; both handlers check it before reading positions.
     */
    private int activePointerId = -1;

    private final int touchSlop;
    final int maxOffset;
    private final int minOffset;

    public EventFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        float density = getContext().getResources().getDisplayMetrics().density;
        // With density 2, maxOffset is 560 and minOffset is -56, a 616 px range.
        maxOffset = (int) (280.f * density);
        minOffset = (int) (-28.f * density);

        // Children are added after the constructor during inflation, so the lookup is deferred;
        // setTargetOffset uses recyclerView directly.
        post(new Runnable() {
            @Override
            public void run() {
                findRecyclerView();
                setTargetOffset(maxOffset);
            }
        });
    }

    public EventFrameLayout(Context context) {
        this(context, null);
    }

    public EventFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnRecyclerMovedListener(FractionListener listener) {
        movedListener = listener;
    }

    /**
     * True while the list sits above maxOffset; EventsSwipeRefreshLayout uses this as
     * canChildScrollUp.
     */
    public boolean isExpandable() {
        return offset < maxOffset;
    }

    final void findRecyclerView() {
        if (recyclerView == null) {
            for (int z = 0; z < getChildCount(); z++) {
                View child = getChildAt(z);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                    break;
                }
            }
        }
    }

    private boolean canRecyclerScrollUp() {
        // Direction -1 asks whether the list can still scroll toward its top.
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        findRecyclerView();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture tracks the first finger and starts out not dragging.
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                dragging = false;
                float y = getPointerY(event, activePointerId);
                if (y != -1) {
                    initialY = y;
                    initialOffset = offset;
                } else {
                    // Always returns false here, since dragging was just reset.
                    return dragging;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            // User has finished touching the screen
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                activePointerId = -1;
                break;

            // User is moving
            case MotionEvent.ACTION_MOVE:
                if (activePointerId == -1) {
                    return false;
                }

                float moveY = getPointerY(event, activePointerId);
                if (moveY == -1) {
                    return false;
                }

                float yDiff = moveY - initialY;
                // A drag is refused upward at minOffset, and downward past maxOffset or while the
                // list can still scroll up, so the list handles that swipe itself.
                if ((yDiff < 0 && offset <= minOffset) || // up
                        (yDiff > 0 && (offset > maxOffset || canRecyclerScrollUp()))) { // down
                    return false;
                }
                // The gesture is taken over only after travel exceeds the slop; with slop 16, a 10
                // px move leaves the touch to the children.
                if (Math.abs(yDiff) > touchSlop && !dragging) {
                    dragging = true;
                }
                break;
        }

        // Returning true sends the rest of the gesture to onTouchEvent instead of the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;

                int[] recyclerPos = new int[2];
                // A down above the list's top on screen returns false, so this view gets no more
                // events from that gesture.
                recyclerView.getLocationOnScreen(recyclerPos);

                if (event.getRawY() < recyclerPos[1]) { // clicked above the view
                    return false;
                }

                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                onPointerUp(event);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activePointerId == -1) {
                    if (action == MotionEvent.ACTION_UP) {
                        Logger.error(tag, "Got ACTION_UP event but don't have an active pointer id.");
                    }
                    return false;
                }

                dragging = false;
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                // The pointer index can change between events, so it is looked up by id each time.
                final int activePointerIndex = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (activePointerIndex < 0) {
                    Logger.error(tag, "Got ACTION_MOVE event but have an invalid active pointer id.");
                    return false;
                }

                // The offset moves only after dragging has been set during interception.
                if (dragging) {
                    float moveY = event.getY(activePointerIndex);
                    float yDiff = moveY - initialY;
                    if ((yDiff < 0 && offset <= minOffset) || // up
                            (yDiff > 0 && (offset > maxOffset || canRecyclerScrollUp()))) { // down
                        return false;
                    }
                    // With initialOffset 560, a move of 200 up gives 360; a move of 100 down gives
                    // 660, which is clamped to 560.
                    int targetOffset = (int) (initialOffset + yDiff);
                    if (targetOffset > maxOffset) {
                        targetOffset = maxOffset;
                    }
                    setTargetOffset(targetOffset < minOffset ? minOffset : targetOffset);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                final int index = event.getActionIndex();
                // The newest finger becomes the active one. Travel is measured from its start y
                // and the offset at that moment.
                activePointerId = event.getPointerId(index);
                initialY = event.getY(index);
                initialOffset = offset;
                break;
        }

        // Every event not rejected above is consumed.
        return true;
    }

    /**
     * Gets the y value of a pointerId.
     *
     * @param event     Touch event
     * @param pointerId Id of pointer.
     * @return If the pointerId exists in the event, Y value returned. Otherwise -1.
     */
    private float getPointerY(MotionEvent event, int pointerId) {
        final int pointerIndex = event.findPointerIndex(pointerId);
        if (pointerIndex < 0) {
            return -1;
        } else {
            return event.getY(pointerIndex);
        }
    }

    /**
     * Callback called when there is a pointer up. Checks if the pointer is the correct one and
     * potentially replaces it.
     */
    private void onPointerUp(MotionEvent event) {
        // If the lifted finger was the tracked one, tracking moves to index 1 or 0, whichever one
        // did not lift.
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    final void setTargetOffset(int offset) {
        this.offset = offset;
        recyclerView.setTranslationY(offset);
        if (movedListener != null) {
            float fullMovement = maxOffset - minOffset;
            // Progress is (offset - minOffset) / (maxOffset - minOffset); with 560 and -56, an
            // offset of 252 gives 308 / 616 = 0.5.
            float progress = (this.offset - minOffset) / fullMovement;
            movedListener.onFractionChanged(progress);
        }
    }
}

/*
 * Reorders a RecyclerView by dragging. onInterceptTouchEvent starts a drag when a press lands
 * inside an item's handle view. onTouchEvent then moves the tracked position as the finger crosses
 * other items and reports each step to the listener. follow translates the dragged view so it
 * stays at its grab point under the finger. The fields dragged, position, touchY, grabOffset and
 * moved carry the drag from event to event; onDrawOver and the scroll listener call follow again
 * after layouts and scrolls shift the view, so they act only where this object is added as
 * decoration and the scroll listener is registered.
 */
package com.obdarix.app.ui;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag to reorder a RecyclerView: an item pressed on its handle follows the finger, and each time
 * it passes over another item the listener is told to move it there.
 */
public class DragSortController extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnDragListener {
        void onItemMoved(int from, int to);

        void onDragStopped(boolean moved);
    }

    private int handleId;
    private OnDragListener listener;
    private View dragged;
    /**
     * The layout position the dragged item now stands at; it is updated on each move so the next
     * onItemMoved starts from it.
     */
    private int position;
    private float touchY;
    /**
     * The distance from the item's top to the first touch. Keeping it stops the item jumping so
     * that its top sits under the finger.
     */
    private float grabOffset;
    /**
     * Whether any onItemMoved was sent during this drag; onDragStopped reports it once.
     */
    private boolean moved;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            follow();
        }
    };

    public void setHandleId(int handleId) {
        this.handleId = handleId;
    }

    public void setDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    // Keeps the dragged item under the finger after each layout
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        follow();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // RecyclerView may offer an event of a drag here rather than to onTouchEvent
        if (dragged != null) {
            onTouchEvent(rv, e);
            // Returning true sends the rest of the gesture to this listener instead of letting the
            // list scroll.
            return true;
        }
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View item = rv.findChildViewUnder(e.getX(), e.getY());
            View handle = item == null ? null : item.findViewById(handleId);
            if (handle != null && isOnHandle(item, handle, e)) {
                dragged = item;
                position = rv.getChildLayoutPosition(item);
                touchY = e.getY();
                // A press at y=250 on an item whose top is 200 gives an offset of 50, so follow
                // keeps the item's top 50 px above the finger.
                grabOffset = touchY - item.getTop();
                moved = false;
                item.setAlpha(0.7f);
            }
        }
        return dragged != null;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        if (dragged == null) {
            return;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            touchY = e.getY();
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                int to = rv.getChildLayoutPosition(child);
                // Children do not overlap, so at most one holds the finger. Position may jump
                // several places at once if the finger skipped rows between events.
                if (child != dragged && to != position && to != RecyclerView.NO_POSITION
                        && touchY >= child.getTop() && touchY < child.getBottom()) {
                    if (listener != null) {
                        listener.onItemMoved(position, to);
                    }
                    position = to;
                    moved = true;
                    break;
                }
            }
            follow();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The view gets back its own place and opacity, and clearing dragged lets later events
            // pass through.
            dragged.setTranslationY(0);
            dragged.setAlpha(1f);
            dragged = null;
            if (listener != null) {
                listener.onDragStopped(moved);
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void follow() {
        if (dragged != null) {
            // The item's top should be at the finger minus the grab offset; subtracting where
            // layout put it gives the translation. When the adapter moves the item, getTop changes
            // and this recomputes the translation.
            dragged.setTranslationY(touchY - grabOffset - dragged.getTop());
        }
    }

    /**
     * Walks from the handle up to the item, subtracting each view's offset within its parent, to
     * turn the touch into handle coordinates. The handle must be a descendant of the item, which
     * findViewById guarantees.
     */
    private static boolean isOnHandle(View item, View handle, MotionEvent e) {
        float x = e.getX() - item.getLeft();
        float y = e.getY() - item.getTop();
        for (View v = handle; v != item; v = (View) v.getParent()) {
            x -= v.getLeft();
            y -= v.getTop();
        }
        return x >= 0 && y >= 0 && x < handle.getWidth() && y < handle.getHeight();
    }
}

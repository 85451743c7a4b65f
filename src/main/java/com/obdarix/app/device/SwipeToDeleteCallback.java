package com.obdarix.app.device;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.obdarix.app.R;

/**
 * Lets a device row be swiped off either horizontal edge, with no dragging. A swipe removes the
 * row from DevicesAdapter and hands the device to the fragment's removeDevice. While swiping, it
 * paints a delete background on the side the row uncovers, then lets the base class draw the
 * moving row on top.
 */
class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

    final DevicesAdapter adapter;

    public SwipeToDeleteCallback(DevicesAdapter adapter) {
        // no drag directions, swipe towards both horizontal edges
        super(0, ItemTouchHelper.START | ItemTouchHelper.END);
        this.adapter = adapter;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The row leaves the adapter before the fragment is told. The fragment then queues the
        // delete and offers an undo.
        Device device = adapter.removeDevice(viewHolder.getAdapterPosition());
        adapter.fragment.removeDevice(device);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // action state 1: the item is being swiped
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            Drawable icon;
            // A positive dX is a swipe toward the right, so the uncovered strip starts at the left
            // edge. For example, with dX 120 the background spans from the item's left edge to x
            // 120. For a leftward swipe with right edge 1080 and dX -200, it spans x 880 to 1080.
            if (dX > 0) {
                icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_swipe_delete_left);
                icon.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
            } else {
                icon = ContextCompat.getDrawable(itemView.getContext(), R.drawable.bg_swipe_delete_right);
                icon.setBounds((int) (itemView.getRight() + dX), itemView.getTop(), itemView.getRight(), itemView.getBottom());
            }
            icon.draw(c);
        }
        // The background is drawn first, so the base class then draws the translated row over it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

}

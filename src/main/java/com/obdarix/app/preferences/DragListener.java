package com.obdarix.app.preferences;

import com.obdarix.app.ui.DragSortController;

/** Moves the dragged app in the category's list; the order is sent a moment after the last drop. */
class DragListener implements DragSortController.OnDragListener {
    final LinkedAppsCategoryFragment fragment;

    DragListener(LinkedAppsCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemMoved(int from, int to) {
        fragment.handler.removeCallbacks(fragment.reloadTask);
        fragment.apps.add(to, fragment.apps.remove(from));
        fragment.adapter.notifyItemMoved(from, to);
    }

    @Override
    public void onDragStopped(boolean moved) {
        if (moved) {
            fragment.handler.postDelayed(fragment.reloadTask, 1000);
        }
    }
}

// Stand-in for swipemenulistview's SwipeMenuListView (not served): a swipe to the left (or smoothOpenMenu) shows the row's menu items beside it; a tap on one is reported.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private MenuAdapter menuAdapter;
    private int openPosition = -1;
    private float downX;
    private int downPosition;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        menuAdapter = adapter == null ? null : new MenuAdapter(adapter);
        super.setAdapter(menuAdapter);
    }

    /**
     * Shows the menu at once by rebuilding the rows, with no animation; the library slides the row
     * open.
     */
    public void smoothOpenMenu(int position) {
        openPosition = position;
        if (menuAdapter != null) menuAdapter.notifyDataSetChanged();
    }

    /**
     * The menu opens only when the finger lifts after a left swipe of over twice the touch slop,
     * and the row never moves during the drag; in the library the row follows the finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downPosition = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downPosition >= 0) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > 2 * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                if (dx < 0) smoothOpenMenu(downPosition);
                else if (openPosition == downPosition) smoothOpenMenu(-1);
            }
        }
        return super.onTouchEvent(ev);
    }

    private static class Row extends LinearLayout {
        Row(Context context) {
            super(context);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Row row = convertView instanceof Row ? (Row) convertView : new Row(getContext());
            View content = inner.getView(position, row.getChildCount() > 0 ? row.getChildAt(0) : null, parent);
            if (row.getChildAt(0) != content) {
                row.removeAllViews();
                row.addView(content, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            if (row.getChildCount() > 1) row.removeViews(1, row.getChildCount() - 1);
            if (position != openPosition) return row;
            final SwipeMenu menu = new SwipeMenu();
            menu.setViewType(getItemViewType(position));
            if (menuCreator != null) menuCreator.create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(getContext());
                button.setText(item.getTitle());
                // Text is always white and no icon is drawn; the library uses the item's own title
                // colour and icon.
                button.setTextColor(0xFFFFFFFF);
                button.setBackground(item.getBackground());
                button.setGravity(Gravity.CENTER);
                button.setPadding(24, 0, 24, 0);
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener == null || !menuItemClickListener.onMenuItemClick(position, menu, index)) {
                            smoothOpenMenu(-1);
                        }
                    }
                });
                row.addView(button, new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth() : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            return row;
        }
    }
}

/*
 * Draws row separators for a RecyclerView: the constructor fixes the colour and thickness once,
 * and onDraw runs on every redraw of the list, painting one rectangle just below each attached
 * child.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdarix.app.R;

/**
 * Draws a thin line under each row of a RecyclerView; with skipFirst, none under the first row
 * (a header).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean skipFirst;

    public DividerDecoration(Context context) {
        this(context, false);
    }

    public DividerDecoration(Context context, boolean skipFirst) {
        this.skipFirst = skipFirst;
        // Half of what dpToPx gives for 1 dp, using integer division, but at least one pixel: a
        // result of 3 gives 1, and a result of 1 gives 0, which max lifts to 1.
        height = Math.max(1, DisplayUtils.dpToPx(context, 1) / 2);
        paint.setColor(ContextCompat.getColor(context, R.color.gray_lighter));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // This uses the adapter position rather than the child index, so only the row at
            // position 0 is skipped; once it scrolls off screen, every visible child gets a line.
            if (skipFirst && parent.getChildAdapterPosition(child) == 0) {
                continue;
            }
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + height, paint);
        }
    }
}

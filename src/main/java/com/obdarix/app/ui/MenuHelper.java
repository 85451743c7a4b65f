/*
 * Builds swipe-menu items in one style: both public builders delegate to createItem with their own
 * colour resource, which sets the title, a solid background and a fixed width.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.obdarix.app.R;

/**
 * Builds the items of the swipe menus: an action in the team colour, a destructive one in red.
 */
public final class MenuHelper {

    private MenuHelper() {
    }

    public static SwipeMenuItem createActionItem(Context context, int title) {
        return createItem(context, title, R.color.blue_team);
    }

    public static SwipeMenuItem createDestructiveItem(Context context, int title) {
        return createItem(context, title, R.color.red);
    }

    private static SwipeMenuItem createItem(Context context, int title, int color) {
        SwipeMenuItem item = new SwipeMenuItem(context);
        item.setTitle(title);
        item.setBackground(new ColorDrawable(ContextCompat.getColor(context, color)));
        // The width is converted to pixels, so every item is 90 dp wide whatever its title.
        item.setWidth(DisplayUtils.dpToPx(context, 90));
        return item;
    }
}

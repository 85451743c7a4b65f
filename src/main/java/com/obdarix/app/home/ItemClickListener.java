/*
 * Routes a tap on an item card to its DrawerActivity. When the card's item id equals getUserId(),
 * the card's onActivityClick runs; otherwise onActivityItemClick runs with that id. In any other
 * context the tap only logs an error.
 */
package com.obdarix.app.home;

import android.content.Context;
import android.view.View;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.util.Logger;

class ItemClickListener implements View.OnClickListener {

    final ItemCard owner;

    ItemClickListener(ItemCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        if (context instanceof DrawerActivity) {
            DrawerActivity drawerActivity = (DrawerActivity) context;
            if (owner.itemId == owner.getUserId()) {
                owner.onActivityClick(drawerActivity);
            } else {
                owner.onActivityItemClick(drawerActivity, owner.itemId);
            }
        } else {
            Logger.error(ItemCard.TAG, "not a " + DrawerActivity.class.getSimpleName());
        }
    }
}

package com.obdarix.app.home;

import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;

/***
 * Holder for events that refer to an item id.
 */
public class ItemCard extends BaseCard {

    static final String TAG = ItemCard.class.getSimpleName();

    /**
     * Read from "id" on each bind. A missing field leaves 0.
     */
    long itemId;

    public ItemCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
        itemView.setOnClickListener(new ItemClickListener(this));
    }

    /**
     * Called when the item id equals the user's own id. Subclasses override this to react.
     */
    protected void onActivityClick(DrawerActivity activity) {
        // Default action is nothing.
    }

    /**
     * Called for every other item id, with that id.
     */
    protected void onActivityItemClick(DrawerActivity activity, long itemId) {
        // Default action is nothing.
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        IdData d = getGson().fromJson(data, IdData.class);
        itemId = d.id;
    }
}

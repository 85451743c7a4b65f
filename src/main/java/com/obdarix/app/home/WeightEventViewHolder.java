/*
 * Weight row: BaseCard fills the shared fields, then the "kg" value is shown with one decimal; a
 * click opens DrawerActivity on history and sends an analytics action.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

import java.text.NumberFormat;

/**
 * View layout for withings measurements.
 *
 * e.g. when weight was recorded by withings
 */
public class WeightEventViewHolder extends BaseCard {

    /**
     * Currency formatter for the default locale, capped at zero fraction digits in the constructor
     * and open to subclasses.
     */
    protected final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    private final TextView weightText;

    public WeightEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
        currencyFormat.setMaximumFractionDigits(0);

        weightText = (TextView) view.findViewById(R.id.event_weight);
        weightText.setBackgroundResource(R.drawable.event_bg_savings);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = getAdapter().getActivity();
                Intent intent = new Intent(activity, DrawerActivity.class);
                intent.putExtra("Drawer.drawerItem", "Drawer.history");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

                trackAction("action_withingsWeight_showGraph");
            }
        });
    }

    @Override
    public void bind(JsonObject eventData) {
        super.bind(eventData);

        // A missing "kg" throws here, which the adapter's bind call catches and logs; e.g. 72.46
        // shows as "72.5 kg" in a dot-decimal locale.
        float weight = eventData.get("kg").getAsFloat();
        weightText.setText(String.format("%.1f kg", weight));
    }


}

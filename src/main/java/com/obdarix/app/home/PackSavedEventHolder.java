/*
 * Card for a money-saved event that shows the amount from the event's "money" field in the default
 * locale's currency with no decimals. Tapping it opens DrawerActivity on the benefits item with
 * FLAG_ACTIVITY_CLEAR_TOP and records an analytics action that subclasses may override.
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

public class PackSavedEventHolder extends BaseCard {
	protected final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	private final TextView limitText;

	public PackSavedEventHolder(View itemView, EventAdapter adapter) {
		super(itemView, adapter);
		// Zero fraction digits round the amount, so 12.6 is shown as 13 in the local currency.
		currencyFormat.setMaximumFractionDigits(0);

		limitText = (TextView)itemView.findViewById(R.id.event_limit);
		limitText.setBackgroundResource(R.drawable.event_bg_savings);

		TextView title = (TextView)itemView.findViewById(R.id.event_title);
		title.setTextColor(android.support.v4.content.ContextCompat.getColor(title.getContext(), R.color.mustard));

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				Activity activity = getAdapter().getActivity();
				Intent intent = new Intent(activity, DrawerActivity.class);
				intent.putExtra("Drawer.drawerItem", "Drawer.benefits");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				trackAction(getAnalyticsAction());
			}
		});
	}

	protected String getAnalyticsAction() {
		return "action_packSaved_showMoney";
	}

	@Override public void bind(JsonObject json) {
		super.bind(json);

		// Read straight from the JSON, so the event must carry a numeric "money" value.
		float money = json.get("money").getAsFloat();
		limitText.setText(currencyFormat.format(money));
	}
}

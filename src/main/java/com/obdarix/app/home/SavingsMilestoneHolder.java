/*
 * Milestone card that adds a saved-money amount, formatted as currency with no decimals in the
 * default locale, to the health-percent card it extends. It overrides the analytics action
 * reported for this card type.
 */
package com.obdarix.app.home;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.R;

import java.text.NumberFormat;

public class SavingsMilestoneHolder extends HealthPercentEventViewHolder {
	protected final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
	private final TextView savingsText;

	public SavingsMilestoneHolder(View itemView, EventAdapter adapter) {
		super(itemView, adapter);

		currencyFormat.setMaximumFractionDigits(0);
		savingsText = (TextView)itemView.findViewById(R.id.event_savings);
	}

	@Override public void bind(JsonObject json) {
		super.bind(json);

		SavingsData savingsData = getGson().fromJson(json, SavingsData.class);
		// With zero fraction digits the amount is rounded, so 49.7 is shown as 50 in the local
		// currency.
		String formattedAmount = currencyFormat.format(savingsData.money);
		savingsText.setText(formattedAmount);
	}

	@Override protected String getAnalyticsAction() {
		return "action_savingMilestones_profil";
	}
}

/*
 * Profiling screen where the user enters the price of a cigarette pack. The title depends on
 * whether the user still smokes. The field is prefilled from the smoker profile or a currency
 * default, and the locale's currency symbol sits left or right of it. onAccept parses the field
 * and, when it holds a number, stores it in the profile and asks the host activity to refresh.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarix.app.R;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class CigsPriceFragment extends BaseAcceptFragment {

    private EditText priceInput;

    @Override
    protected String getScreenName() {
        return "ProfilingPriceCigView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cigs_price, container, false);
        // Currency of the default locale; it drives both the prefilled default and the displayed
        // symbol.
        Currency currency = Currency.getInstance(Locale.getDefault());

        TextView title = (TextView) rootView.findViewById(R.id.profile_cigs_price_title);
        title.setText(isStillSmoking() ? R.string.smoker_cigs_price_yes : R.string.smoker_cigs_price_no);

        priceInput = (EditText) rootView.findViewById(R.id.profile_cigs_price);
        // Prefill only on a fresh start, so a restored EditText keeps what the user typed.
        if (savedInstanceState == null) {
            float original = getSmokerProfile().getPackPrice();
            // A stored price of 0 is treated as unset, so a euro locale shows "7" instead of
            // "0.0".
            String text = original == 0 ? defaultPrice(currency) : String.valueOf(original);
            priceInput.setText(text);
        }

        TextView textView = isSymbolOnRight() ? (TextView) rootView.findViewById(R.id.profile_cigs_currency_right)
                : (TextView) rootView.findViewById(R.id.profile_cigs_currency_left);
        textView.setText(currency.getSymbol());

        return rootView;
    }

    /**
     * Formats 1.2 as currency and checks whether the digit 1 comes first. If so, the symbol
     * follows the number: "1,20 €" gives true and "$1.20" gives false.
     */
    public static boolean isSymbolOnRight() {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        String formattedString = format.format(1.2);
        return formattedString.indexOf('1') == 0;
    }

    private String defaultPrice(Currency currency) {
        // EUR defaults to 7, JPY to 500 and every other currency to 10.
        return "EUR".equals(currency.getCurrencyCode())
                ? "7" : ("JPY".equals(currency.getCurrencyCode())) ? "500" : "10";
    }

    @Override
    protected void onAccept() {
        // An unparsable entry leaves the profile unchanged and puts focus back on the field.
        Float pricePerPack = parsePriceInput();
        if (pricePerPack != null) {
            getSmokerProfile().setPackPrice(pricePerPack);
            ((SmokerProfileHost) getActivity()).refreshProfile();
        }
    }

    private Float parsePriceInput() {
        Float price = null;
        try {
            // Float.valueOf accepts input like "4.5" but throws for an empty field or a comma
            // decimal such as "4,5"; in those cases this method returns null.
            price = Float.valueOf(priceInput.getText().toString());
        } catch (NumberFormatException e) {
            priceInput.requestFocus();
        }
        return price;
    }

}

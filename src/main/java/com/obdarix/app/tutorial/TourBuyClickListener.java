/*
 * Click handler for the tour's buy button: opens the store link, choosing the US or the default
 * URL, in a viewing activity and logs the tap.
 */
package com.obdarix.app.tutorial;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.obdarix.app.R;

class TourBuyClickListener implements View.OnClickListener {
    final TourFragment5 fragment;
    final boolean usFormat;

    TourBuyClickListener(TourFragment5 fragment, boolean usFormat) {
        this.fragment = fragment;
        this.usFormat = usFormat;
    }

    @Override
    public void onClick(View v) {
        // usFormat selects between the US and the default buy URL resource.
        final String url = fragment.getResources().getString(usFormat ? R.string.tour_buy_android_url_us : R.string.tour_buy_android_url);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        fragment.startActivity(intent);
        // Tracked after the viewer is started, as action "action_takeTour_buy".
        fragment.trackAction("action_takeTour_buy");
    }
}

/*
 * Dialog shown after a like answer that opens this app's store listing from the positive button.
 */
package com.obdarix.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class RatingLikeDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new android.support.v7.app.AlertDialog.Builder(getActivity())
			.setTitle(R.string.rating_like_title_android)
			.setMessage(R.string.rating_like_msg)
			.setPositiveButton(R.string.rating_like_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Tries the market: scheme first. If no installed app handles it,
					// startActivity throws ActivityNotFoundException, and the same listing opens
					// as an https page instead.
					try {
						Uri uri = Uri.parse("market://details?id=" + "com.obdarix.app");
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (ActivityNotFoundException ex) {
						Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + "com.obdarix.app");
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
	}

}

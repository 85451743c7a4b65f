/*
 * Dialog shown after a dislike answer. On OK it opens an email composer through a chooser, with
 * the rating title as the subject and a body prefilled with the device maker, model and Android
 * release.
 */
package com.obdarix.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

public class RatingDislikeDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new android.support.v7.app.AlertDialog.Builder(getActivity())
			.setTitle(R.string.rating_dislike_title)
			.setMessage(R.string.rating_dislike_msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    // Body example: "MAKER MODEL\nAndroid 9\n\n<title>:\n", with the maker
                    // uppercased and the user's own text left to follow the final line.
                    StringBuilder sb = new StringBuilder()
                        .append(Build.MANUFACTURER.toUpperCase()).append(" ")
                        .append(Build.MODEL).append("\n")
                        .append("Android ").append(Build.VERSION.RELEASE).append("\n\n")
                        .append(getString(R.string.rating_dislike_title)).append(":\n");

                    // Subject and body are URI-encoded so spaces and newlines survive in the
                    // mailto query. ACTION_SENDTO with a mailto URI offers only apps that handle
                    // that scheme.
                    Uri uri = Uri.parse("mailto:support@vendor.example?subject=" + Uri.encode(getString(R.string.rating_dislike_title)) + "&body=" + Uri.encode(sb.toString()));
					Intent intent = new Intent(Intent.ACTION_SENDTO).setData(uri);
					startActivity(Intent.createChooser(intent, getString(R.string.rating_dislike_chooser)));
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create();
	}

}

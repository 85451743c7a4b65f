/*
 * Lets the user pick one trend filter from a single-choice list and, on OK, hands the 1-based
 * choice to the target fragment's setFilter; Cancel changes nothing. The pending choice lives in
 * mode, seeded from the arguments and kept across recreation in saved state.
 */
package com.obdarix.app.history;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.obdarix.app.R;

public class TrendsFilterDialog extends DialogFragment
{
	int mode;


	static TrendsFilterDialog newInstance(int mode)
	{
		TrendsFilterDialog result = new TrendsFilterDialog();
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		result.setArguments(args);
		return result;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Saved state wins over the arguments, so a choice made but not yet confirmed survives
		// recreation.
		mode = savedInstanceState != null ? savedInstanceState.getInt("mode") : getArguments().getInt("mode");
		String[] items = getResources().getStringArray(R.array.trends_filter);

		Context ctx = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(getString(R.string.trends_filter));
		// List indices are 0-based and mode is 1-based: mode 3 checks the third item, and tapping
		// index 0 sets mode 1.
		builder.setSingleChoiceItems(items, mode - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						mode = which + 1;
					}
				});
		// Casts the target fragment, so the caller must set a TrendsFragment as target before
		// showing the dialog.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				((TrendsFragment) getTargetFragment()).setFilter(mode);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		return builder.create();
	}
}

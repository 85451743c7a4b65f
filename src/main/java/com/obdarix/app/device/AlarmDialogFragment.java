/*
 * Shows a dialog with a numeric field, prefilled from the "initial" argument. On Save it passes
 * the parsed number to the host AlarmActivity through setAlarmValue; Cancel closes the dialog with
 * no call.
 */
package com.obdarix.app.device;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.obdarix.app.R;
import com.obdarix.app.ui.DisplayUtils;

/**
 * This fragment manages the simple alarm level dialog.
 */
public class AlarmDialogFragment extends DialogFragment {

    /**
     * Create a new instance of AlarmDialogFragment.
     */
    static AlarmDialogFragment newInstance(int initialValue) {
        AlarmDialogFragment df = new AlarmDialogFragment();
        Bundle args = new Bundle();
        // onCreateDialog reads the value back under this same key, and arguments are kept when the
        // system recreates the fragment.
        args.putInt("initial", initialValue);
        df.setArguments(args);
        return df;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int initial = getArguments().getInt("initial");

        // numeric input field for the alarm value
        final EditText nbPuffs = new EditText(getActivity());
        nbPuffs.setText(String.valueOf(initial));
        nbPuffs.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter allows at most 4 digits, so an entry can be at most 9999 and always
        // fits an int.
        nbPuffs.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

        // margins for the entry
        FrameLayout container = new FrameLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        int offset = DisplayUtils.dpToPx(getActivity(), 16);
        params.setMargins(offset, offset, offset, offset);

        // add input field to frame to get margins
        container.addView(nbPuffs, params);

        // build the dialog
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
            .setTitle(R.string.alarm_dialog_title)
            .setView(container)
            .setPositiveButton(R.string.action_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String nbStr = nbPuffs.getText().toString();
                    // An empty field saves nothing, and the dialog simply closes.
                    if (!TextUtils.isEmpty(nbStr)) {
                        try {
                            // Parse failures are swallowed, leaving the alarm unchanged. The host
                            // must be an AlarmActivity, or the cast throws ClassCastException.
                            int alarm = Integer.valueOf(nbStr);
                            ((AlarmActivity) getActivity()).setAlarmValue(alarm);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }
}

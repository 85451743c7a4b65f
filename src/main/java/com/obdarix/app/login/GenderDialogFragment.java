/*
 * Shows a list of every Gender value, labelled by its string resource. A tap passes the chosen
 * value to the hosting activity's setGender. The host must be a SignUpActivity, or the cast in the
 * click listener throws ClassCastException.
 */
package com.obdarix.app.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.obdarix.app.profile.Gender;

public class GenderDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Gender[] types = Gender.values();
        String[] labels = new String[types.length];

        // labels[i] is built from types[i], so the clicked index `which` selects the matching
        // Gender directly.
        for (int i = 0; i < types.length; i++){
            labels[i] = getString(types[i].getLabelResId());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The title is a fixed English text, not a string resource.
        builder.setTitle("Choose your gender")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((SignUpActivity) getActivity()).setGender(types[which]);
                    }
                });
        return builder.create();
    }
}

/*
 * Shows the support title and message, and its OK button has no listener, so it only closes the
 * dialog.
 */
package com.obdarix.app.login;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.obdarix.app.R;

public class SupportDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.start_support_title)
                .setMessage(R.string.start_support)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

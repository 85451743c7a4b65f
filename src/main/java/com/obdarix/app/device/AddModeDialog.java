package com.obdarix.app.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import com.obdarix.app.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Must be shown with a DeviceDrawerFragment as its target fragment, because the OK handler casts
 * to it.
 */
public class AddModeDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText text = new EditText(getActivity());
        // Only the sentence-capitalisation flag is set here, with no input class bits.
        text.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.drawer_mode_new_title)
                .setView(text)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String title = text.getText().toString().trim();
                        // A name that is empty after trimming is replaced rather than saved empty.
                        if(title.length() == 0) {
                            title = DateTimeFormat.shortDateTime().print(new DateTime());
                        }
                        DeviceDrawerFragment f = (DeviceDrawerFragment) getTargetFragment();
                        f.getModesPanel().addMode(title);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}

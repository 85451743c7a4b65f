/*
 * Lets the user pick a nicotine level with a SeekBar whose value is mirrored in a "mg/ml" label.
 * The starting level comes from the "nic" argument, or from saved state after recreation, where
 * onSaveInstanceState stores the bar's progress under the same key. Slider changes go to
 * NicotineSeekListener along with the label, and OK goes to NicotineOkListener; both receive this
 * fragment. Cancelling fully stops the shared BleManager.
 */
package com.obdarix.app.device;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class NicotineDialogFragment extends AlertDialogFragment {

    /**
     * Set in buildContent and null until then, which is why onSaveInstanceState checks it before
     * saving.
     */
    SeekBar seekBar;

    public static NicotineDialogFragment newInstance(int level) {
        NicotineDialogFragment dialogFragment = new NicotineDialogFragment();
        Bundle args = new Bundle();
        args.putInt("nic", level);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (seekBar != null) {
            outState.putInt("nic", seekBar.getProgress());
        }
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int default_level;
        // Saved state takes priority over the argument, so a recreated dialog keeps the level the
        // user moved to. For example, with an argument of 12 and the bar moved to 6, the dialog
        // restores 6.
        if (savedInstanceState == null) {
            default_level = this.getArguments().getInt("nic");
        } else {
            default_level = savedInstanceState.getInt("nic");
        }

        View contentView = inflater.inflate(R.layout.dialog_nicotine, container);

        final TextView label = (TextView) contentView.findViewById(R.id.dialog_nicotine_txt);
        // The label shows the raw progress with the unit; for example, 6 becomes "6 mg/ml".
        label.setText(default_level + " mg/ml");

        seekBar = (SeekBar) contentView.findViewById(R.id.dialog_nicotine_bar);
        seekBar.setProgress(default_level);
        seekBar.setOnSeekBarChangeListener(new NicotineSeekListener(this, label));

        builder.setPositiveButton(android.R.string.ok, new NicotineOkListener(this));
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        BleManager.getInstance(getActivity()).fullStop();
    }
}

/*
 * Mirrors a nicotine seek bar into a text view, writing its progress with the mg/ml unit, so 12
 * shows as "12 mg/ml", on every change, whether made by the user or set in code.
 */
package com.obdarix.app.device;

import android.widget.SeekBar;
import android.widget.TextView;

class NicotineSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final NicotineDialogFragment fragment;
    final TextView seekBarVal;

    public void onProgressChanged(SeekBar seekbar, int progress, boolean flag)
    {
        seekBarVal.setText((new StringBuilder()).append(progress).append(" mg/ml").toString());
    }

    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    NicotineSeekListener(NicotineDialogFragment nicotinedialogfragment, TextView textview)
    {
        this.fragment = nicotinedialogfragment;
        this.seekBarVal = textview;
    }
}

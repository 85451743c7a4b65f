package com.obdarix.app.device;

import android.content.DialogInterface;

class NicotineOkListener implements DialogInterface.OnClickListener
{

    final NicotineDialogFragment fragment;

    /**
     * A missing seek bar gives level 0. The activity must be an AddObdarixActivity, or the cast
     * throws.
     */
    public void onClick(DialogInterface dialog, int which)
    {
        int level;
        if(fragment.seekBar != null)
            level = fragment.seekBar.getProgress();
        else
            level = 0;
        ((AddObdarixActivity)fragment.getActivity()).sendAlarm(level);
    }

    NicotineOkListener(NicotineDialogFragment nicotinedialogfragment)
    {
        this.fragment = nicotinedialogfragment;
    }
}

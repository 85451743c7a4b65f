/*
 * Shows a confirmation dialog for one of three request kinds given by the "type" argument and,
 * when confirmed, queues a CravingRequest of the same kind. newInstance stores the type and the
 * usRes flag in the arguments bundle, and buildContent reads them back to pick the texts and
 * button label. The positive button needs the host to be a SessionActivity: with a network it
 * shows progress and enqueues the job in the background, and without one it shows a network error.
 */
package com.obdarix.app.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

/**
 * Dialog to alert that the user is about to send a craving.
 * The dialog has a different behaviour for each of the three types.
 *
 * @see com.obdarix.app.home.CravingRequest
 */
public class CravingDialogFragment extends AlertDialogFragment {

    /**
     * Values go into the arguments bundle rather than fields so they come back when the system
     * recreates the fragment.
     */
    public static CravingDialogFragment newInstance(int type, boolean usRes) {
        CravingDialogFragment fragment = new CravingDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("usRes", usRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        // The parent's own parent is taken as the dialog frame whose background is replaced, so
        // parent must sit directly inside it.
        View dialogFrame = (View) parent.getParent();
        dialogFrame.setBackgroundResource(R.drawable.dialog_bg_craving);
        inflater.inflate(R.layout.dialog_picture, parent);

        TextView mainText = (TextView) parent.findViewById(R.id.dialog_main);
        // strMain stays 0 unless the crave branch without usRes sets it, and it is only read
        // there.
        int strMain = 0;
        int strSecondary;
        int strPositive;

        boolean usRes = getArguments().getBoolean("usRes");
        final int type = getArguments().getInt("type");
        switch (type) {
            case CravingRequest.TYPE_POKE_TEAM:
                strSecondary = R.string.nav_crave_msg1;
                strPositive = R.string.g_poke;
                mainText.setVisibility(View.GONE);
                break;
            case CravingRequest.TYPE_CRAVE:
                strSecondary = R.string.nav_crave_msg2;
                strPositive = R.string.nav_crave_msg2_yes;
                // Without usRes the crave message moves to the main text and a sub-message fills
                // the secondary slot; with usRes the main text stays visible with whatever the
                // layout already holds.
                if (!usRes) {
                    // switch main and secondary
                    strMain = R.string.nav_crave_msg2;
                    strSecondary = R.string.nav_crave_msg2_sub;
                    mainText.setText(strMain);
                }
                break;
            case CravingRequest.TYPE_RESTART:
                strSecondary = R.string.nav_crave_msg3;
                strPositive = R.string.nav_crave_msg3_yes;
                mainText.setVisibility(View.GONE);
                break;
            default:
                // Only the three TYPE_ constants of CravingRequest are accepted; any other value
                // fails here when the dialog is built.
                throw new AssertionError();
        }

        TextView secondaryText = (TextView) parent.findViewById(R.id.dialog_secondary);
        secondaryText.setText(strSecondary);

        builder.setPositiveButton(strPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // type is final so this listener can capture it and send the same kind that was
                // shown.
                SessionActivity host = (SessionActivity) getActivity();
                if (NetworkUtils.isNetworkAvailable(host)) {
                    host.showProgress();
                    ObdarixApp.getInstance().getJobManager().addJobInBackground(new CravingRequest(type));
                } else {
                    host.showNetworkError();
                }
            }
        });
        // Cancel has no listener, so dismissing the dialog sends nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
    }

}

/*
 * Rating prompt shown by CigDialogLauncher: a custom view with a thumbs-up picture and three
 * buttons. Any button clears the user's "knowsCig" count and sets the "optOut" flag so the
 * launcher stops showing the prompt. It then closes this dialog and, for like or dislike, opens
 * the matching follow-up dialog. Finally it queues a RatingRequest carrying the answer and the
 * count that was read when the buttons were bound.
 */
package com.obdarix.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarix.app.network.SessionManager;

public class KnowsCigDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
            .setView(createContentView())
            .create();
    }

    private View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent because the AlertDialog takes it as its whole view.
        View v = inflater.inflate(R.layout.dialog_list, null);

        populateText(inflater, v);
        bindButtons(v);

        return v;
    }

    private void populateText(LayoutInflater inflater, View v) {
        FrameLayout container = (FrameLayout) v.findViewById(R.id.container);
        // Attaching to container makes inflate return container, so item is the FrameLayout and
        // the lookups search the picture layout inside it.
        View item = inflater.inflate(R.layout.dialog_picture, container);

        ((TextView) item.findViewById(R.id.dialog_main)).setText(getString(R.string.rating_title));
        ((TextView) item.findViewById(R.id.dialog_secondary)).setText(getString(R.string.rating_subtitle));
        ((ImageView) item.findViewById(R.id.dialog_pic)).setImageResource(R.drawable.dial_thumbs_up);
    }

    private void bindButtons(View v) {
        final SharedPreferences preferences = SessionManager.getUserPreferences(getActivity());
        // Read once here and captured by the listener, so the request sends the count from before
        // the click removes it.
        final int knowsCig = preferences.getInt("knowsCig", 0);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.edit().remove("knowsCig").apply();
                // Answered for good: however often puffs re-arm the count, no prompt again.
                getActivity().getSharedPreferences("rta", Context.MODE_PRIVATE).edit().putBoolean("optOut", true).apply();
                dismiss();

                String ratingText;
                // button1 opens the like dialog and button2 the dislike dialog. button3, or any
                // other id, counts as "later" and opens nothing.
                switch (v.getId()) {
                    case R.id.button1:
                        ratingText = "like";
                        new RatingLikeDialog().show(getFragmentManager(), null);
                        break;

                    case R.id.button2:
                        ratingText = "dislike";
                        new RatingDislikeDialog().show(getFragmentManager(), null);
                        break;

                    default:
                        ratingText = "later";
                        break;
                }

                RatingRequest request = new RatingRequest(ratingText, knowsCig);
                // Goes through the job queue in the background, so the click returns without
                // waiting for the request.
                ObdarixApp.getInstance().getJobManager().addJobInBackground(request);
            }
        };

        v.findViewById(R.id.button1).setOnClickListener(onClickListener);
        v.findViewById(R.id.button2).setOnClickListener(onClickListener);
        v.findViewById(R.id.button3).setOnClickListener(onClickListener);
    }

}

/*
 * Base class for dialogs built from one shared layout: a content area that the subclass fills and
 * up to three buttons at the bottom. onCreateDialog wraps the view from buildDialogView in a
 * support AlertDialog that has no buttons of its own. buildDialogView passes an AlertDialogBuilder
 * to buildContent, keeps the resulting AlertDialogParams in the builder field, and then shows each
 * button whose label is non-empty. The button fields and builder are package-visible because
 * AlertDialogButtonListener reads them on each click.
 */
package com.obdarix.app.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.obdarix.app.R;

public abstract class AlertDialogFragment extends DialogFragment {

    /**
     * Created together with the fragment and shared by all three buttons.
     */
    private final View.OnClickListener buttonClickListener = new AlertDialogButtonListener(this);
    Button positiveButton;
    Button negativeButton;
    Button neutralButton;
    AlertDialogParams builder;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setView(buildDialogView(savedInstanceState))
                .create();
    }


    /**
     * Inflate the dialog view from the xml definition, customize it and handle callbacks
     */
    private View buildDialogView(Bundle savedInstanceState) {
        // Inflate the view
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View view = inflater.inflate(R.layout.dialog, null, false);

        // Handling view content by the specific class
        final FrameLayout viewGroup = (FrameLayout) view.findViewById(R.id.container);
        final AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(getActivity());
        // This must run before the params are read below, because the subclass sets the button
        // labels and listeners here.
        buildContent(dialogBuilder, inflater, viewGroup, savedInstanceState);
        // Stored before any listener is attached, because AlertDialogButtonListener reads the
        // button listeners from this field.
        builder = dialogBuilder.params;

        // Handling first button
        positiveButton = (Button) view.findViewById(R.id.button1);
        // A null or empty label hides the button with GONE, so it takes no space; the same rule
        // applies to the other two buttons.
        if (TextUtils.isEmpty(builder.positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            // Style and click listener
            positiveButton.setOnClickListener(buttonClickListener);
            positiveButton.setText(builder.positiveText);
            positiveButton.setVisibility(View.VISIBLE);
        }

        // Handling second button
        negativeButton = (Button) view.findViewById(R.id.button2);
        if (TextUtils.isEmpty(builder.negativeText)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            // Style and click listener
            negativeButton.setOnClickListener(buttonClickListener);
            negativeButton.setText(builder.negativeText);
            negativeButton.setVisibility(View.VISIBLE);
        }

        // Handling third button
        neutralButton = (Button) view.findViewById(R.id.button3);
        if (TextUtils.isEmpty(builder.neutralText)) {
            neutralButton.setVisibility(View.GONE);
        } else {
            // Style and click listener
            neutralButton.setOnClickListener(buttonClickListener);
            neutralButton.setText(builder.neutralText);
            neutralButton.setVisibility(View.VISIBLE);
        }

        return view;
    }
    
    /**
     * Build the content area of the dialog.
     */
    protected abstract void buildContent(AlertDialogBuilder builder, LayoutInflater inflater, ViewGroup view, Bundle savedInstanceState);
}

/*
 * Collects the button labels and click listeners that a dialog subclass sets in buildContent into
 * an AlertDialogParams. AlertDialogFragment reads that object afterwards to show, label and wire
 * each button.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialogBuilder {

    final AlertDialogParams params;

    /**
     * Package-private: AlertDialogFragment creates one builder per dialog view and passes it to
     * buildContent.
     */
    AlertDialogBuilder(Context context) {
        params = new AlertDialogParams(context);
    }

    // region BUTTONS

    public AlertDialogBuilder setPositiveButton(int positiveTextResId, DialogInterface.OnClickListener listener) {
        // The resource id is turned into text at once. Calling a setter again replaces both the
        // label and the listener, and a label that resolves to empty text leaves that button
        // hidden.
        params.positiveText = params.context.getText(positiveTextResId);
        params.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(int negativeTextResId, DialogInterface.OnClickListener listener) {
        params.negativeText = params.context.getText(negativeTextResId);
        params.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setNeutralButton(int neutralTextResId, DialogInterface.OnClickListener listener) {
        params.neutralText = params.context.getText(neutralTextResId);
        params.neutralListener = listener;
        return this;
    }

    // endregion
}

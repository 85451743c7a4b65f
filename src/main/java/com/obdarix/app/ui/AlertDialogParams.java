/*
 * Mutable holder for a dialog's three button labels and listeners, plus the context used to
 * resolve label resources; a null label means that button stays hidden.
 */
package com.obdarix.app.ui;

import android.content.Context;
import android.content.DialogInterface;

class AlertDialogParams {
    public final Context context;

    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;

    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public CharSequence neutralText;
    public DialogInterface.OnClickListener neutralListener;

    public AlertDialogParams(Context context) {
        this.context = context;
    }
}

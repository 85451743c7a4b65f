/*
 * One click handler shared by the dialog's three buttons. It tells them apart by reference,
 * forwards the click to the matching DialogInterface listener with the standard button constant,
 * and then dismisses the dialog.
 */
package com.obdarix.app.ui;

import android.content.DialogInterface;
import android.view.View;

class AlertDialogButtonListener implements View.OnClickListener {
    
    final AlertDialogFragment dialog;
    
    AlertDialogButtonListener(AlertDialogFragment dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(View v) {
        // A button with no listener still reaches the dismiss call below, so every click closes
        // the dialog.
        if (v == dialog.positiveButton && dialog.builder.positiveListener != null) {
            dialog.builder.positiveListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
            
        } else if (v == dialog.negativeButton && dialog.builder.negativeListener != null) {
            dialog.builder.negativeListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEGATIVE);
            
        } else if (v == dialog.neutralButton && dialog.builder.neutralListener != null) {
            dialog.builder.neutralListener.onClick(dialog.getDialog(), DialogInterface.BUTTON_NEUTRAL);
        }
        
        // Dismiss the dialog
        dialog.dismiss();
    }

}

/*
 * Dialog fragment content for the US warning: a picture layout with the warning title and message,
 * and one accept button with no listener of its own.
 */
package com.obdarix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.ui.AlertDialogBuilder;
import com.obdarix.app.ui.AlertDialogFragment;

public class UsWarningDialog extends AlertDialogFragment{

  @Override
  protected void buildContent(AlertDialogBuilder builder, LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
    // Inflating into container attaches the layout there, so the text views can then be found on
    // container.
    inflater.inflate(R.layout.dialog_picture, container);
    ((TextView) container.findViewById(R.id.dialog_main)).setText(R.string.home_us_warning_title);
    ((TextView) container.findViewById(R.id.dialog_secondary)).setText(R.string.home_us_warning_msg);
    builder.setPositiveButton(R.string.action_accept_us, null);
  }
}

/*
 * Binds the five views that FirmwareActivity marks with @Bind and wires the close button to
 * onClose; unbind clears the same five fields. findRequiredView fails when an id is missing, so
 * the layout must contain all five.
 */
package com.obdarix.app.device;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.obdarix.app.R;

public class FirmwareActivity$$ViewBinder<T extends com.obdarix.app.device.FirmwareActivity> implements ViewBinder<T> {
  @Override public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.firmware_percent, "field 'mPercent'");
    target.mPercent = finder.castView(view, R.id.firmware_percent, "field 'mPercent'");
    view = finder.findRequiredView(source, R.id.firmware_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.firmware_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.firmware_disconnected, "field 'mDisconnected'");
    // mDisconnected and mSquircle are plain View fields, so no cast is needed.
    target.mDisconnected = view;
    view = finder.findRequiredView(source, R.id.firmware_close, "field 'mCloseButton' and method 'onClose'");
    target.mCloseButton = finder.castView(view, R.id.firmware_close, "field 'mCloseButton'");
    // The debouncing listener drops clicks that arrive before it re-enables itself on the main
    // thread, so a quick double tap calls onClose once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.firmware_progress, "field 'mSquircle'");
    target.mSquircle = view;
  }

  @Override public void unbind(T target) {
    target.mPercent = null;
    target.mTime = null;
    target.mDisconnected = null;
    target.mCloseButton = null;
    target.mSquircle = null;
  }
}

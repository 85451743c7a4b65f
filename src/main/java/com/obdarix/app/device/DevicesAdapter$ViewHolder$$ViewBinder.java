/*
 * Fills and clears the seven view fields of a DevicesAdapter.ViewHolder for ButterKnife. bind
 * looks each id up in the source view through the Finder, and findRequiredView fails when the view
 * is absent, quoting the field description. castView then converts the view to the field's type.
 * unbind nulls every field so the holder no longer references the views.
 */
package com.obdarix.app.device;

import android.view.View;

import butterknife.ButterKnife;

import com.obdarix.app.R;

public class DevicesAdapter$ViewHolder$$ViewBinder<T extends DevicesAdapter.ViewHolder>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.drawer_obdarix_name, "field 'name'");
        target.name = finder.castView(view, R.id.drawer_obdarix_name, "field 'name'");
        view = finder.findRequiredView(source, R.id.drawer_battery, "field 'batteryView'");
        target.batteryView = finder.castView(view, R.id.drawer_battery, "field 'batteryView'");
        view = finder.findRequiredView(source, R.id.drawer_hardware, "field 'hardwareTv'");
        target.hardwareTv = finder.castView(view, R.id.drawer_hardware, "field 'hardwareTv'");
        view = finder.findRequiredView(source, R.id.drawer_firmware, "field 'firmwareTv'");
        target.firmwareTv = finder.castView(view, R.id.drawer_firmware, "field 'firmwareTv'");
        // arrow is declared as a plain View, so no cast step is needed.
        target.arrow = finder.findRequiredView(source, R.id.drawer_icon, "field 'arrow'");
        view = finder.findRequiredView(source, R.id.drawer_state, "field 'state'");
        target.state = finder.castView(view, R.id.drawer_state, "field 'state'");
        view = finder.findRequiredView(source, R.id.drawer_info, "field 'infoTv'");
        target.infoTv = finder.castView(view, R.id.drawer_info, "field 'infoTv'");
    }

    @Override public void unbind(T target) {
        target.name = null;
        target.batteryView = null;
        target.hardwareTv = null;
        target.firmwareTv = null;
        target.arrow = null;
        target.state = null;
        target.infoTv = null;
    }
}

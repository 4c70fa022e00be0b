/*
 * Binds the four views that TemperatureActivity marks with @BindView to their layout ids, and
 * clears them again in unbind. The one-argument constructor searches the window's decor view, so
 * setContentView must already have run. Each lookup throws if its id is missing or has the wrong
 * view type.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class TemperatureActivity_ViewBinding implements Unbinder {
    private TemperatureActivity target;

    @UiThread
    public TemperatureActivity_ViewBinding(TemperatureActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TemperatureActivity_ViewBinding(TemperatureActivity target, View source) {
        this.target = target;

        target.temperatureValue = Utils.findRequiredViewAsType(source, R.id.beacon_temperature, "field 'temperatureValue'", TextView.class);
        target.beaconImage = Utils.findRequiredViewAsType(source, R.id.beacon_temperature_image, "field 'beaconImage'", ImageView.class);
        target.beaconHotOverlay = Utils.findRequiredViewAsType(source, R.id.beacon_hot_overlay, "field 'beaconHotOverlay'", ImageView.class);
        target.beaconFrozenOverlay = Utils.findRequiredViewAsType(source, R.id.beacon_frozen_overlay, "field 'beaconFrozenOverlay'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TemperatureActivity target = this.target;
        // unbind works once: a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields drops the activity's references to its views.
        target.temperatureValue = null;
        target.beaconImage = null;
        target.beaconHotOverlay = null;
        target.beaconFrozenOverlay = null;
    }
}

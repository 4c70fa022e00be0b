/*
 * Binds the four view fields of BeaconUpdateActivity by looking each id up under a source view and
 * checking its type, and clears them again on unbind.
 */
package com.estimote.apps.main.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.ProgressCloud;
import com.estimote.apps.main.R;

public class BeaconUpdateActivity_ViewBinding implements Unbinder {
  private BeaconUpdateActivity target;

  @UiThread
  public BeaconUpdateActivity_ViewBinding(BeaconUpdateActivity target) {
    // With no explicit source, the window's decor view is searched, so setContentView must already
    // have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BeaconUpdateActivity_ViewBinding(BeaconUpdateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another class; the
    // quoted field name labels that error.
    target.mainContainer = Utils.findRequiredViewAsType(source,
        R.id.beacon_update_main_container, "field 'mainContainer'", RelativeLayout.class);
    target.beaconContour = Utils.findRequiredViewAsType(source,
        R.id.beacon_update_contour, "field 'beaconContour'", ImageView.class);
    target.updateStatus = Utils.findRequiredViewAsType(source,
        R.id.beacon_update_status, "field 'updateStatus'", TextView.class);
    target.progressCloud = Utils.findRequiredViewAsType(source,
        R.id.beacon_update_cloud, "field 'progressCloud'", ProgressCloud.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BeaconUpdateActivity target = this.target;
    // A second unbind throws because target is nulled on the first call; the view fields are
    // cleared afterwards so the activity keeps no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.beaconContour = null;
    target.updateStatus = null;
    target.progressCloud = null;
  }
}

/*
 * Wires DeviceFirmwareInfoActivity's annotated fields and its update-button click, and undoes both
 * in unbind. The constructor looks up each id in the given root view, casts it and assigns it to
 * the target. unbind clears every field and detaches the listener, and may run only once per
 * binding.
 */
package com.estimote.apps.main.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class DeviceFirmwareInfoActivity_ViewBinding implements Unbinder {
  private DeviceFirmwareInfoActivity target;

  /**
   * Kept so unbind can remove the click listener from the same button view.
   */
  private View view2131296338;

  @UiThread
  public DeviceFirmwareInfoActivity_ViewBinding(DeviceFirmwareInfoActivity target) {
    // Binding against the window's decor view lets the lookups reach every view of the activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceFirmwareInfoActivity_ViewBinding(final DeviceFirmwareInfoActivity target,
      View source) {
    this.target = target;

    View view;
    target.beaconCurrentVersion = Utils.findRequiredViewAsType(source, R.id.beacon_update_current_version, "field 'beaconCurrentVersion'", TextView.class);
    target.beaconLatestVersion = Utils.findRequiredViewAsType(source, R.id.beacon_update_latest_version, "field 'beaconLatestVersion'", TextView.class);
    target.whatsNewTitle = Utils.findRequiredViewAsType(source, R.id.whats_new, "field 'whatsNewTitle'", TextView.class);
    target.whatsNew = Utils.findRequiredViewAsType(source, R.id.whats_new_content, "field 'whatsNew'", TextView.class);
    target.updateStatus = Utils.findRequiredViewAsType(source, R.id.beacon_update_status, "field 'updateStatus'", TextView.class);
    target.beaconImage = Utils.findRequiredViewAsType(source, R.id.beacon_update_image, "field 'beaconImage'", ImageView.class);
    // The button is fetched once as a plain View so the same instance serves both the field and
    // the click handler; a missing id fails here with a message naming both.
    view = Utils.findRequiredView(source, R.id.beacon_update_button, "field 'beaconUpdateButton' and method 'onClick'");
    target.beaconUpdateButton = Utils.castView(view, R.id.beacon_update_button, "field 'beaconUpdateButton'", Button.class);
    view2131296338 = view;
    // The debouncing listener drops further taps until it re-enables itself on the main thread, so
    // a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFirmwareInfoActivity target = this.target;
    // A second unbind throws instead of silently passing over a cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beaconCurrentVersion = null;
    target.beaconLatestVersion = null;
    target.whatsNewTitle = null;
    target.whatsNew = null;
    target.updateStatus = null;
    target.beaconImage = null;
    target.beaconUpdateButton = null;
    target.spinner = null;

    view2131296338.setOnClickListener(null);
    view2131296338 = null;
  }
}

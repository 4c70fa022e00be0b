/*
 * Looks up the three VirtualBeaconPage views by id, stores them in the page's fields and routes
 * clicks on the enable switch to the page's onClick. unbind undoes all of this. The one-argument
 * constructor searches within the page itself. A missing required id throws an error that names
 * the field it was meant for.
 */
package com.estimote.apps.main.scanner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class VirtualBeaconPage_ViewBinding implements Unbinder {
  private VirtualBeaconPage target;

  private View virtualBeaconEnableSwitchView;

  @UiThread
  public VirtualBeaconPage_ViewBinding(VirtualBeaconPage target) {
    this(target, target);
  }

  @UiThread
  public VirtualBeaconPage_ViewBinding(final VirtualBeaconPage target, View source) {
    this.target = target;

    View view;
    target.beaconImage = Utils.findRequiredViewAsType(source, R.id.beacon_image, "field 'beaconImage'", ImageView.class);
    // A single lookup serves both the switch field and its click handler, which is why the
    // description names both.
    view = Utils.findRequiredView(source, R.id.virtual_beacon_enable_switch, "field 'virtualBeaconEnableSwitch' and method 'onClick'");
    target.virtualBeaconEnableSwitch = Utils.castView(view, R.id.virtual_beacon_enable_switch, "field 'virtualBeaconEnableSwitch'", SwitchCompat.class);
    // The raw switch view is kept here so that unbind can still remove its listener after the
    // target's fields are cleared.
    virtualBeaconEnableSwitchView = view;
    // ButterKnife's DebouncingOnClickListener ignores a click that arrives too close behind
    // another, so rapid taps do not toggle the beacon twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.broadcastingText = Utils.findRequiredViewAsType(source, R.id.broadcasting_text, "field 'broadcastingText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VirtualBeaconPage target = this.target;
    // The first unbind nulls target, so a second call throws here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beaconImage = null;
    target.virtualBeaconEnableSwitch = null;
    target.broadcastingText = null;

    virtualBeaconEnableSwitchView.setOnClickListener(null);
    virtualBeaconEnableSwitchView = null;
  }
}

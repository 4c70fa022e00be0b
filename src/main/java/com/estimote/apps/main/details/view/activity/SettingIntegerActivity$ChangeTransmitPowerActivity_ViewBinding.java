/*
 * Binds the current-value label, the maximum-range label and the range image of the transmit-power
 * editor to ChangeTransmitPowerActivity. The superclass binds the shared save/cancel views first.
 * A missing or mistyped view fails at construction through Utils.findRequiredViewAsType. unbind
 * clears the fields and can run only once.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity_ViewBinding;

public class SettingIntegerActivity$ChangeTransmitPowerActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  private SettingIntegerActivity.ChangeTransmitPowerActivity target;

  @UiThread
  public SettingIntegerActivity$ChangeTransmitPowerActivity_ViewBinding(
      SettingIntegerActivity.ChangeTransmitPowerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingIntegerActivity$ChangeTransmitPowerActivity_ViewBinding(
      SettingIntegerActivity.ChangeTransmitPowerActivity target, View source) {
    super(target, source);

    this.target = target;

    // These views are looked up when the activity is bound, before any device data has arrived, so
    // the activity can fill them later from its connection callbacks.
    target.currentValueTextView = Utils.findRequiredViewAsType(source, R.id.current_value, "field 'currentValueTextView'", TextView.class);
    target.maximumRangeTextView = Utils.findRequiredViewAsType(source, R.id.maximum_range, "field 'maximumRangeTextView'", TextView.class);
    target.powerRangeView = Utils.findRequiredViewAsType(source, R.id.power_range, "field 'powerRangeView'", ImageView.class);
  }

  @Override
  public void unbind() {
    SettingIntegerActivity.ChangeTransmitPowerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target here makes any later unbind call throw.
    this.target = null;

    target.currentValueTextView = null;
    target.maximumRangeTextView = null;
    target.powerRangeView = null;

    super.unbind();
  }
}

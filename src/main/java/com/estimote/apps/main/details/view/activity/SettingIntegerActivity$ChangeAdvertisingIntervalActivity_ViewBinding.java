/*
 * Binds the views that the advertising-interval editor needs to the fields of
 * ChangeAdvertisingIntervalActivity, and clears them again on unbind. The superclass binding does
 * the shared save/cancel part first, then this class fills its four fields from the view tree.
 * Utils.findRequiredViewAsType fails when an id is missing from the layout or has another view
 * type. unbind works once per binding; calling it again throws IllegalStateException.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity_ViewBinding;

public class SettingIntegerActivity$ChangeAdvertisingIntervalActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  private SettingIntegerActivity.ChangeAdvertisingIntervalActivity target;

  @UiThread
  public SettingIntegerActivity$ChangeAdvertisingIntervalActivity_ViewBinding(
      SettingIntegerActivity.ChangeAdvertisingIntervalActivity target) {
    // The window's decor view is the root of the whole window, so every id in the activity's
    // content layout can be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingIntegerActivity$ChangeAdvertisingIntervalActivity_ViewBinding(
      SettingIntegerActivity.ChangeAdvertisingIntervalActivity target, View source) {
    // The superclass binds its own views before this class binds the editor's views.
    super(target, source);

    this.target = target;

    target.signalView = Utils.findRequiredViewAsType(source, R.id.beacon_signal, "field 'signalView'", ImageView.class);
    target.formattedValue = Utils.findRequiredViewAsType(source, R.id.formatted_value, "field 'formattedValue'", TextView.class);
    target.batteryLifeValue = Utils.findRequiredViewAsType(source, R.id.battery_life_value, "field 'batteryLifeValue'", TextView.class);
    target.batteryLifeSpinner = Utils.findRequiredViewAsType(source, R.id.battery_life_spinner, "field 'batteryLifeSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    SettingIntegerActivity.ChangeAdvertisingIntervalActivity target = this.target;
    // Nulling target before anything else makes a second unbind call fail here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signalView = null;
    target.formattedValue = null;
    target.batteryLifeValue = null;
    target.batteryLifeSpinner = null;

    // The superclass is cleared last, the reverse of the order used when binding.
    super.unbind();
  }
}

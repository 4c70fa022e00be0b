/*
 * Binds the @BindView fields of NewBatteryLevelActivity to views found under the source view and
 * sends clicks on the flip to sleep field to onFlipToSleepClicked. Unlike a subclass binding, it
 * implements Unbinder directly, so it has no superclass bindings to create or clear. unbind sets
 * every bound field to null and removes the single click listener; calling it a second time
 * throws.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class NewBatteryLevelActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as cleared.
   */
  private NewBatteryLevelActivity target;

  /**
   * Kept only so that unbind can detach the click listener from the flip to sleep field.
   */
  private View view2131296501;

  @UiThread
  public NewBatteryLevelActivity_ViewBinding(NewBatteryLevelActivity target) {
    // Searches the whole window by using its decor view as the root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewBatteryLevelActivity_ViewBinding(final NewBatteryLevelActivity target, View source) {
    this.target = target;

    View view;
    target.batteryLifeValue = Utils.findRequiredViewAsType(source, R.id.battery_life_value, "field 'batteryLifeValue'", TextView.class);
    target.batteryTypeValue = Utils.findRequiredViewAsType(source, R.id.battery_type_value, "field 'batteryTypeValue'", TextView.class);
    target.batteryImage = Utils.findRequiredViewAsType(source, R.id.battery_image, "field 'batteryImage'", ImageView.class);
    target.flipToSleepDescription = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_description, "field 'flipToSleepDescription'", TextView.class);
    target.flipToSleepValue = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_value, "field 'flipToSleepValue'", TextView.class);
    target.flipToSleepLoader = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_loader, "field 'flipToSleepLoader'", ProgressBar.class);
    // This view is both stored in flipToSleepField and made clickable; the description string is
    // used in the error thrown if the id is missing.
    view = Utils.findRequiredView(source, R.id.flip_to_sleep_field, "field 'flipToSleepField' and method 'onFlipToSleepClicked'");
    target.flipToSleepField = view;
    view2131296501 = view;
    // Repeated quick taps are dropped, so a single tap does not start FlipToSleepActivity more
    // than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFlipToSleepClicked();
      }
    });
    target.smartBatterySavingLoader = Utils.findRequiredViewAsType(source, R.id.smart_battery_saving_loader, "field 'smartBatterySavingLoader'", ProgressBar.class);
    target.smartBatterySavingSwitch = Utils.findRequiredViewAsType(source, R.id.smart_battery_saving_switch, "field 'smartBatterySavingSwitch'", SwitchCompat.class);
    target.smartBatterySavingDescription = Utils.findRequiredViewAsType(source, R.id.smart_battery_saving_description, "field 'smartBatterySavingDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewBatteryLevelActivity target = this.target;
    // Stops a second unbind from reaching the listener removal on a view reference that is already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.batteryLifeValue = null;
    target.batteryTypeValue = null;
    target.batteryImage = null;
    target.flipToSleepDescription = null;
    target.flipToSleepValue = null;
    target.flipToSleepLoader = null;
    target.flipToSleepField = null;
    target.smartBatterySavingLoader = null;
    target.smartBatterySavingSwitch = null;
    target.smartBatterySavingDescription = null;

    // Removing the listener drops the view's reference to the activity through the anonymous
    // listener.
    view2131296501.setOnClickListener(null);
    view2131296501 = null;
  }
}

/*
 * Binds MotionActivity's annotated view fields to views found under a root view, wires its two
 * click handlers, and clears all of it in unbind. The one-argument constructor uses the activity
 * window's decor view as root. Every lookup is required, and the description strings name the
 * field and method concerned if a view is missing. The two view fields keep the clicked views so
 * unbind can detach their listeners, and unbind can run only once because the target is cleared
 * first.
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

public class MotionActivity_ViewBinding implements Unbinder {
  private MotionActivity target;

  private View view2131296263;

  private View view2131296501;

  @UiThread
  public MotionActivity_ViewBinding(MotionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MotionActivity_ViewBinding(final MotionActivity target, View source) {
    this.target = target;

    View view;
    target.beaconImage = Utils.findRequiredViewAsType(source, R.id.beacon_image, "field 'beaconImage'", ImageView.class);
    // The switch is both a bound field and a click target, so it is found once and then cast,
    // rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.accelerometer_enable_switch, "field 'accelerometerEnableSwitch' and method 'onClick'");
    target.accelerometerEnableSwitch = Utils.castView(view, R.id.accelerometer_enable_switch, "field 'accelerometerEnableSwitch'", SwitchCompat.class);
    view2131296263 = view;
    // Clicks are debounced so rapid repeat taps do not reach onClick several times, and the
    // clicked view is passed through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.flipToSleepValue = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_value, "field 'flipToSleepValue'", TextView.class);
    target.flipToSleepLoader = Utils.findRequiredViewAsType(source, R.id.flip_to_sleep_loader, "field 'flipToSleepLoader'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.flip_to_sleep_field, "field 'flipToSleepField' and method 'onFlipToSleepClicked'");
    target.flipToSleepField = view;
    view2131296501 = view;
    // onFlipToSleepClicked takes no view argument, so the clicked view is not forwarded.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlipToSleepClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MotionActivity target = this.target;
    // Clearing target before the fields means a second unbind finds null and throws instead of
    // touching views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beaconImage = null;
    target.accelerometerEnableSwitch = null;
    target.flipToSleepValue = null;
    target.flipToSleepLoader = null;
    target.flipToSleepField = null;

    // Listeners are detached so the views no longer call into the released activity.
    view2131296263.setOnClickListener(null);
    view2131296263 = null;
    view2131296501.setOnClickListener(null);
    view2131296501 = null;
  }
}

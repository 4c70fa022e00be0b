/*
 * Connects GpioActivity's annotated view fields and click handler to its layout. The constructor
 * finds each view by id and assigns it to the activity field, failing if a required view is
 * missing or has the wrong type. Both configuration rows get a debouncing click listener that
 * forwards to onGpioConfigClick, and the two row views are kept so unbind can detach those
 * listeners. unbind nulls every bound field and listener and can be called only once.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class GpioActivity_ViewBinding implements Unbinder {
  /**
   * Bound activity; it becomes null after unbind, and that marks the bindings as cleared.
   */
  private GpioActivity target;

  /**
   * Row views kept only so unbind can remove their click listeners after the activity fields are
   * nulled.
   */
  private View gpio0FieldView;
  private View gpio1FieldView;

  /**
   * Uses the window's decor view as the search root, so it must run after setContentView, or the
   * required lookups fail.
   */
  @UiThread public GpioActivity_ViewBinding(GpioActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GpioActivity_ViewBinding(final GpioActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not an ImageView; the
    // quoted description names the field in that error.
    target.beaconImage = Utils.findRequiredViewAsType(source, R.id.beacon_image, "field 'beaconImage'", ImageView.class);
    View view;
    // The row is looked up as a plain View first, because it serves both the gpio0field cast and
    // the click listener.
    view = Utils.findRequiredView(source, R.id.gpio0_configuration_field, "field 'gpio0field' and method 'onGpioConfigClick'");
    target.gpio0field = Utils.castView(view, R.id.gpio0_configuration_field, "field 'gpio0field'", FrameLayout.class);
    gpio0FieldView = view;
    // The debouncing listener filters rapid repeat clicks before forwarding the clicked view,
    // whose id onGpioConfigClick uses to choose the pin.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onGpioConfigClick(clickedView);
      }
    });
    target.gpio0ConfigurationValue = Utils.findRequiredViewAsType(source, R.id.gpio0_configuration_value, "field 'gpio0ConfigurationValue'", TextView.class);
    target.gpio0ConfigurationLoader = Utils.findRequiredViewAsType(source, R.id.gpio0_configuration_loader, "field 'gpio0ConfigurationLoader'", ProgressBar.class);
    target.gpio0MoreIcon = Utils.findRequiredViewAsType(source, R.id.gpio0_more_icon, "field 'gpio0MoreIcon'", ImageView.class);
    target.gpio0StateLoader = Utils.findRequiredViewAsType(source, R.id.gpio0_state_loader, "field 'gpio0StateLoader'", ProgressBar.class);
    target.gpio0StateValue = Utils.findRequiredViewAsType(source, R.id.gpio0_state_value, "field 'gpio0StateValue'", TextView.class);
    target.gpio0OutputSwitch = Utils.findRequiredViewAsType(source, R.id.gpio0_output_switch, "field 'gpio0OutputSwitch'", SwitchCompat.class);
    // Same pattern for the GPIO_1 row; onGpioConfigClick tells the rows apart by view id.
    view = Utils.findRequiredView(source, R.id.gpio1_configuration_field, "field 'gpio1field' and method 'onGpioConfigClick'");
    target.gpio1field = Utils.castView(view, R.id.gpio1_configuration_field, "field 'gpio1field'", FrameLayout.class);
    gpio1FieldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onGpioConfigClick(clickedView);
      }
    });
    target.gpio1ConfigurationValue = Utils.findRequiredViewAsType(source, R.id.gpio1_configuration_value, "field 'gpio1ConfigurationValue'", TextView.class);
    target.gpio1ConfigurationLoader = Utils.findRequiredViewAsType(source, R.id.gpio1_configuration_loader, "field 'gpio1ConfigurationLoader'", ProgressBar.class);
    target.gpio1MoreIcon = Utils.findRequiredViewAsType(source, R.id.gpio1_more_icon, "field 'gpio1MoreIcon'", ImageView.class);
    target.gpio1OutputSwitch = Utils.findRequiredViewAsType(source, R.id.gpio1_output_switch, "field 'gpio1OutputSwitch'", SwitchCompat.class);
    target.gpio1StateLoader = Utils.findRequiredViewAsType(source, R.id.gpio1_state_loader, "field 'gpio1StateLoader'", ProgressBar.class);
    target.gpio1StateValue = Utils.findRequiredViewAsType(source, R.id.gpio1_state_value, "field 'gpio1StateValue'", TextView.class);
  }

  /**
   * Clears the target first, so a second call throws IllegalStateException instead of nulling the
   * fields again.
   */
  @Override @CallSuper public void unbind() {
    GpioActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beaconImage = null;
    target.gpio0field = null;
    target.gpio0ConfigurationValue = null;
    target.gpio0ConfigurationLoader = null;
    target.gpio0MoreIcon = null;
    target.gpio0StateLoader = null;
    target.gpio0StateValue = null;
    target.gpio0OutputSwitch = null;
    target.gpio1field = null;
    target.gpio1ConfigurationValue = null;
    target.gpio1ConfigurationLoader = null;
    target.gpio1MoreIcon = null;
    target.gpio1OutputSwitch = null;
    target.gpio1StateLoader = null;
    target.gpio1StateValue = null;

    // Listeners are removed through the saved row views, since the activity's row fields were
    // nulled above.
    gpio0FieldView.setOnClickListener(null);
    gpio0FieldView = null;
    gpio1FieldView.setOnClickListener(null);
    gpio1FieldView = null;
  }
}

/*
 * Links GpioConfigActivity's annotated view fields to views found under a root view and sends
 * clicks on the four configuration rows to onGpioItemClick. The one-argument constructor uses the
 * activity window's decor view as that root. Each required lookup throws when the id is missing or
 * the view has the wrong type. The row views are also kept here, so unbind can detach their
 * listeners after it clears the activity's fields.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.details.view.custom.GpioConfigView;

public class GpioConfigActivity_ViewBinding implements Unbinder {
  private GpioConfigActivity target;

  /**
   * Separate references to the clickable rows, needed because unbind nulls the activity's fields
   * before removing the listeners.
   */
  private View inputNoPullItem;
  private View inputPullDownItem;
  private View inputPullUpItem;
  private View outputItem;

  @UiThread
  public GpioConfigActivity_ViewBinding(GpioConfigActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GpioConfigActivity_ViewBinding(final GpioConfigActivity target, View source) {
    this.target = target;

    View view;
    target.beaconImage = Utils.findRequiredViewAsType(source, R.id.beacon_image, "field 'beaconImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.input_no_pull, "field 'inputNoPullView' and method 'onGpioItemClick'");
    target.inputNoPullView = Utils.castView(view, R.id.input_no_pull, "field 'inputNoPullView'", GpioConfigView.class);
    inputNoPullItem = view;
    // The debouncing listener ignores further clicks until its posted re-enable runs on the main
    // thread, so a fast double tap starts one write.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGpioItemClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.input_pull_down, "field 'inputPullDownView' and method 'onGpioItemClick'");
    target.inputPullDownView = Utils.castView(view, R.id.input_pull_down, "field 'inputPullDownView'", GpioConfigView.class);
    inputPullDownItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGpioItemClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.input_pull_up, "field 'inputPullUpView' and method 'onGpioItemClick'");
    target.inputPullUpView = Utils.castView(view, R.id.input_pull_up, "field 'inputPullUpView'", GpioConfigView.class);
    inputPullUpItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGpioItemClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.output, "field 'outputView' and method 'onGpioItemClick'");
    target.outputView = Utils.castView(view, R.id.output, "field 'outputView'", GpioConfigView.class);
    outputItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onGpioItemClick(clickedView);
      }
    });
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", TextView.class);
  }

  /**
   * Works once: a second call finds target null and throws IllegalStateException. The activity's
   * view fields are cleared first, then every row loses its click listener so no view can call
   * back into the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    GpioConfigActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.beaconImage = null;
    target.inputNoPullView = null;
    target.inputPullDownView = null;
    target.inputPullUpView = null;
    target.outputView = null;
    target.footer = null;

    inputNoPullItem.setOnClickListener(null);
    inputNoPullItem = null;
    inputPullDownItem.setOnClickListener(null);
    inputPullDownItem = null;
    inputPullUpItem.setOnClickListener(null);
    inputPullUpItem = null;
    outputItem.setOnClickListener(null);
    outputItem = null;
  }
}

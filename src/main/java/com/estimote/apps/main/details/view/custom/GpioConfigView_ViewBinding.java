/*
 * Binds GpioConfigView's title, radio button and progress bar fields by id and type, throwing
 * IllegalStateException if any view is missing or of another class. No click listeners are
 * attached, so unbind only nulls the three fields after checking that it has not already run.
 */
package com.estimote.apps.main.details.view.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.estimote.apps.main.R;

public class GpioConfigView_ViewBinding implements Unbinder {
  private GpioConfigView target;

  @UiThread
  public GpioConfigView_ViewBinding(GpioConfigView target) {
    this(target, target);
  }

  @UiThread
  public GpioConfigView_ViewBinding(GpioConfigView target, View source) {
    this.target = target;

    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'itemTitle'", TextView.class);
    target.radioButton = Utils.findRequiredViewAsType(source, R.id.radio_button, "field 'radioButton'", RadioButton.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GpioConfigView target = this.target;
    // target becomes null after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.radioButton = null;
    target.progressBar = null;
  }
}

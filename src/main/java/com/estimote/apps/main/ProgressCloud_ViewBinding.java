/*
 * Assigns ProgressCloud's cloudGreen field from a source view by id, and clears it again on
 * unbind.
 */
package com.estimote.apps.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProgressCloud_ViewBinding implements Unbinder {
  private ProgressCloud target;

  @UiThread
  public ProgressCloud_ViewBinding(ProgressCloud target) {
    this(target, target);
  }

  @UiThread
  public ProgressCloud_ViewBinding(ProgressCloud target, View source) {
    this.target = target;

    // Throws with a message naming the field if the id is absent from the source view.
    target.cloudGreen = Utils.findRequiredView(source, R.id.progress_cloud_green, "field 'cloudGreen'");
  }

  @Override
  @CallSuper public void unbind() {
    ProgressCloud target = this.target;
    // A second unbind throws, because the first one has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cloudGreen = null;
  }
}

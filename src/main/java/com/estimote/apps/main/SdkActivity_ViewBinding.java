/*
 * Sets SdkActivity's version text view from a source view by id and type, and clears it on unbind.
 */
package com.estimote.apps.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SdkActivity_ViewBinding implements Unbinder {
  private SdkActivity target;

  @UiThread
  public SdkActivity_ViewBinding(SdkActivity target) {
    // For an activity the source defaults to the window's decor view, which holds the content set
    // by setContentView, so binding has to follow that call.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SdkActivity_ViewBinding(SdkActivity target, View source) {
    this.target = target;

    target.versionInfo = Utils.findRequiredViewAsType(source, R.id.version_info, "field 'versionInfo'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    SdkActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionInfo = null;
  }
}

/*
 * Looks up ProgressDots' dots holder, cross image and lock image in a source view, checking each
 * one's type, and nulls all three again on unbind.
 */
package com.estimote.apps.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProgressDots_ViewBinding implements Unbinder {
  private ProgressDots target;

  @UiThread
  public ProgressDots_ViewBinding(ProgressDots target) {
    this(target, target);
  }

  @UiThread
  public ProgressDots_ViewBinding(ProgressDots target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when an id is missing or the view is not of
    // the expected class, so a layout mismatch fails at bind time rather than on first use.
    target.dotsHolder = Utils.findRequiredViewAsType(source, R.id.dots_holder, "field 'dotsHolder'", LinearLayout.class);
    target.redCrossImage = Utils.findRequiredViewAsType(source, R.id.red_cross, "field 'redCrossImage'", ImageView.class);
    target.lockedImage = Utils.findRequiredViewAsType(source, R.id.locked_sign, "field 'lockedImage'", ImageView.class);
  }

  @Override
  @CallSuper public void unbind() {
    ProgressDots target = this.target;
    // Guards against unbinding twice: target is nulled after the first call, so a repeat throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dotsHolder = null;
    target.redCrossImage = null;
    target.lockedImage = null;
  }
}

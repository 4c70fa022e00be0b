/*
 * Finds ProgressEstimote's flipping image and message text in a source view by id and type, and
 * clears both fields on unbind.
 */
package com.estimote.apps.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ProgressEstimote_ViewBinding implements Unbinder {
  private ProgressEstimote target;

  @UiThread
  public ProgressEstimote_ViewBinding(ProgressEstimote target) {
    // With a single argument the view itself is the source, since it inflates its layout into
    // itself.
    this(target, target);
  }

  @UiThread
  public ProgressEstimote_ViewBinding(ProgressEstimote target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.progress_beacon_image, "field 'image'", ImageView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.progress_beacon_message, "field 'messageText'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    ProgressEstimote target = this.target;
    // Throws on a repeated unbind, because target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.messageText = null;
  }
}

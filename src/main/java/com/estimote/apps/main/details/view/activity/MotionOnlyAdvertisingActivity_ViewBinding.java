/*
 * Extends the SaveCancelActivity binding to also bind the three MotionOnlyAdvertisingActivity view
 * fields. The constructor lets the superclass bind its own views first. unbind throws
 * IllegalStateException if already cleared, clears this class's fields, and then hands over to the
 * superclass unbind.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity_ViewBinding;

public class MotionOnlyAdvertisingActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  private MotionOnlyAdvertisingActivity target;

  @UiThread
  public MotionOnlyAdvertisingActivity_ViewBinding(MotionOnlyAdvertisingActivity target) {
    // The one-argument form uses the activity window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MotionOnlyAdvertisingActivity_ViewBinding(MotionOnlyAdvertisingActivity target,
      View source) {
    super(target, source);

    this.target = target;

    target.stickerImage = Utils.findRequiredViewAsType(source, R.id.device_image, "field 'stickerImage'", ImageView.class);
    target.stickerImageInMotion = Utils.findRequiredViewAsType(source, R.id.device_image_in_motion, "field 'stickerImageInMotion'", ImageView.class);
    target.motionOnlySwitchCompat = Utils.findRequiredViewAsType(source, R.id.motion_only_switch, "field 'motionOnlySwitchCompat'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    MotionOnlyAdvertisingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second call fail at the null check above.
    this.target = null;

    target.stickerImage = null;
    target.stickerImageInMotion = null;
    target.motionOnlySwitchCompat = null;

    // Called last, so the superclass clears its bindings only after this class's fields are
    // released.
    super.unbind();
  }
}

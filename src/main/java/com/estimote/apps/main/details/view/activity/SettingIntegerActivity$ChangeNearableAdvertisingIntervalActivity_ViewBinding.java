/*
 * Binds the seven views of the nearable advertising-interval editor to
 * ChangeNearableAdvertisingIntervalActivity: three sticker image layers, the still and motion
 * interval labels, and two title rows. The superclass binding handles the shared save/cancel views
 * before this class runs its own lookups. Each lookup goes through Utils.findRequiredViewAsType,
 * so a missing id or a view of another type fails when the binding is built, not later when the
 * field is used. unbind nulls every field and then defers to the superclass. It can run only once,
 * because target is cleared on the first call.
 */
package com.estimote.apps.main.details.view.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity_ViewBinding;

public class SettingIntegerActivity$ChangeNearableAdvertisingIntervalActivity_ViewBinding extends SaveCancelActivity_ViewBinding {
  private SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity target;

  @UiThread
  public SettingIntegerActivity$ChangeNearableAdvertisingIntervalActivity_ViewBinding(
      SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingIntegerActivity$ChangeNearableAdvertisingIntervalActivity_ViewBinding(
      SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity target, View source) {
    super(target, source);

    this.target = target;

    // The background and base layers are bound separately so that the activity can animate one of
    // them while the other stays in place.
    target.stickerBackground = Utils.findRequiredViewAsType(source, R.id.sticker_background, "field 'stickerBackground'", ImageView.class);
    target.stickerBackgroundBase = Utils.findRequiredViewAsType(source, R.id.sticker_background_base, "field 'stickerBackgroundBase'", ImageView.class);
    target.stickerForeground = Utils.findRequiredViewAsType(source, R.id.sticker_foreground, "field 'stickerForeground'", ImageView.class);
    target.advertisingValueStill = Utils.findRequiredViewAsType(source, R.id.advertising_value_still, "field 'advertisingValueStill'", TextView.class);
    target.advertisingValueMotion = Utils.findRequiredViewAsType(source, R.id.advertising_value_motion, "field 'advertisingValueMotion'", TextView.class);
    // The field named advIntervalSeparator is filled from the adv_interval_title view, and
    // nearablePacketSeparator from nearable_packet_title, so the field names and the layout ids do
    // not match.
    target.advIntervalSeparator = Utils.findRequiredViewAsType(source, R.id.adv_interval_title, "field 'advIntervalSeparator'", LinearLayout.class);
    target.nearablePacketSeparator = Utils.findRequiredViewAsType(source, R.id.nearable_packet_title, "field 'nearablePacketSeparator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SettingIntegerActivity.ChangeNearableAdvertisingIntervalActivity target = this.target;
    // A null target means unbind already ran, because target is cleared right below on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stickerBackground = null;
    target.stickerBackgroundBase = null;
    target.stickerForeground = null;
    target.advertisingValueStill = null;
    target.advertisingValueMotion = null;
    target.advIntervalSeparator = null;
    target.nearablePacketSeparator = null;

    super.unbind();
  }
}

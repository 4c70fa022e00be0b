/*
 * Edits whether a device advertises only while in motion and returns the chosen
 * ConditionalBroadcasting. onCreate reads the device and current value from the intent, sets the
 * switch, shows the device's cached color on two images and starts an endless shake on one as a
 * preview. Toggling the switch rewrites the value as MOTION_ONLY or OFF, and onDone returns it as
 * the "value" extra. The animation is cancelled in onDestroy.
 */
package com.estimote.apps.main.details.view.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.ImageView;

import butterknife.BindView;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.SaveCancelActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;

public class MotionOnlyAdvertisingActivity extends SaveCancelActivity {

    @BindView(R.id.device_image) ImageView stickerImage;
    @BindView(R.id.device_image_in_motion) ImageView stickerImageInMotion;
    @BindView(R.id.motion_only_switch) SwitchCompat motionOnlySwitchCompat;

    private ConditionalBroadcasting motionOnlyConditionalBroadcasting;

    private ConfigurableDevice configurableDevice;
    private ObjectAnimator animator;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the device and value stay null, the images keep their layout defaults,
        // and onDone returns null unless the switch is toggled.
        if (getIntent().getExtras() != null) {
            configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
            motionOnlyConditionalBroadcasting = (ConditionalBroadcasting) getIntent().getExtras().get("value");

            // Any incoming value other than MOTION_ONLY shows as unchecked.
            motionOnlySwitchCompat.setChecked(motionOnlyConditionalBroadcasting == ConditionalBroadcasting.MOTION_ONLY);

            String deviceId = configurableDevice.deviceId.toHexString();
            Drawable stickerNearable = ContextCompat.getDrawable(this,
                    UiUtils.INSTANCE.getNearableColorResource(
                            DeviceCache.getCache(this).getDeviceColor(deviceId)));

            stickerImageInMotion.setImageDrawable(stickerNearable);
            stickerImage.setImageDrawable(stickerNearable);
        }

        // Attached after the initial setChecked, so that call cannot overwrite the incoming value;
        // it is passed back unchanged unless the user toggles.
        motionOnlySwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                motionOnlyConditionalBroadcasting = isChecked ?
                        ConditionalBroadcasting.MOTION_ONLY : ConditionalBroadcasting.OFF;
            }
        });

        // The preview starts even without extras, using the same 1000 ms shake keyframes as
        // MotionActivity, moving only the in-motion image.
        setupAnimator();
        animator.start();
    }

    @Override protected void onDone() {
        Intent intent = new Intent();
        // Uses the same "value" key the value arrived under, so the caller reads the result with
        // the key it sent.
        intent.putExtra("value", motionOnlyConditionalBroadcasting);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override protected int getDoneLabel() {
        return R.string.motion_only_mode;
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_motion_only_advertising;
    }

    @Override protected void onDestroy() {
        // The animator repeats forever, so it is cancelled here to stop with the screen.
        animator.cancel();
        super.onDestroy();
    }

    private void setupAnimator() {
        animator = ObjectAnimator.ofFloat(stickerImageInMotion, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }
}

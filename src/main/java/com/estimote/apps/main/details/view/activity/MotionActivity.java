/*
 * Shows whether a connected beacon is moving, lets the user turn its accelerometer on or off and,
 * for location beacons, edit flip-to-sleep. onCreate binds to the connection service, whose
 * callback opens a connection to the device from the intent. Once connected, the motion-enabled
 * setting is read into the switch and a motion-state listener is registered that shakes the beacon
 * image and vibrates while the device moves. Flip-to-sleep is read on connect, edited in
 * FlipToSleepActivity and written back from onActivityResult. onDestroy unregisters the listener
 * and releases the provider.
 */
package com.estimote.apps.main.details.view.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.FlipToSleepActivity;
import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

public class MotionActivity extends ToolbarBaseActivity {
    /**
     * Request code for the flip-to-sleep editor; onActivityResult only acts on results carrying
     * this code.
     */
    public static final int REQUEST_FLIP_TO_SLEEP = 100;

    @BindView(R.id.beacon_image) ImageView beaconImage;
    @BindView(R.id.accelerometer_enable_switch) SwitchCompat accelerometerEnableSwitch;
    @BindView(R.id.flip_to_sleep_value) TextView flipToSleepValue;
    @BindView(R.id.flip_to_sleep_loader) ProgressBar flipToSleepLoader;

    private ConfigurableDevice configurableDevice;
    private DeviceConnectionProvider deviceConnectionProvider;
    private DeviceConnection deviceConnection;
    private ObjectAnimator animator;
    private Vibrator vibrator;
    /**
     * Set true in onCreate and onResume, and false on pause and back press. Once false, motion
     * events no longer start the animation or vibration.
     */
    private boolean isShown;
    private SettingCallback<Boolean> motionStateListener;
    private DeviceConnectionCallback deviceConnectionCallback;
    /**
     * Mirrors the last flip-to-sleep value read from, written to or chosen for the device; it is
     * handed to the editor screen as its starting value.
     */
    private boolean flipToSleepEnabled;
    @BindView(R.id.flip_to_sleep_field) View flipToSleepField;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion);
        setTitle(R.string.motion_activity);
        isShown = true;

        // A missing extras bundle makes getExtras().getParcelable throw NullPointerException; the
        // catch below logs it and closes the screen instead of crashing.
        try {
            configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
            Preconditions.checkNotNull(configurableDevice);

            // Must run before connectToService, because the service callback passes
            // deviceConnectionCallback straight to connect().
            setupDeviceConnectionCallback();

            deviceConnectionProvider = new DeviceConnectionProvider(this);
            // Connecting is two-staged and asynchronous: first to the service, then to the device,
            // so deviceConnection stays null until onConnectedToService runs.
            deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
                @Override public void onConnectedToService() {
                    deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
                    deviceConnection.connect(deviceConnectionCallback);
                }
            });

            // These run right after connectToService returns, before any device callback can reach
            // the views or the animator they prepare.
            setupBeaconImage();
            setupAnimator();
            setupVibrator();
        } catch (NullPointerException e) {
            EstimoteAppLogger.e("MotionActivity error: " + e.getMessage());
            finish();
        }
    }

    @Override protected void onDestroy() {
        // deviceConnection is null when the service never connected, so there is nothing to
        // unregister.
        if (deviceConnection != null) {
            unregisterMotionStateListener();
        }
        // The anonymous callbacks hold a reference to this activity; dropping them keeps the
        // connection from holding on to it.
        motionStateListener = null;
        deviceConnectionCallback = null;
        if (deviceConnectionProvider != null) {
            deviceConnectionProvider.destroy();
        }
        super.onDestroy();
    }

    private void setupDeviceConnectionCallback() {
        deviceConnectionCallback = new DeviceConnectionCallback() {
            @Override public void onConnected() {
                // Both the flip-to-sleep read and the motion read start only after onConnected, as
                // each needs a live deviceConnection.
                setupFlipToSleepIfAvailable(configurableDevice.type);
                deviceConnection.settings.sensors.motion.enabled().get(new SettingCallback<Boolean>() {
                    @Override public void onSuccess(Boolean response) {
                        accelerometerEnableSwitch.setEnabled(true);
                        // The switch is enabled only here, after the device has reported its real
                        // accelerometer state.
                        accelerometerEnableSwitch.setChecked(response);

                        // The listener is created and registered only after a successful read, so
                        // a failed read leaves no listener to unregister.
                        setupMotionStateListener();
                        registerMotionStateListener();
                    }

                    @Override public void onFailure(DeviceConnectionException e) {
                        Toast.makeText(getApplicationContext(),
                                "Unable to get information about accelerometer state.", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override public void onDisconnected() {
                Toast.makeText(MotionActivity.this, "Disconnected from the device.", Toast.LENGTH_LONG).show();
                finish();
            }

            @Override public void onConnectionFailed(DeviceConnectionException e) {
                finish();
            }
        };
    }

    @OnClick(R.id.accelerometer_enable_switch) public void onClick(View v) {
        // Disabled while the write is in flight so a second tap cannot start an overlapping write.
        accelerometerEnableSwitch.setEnabled(false);
        deviceConnection.settings.sensors.motion.enabled().set(accelerometerEnableSwitch.isChecked(), new SettingCallback<Boolean>() {
            @Override public void onSuccess(Boolean response) {
                accelerometerEnableSwitch.setEnabled(true);
            }

            @Override public void onFailure(DeviceConnectionException e) {
                accelerometerEnableSwitch.setEnabled(true);
                // The click has already flipped the switch, so negating it restores the previous
                // value: turning on, failing, ends checked false.
                accelerometerEnableSwitch.setChecked(!accelerometerEnableSwitch.isChecked());
                Toast.makeText(getApplicationContext(),
                        "Unable to enable/disable accelerometer", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void beaconInMotion() {
        animator.start();
        if (vibrator != null) {
            // vibrator may be null where the system has no vibrator service; each motion event
            // vibrates for 500 ms.
            vibrator.vibrate(500L);
        }
    }

    private void beaconStationary() {
        // end() jumps the animation to its last keyframe, 0, so the image rests at its normal
        // position.
        animator.end();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override public void onPause() {
        isShown = false;
        // Also stops any running shake and vibration, since the listener stays registered while
        // the screen is hidden.
        beaconStationary();
        super.onPause();
    }

    @Override public void onResume() {
        super.onResume();
        isShown = true;
    }

    @Override public void onBackPressed() {
        Intent intent = new Intent();
        // Tells the caller, through a RESULT_OK extra, that the user left from this screen.
        intent.putExtra("motion_activity", true);
        setResult(RESULT_OK, intent);
        isShown = false;
        super.onBackPressed();
    }

    private void setupAnimator() {
        // translationX moves in pixels: ten keyframes give nine steps of about 111 ms each over
        // 1000 ms, shaking with shrinking swings of 25, 15 and 6 and ending at 0 so each repeat
        // starts where the last ended.
        animator = ObjectAnimator.ofFloat(beaconImage, "translationX",
                0, 25, -25, 25, -25, 15, -15, 6, -6, 0);
        animator.setDuration(1000);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void setupBeaconImage() {
        // The device's cached color, looked up by its hex id, picks the drawable; the cast
        // requires that resource to be a bitmap.
        BitmapDrawable image = (BitmapDrawable) getResources().getDrawable(
                UiUtils.INSTANCE.getBeaconColorResource(
                        DeviceCache.getCache(this).getDeviceColor(configurableDevice.deviceId.toHexString())));
        beaconImage.setImageDrawable(image);
    }

    private void setupVibrator() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    private void registerMotionStateListener() {
        deviceConnection.settings.sensors.motion.state().registerStateChangeListener(motionStateListener);
    }

    // Flip to sleep is only offered for location beacons.
    private void setupFlipToSleepIfAvailable(DeviceType deviceType) {
        if (deviceType != DeviceType.LOCATION_BEACON) {
            return;
        }
        flipToSleepField.setVisibility(View.VISIBLE);
        getFlipToSleepState();
    }

    private void getFlipToSleepState() {
        // Both the live connection and the device's support for flip-to-sleep are checked;
        // otherwise the field shows "Not supported" without asking the device.
        if (deviceConnection.isConnected() && deviceConnection.settings.power.flipToSleep().isAvailable()) {
            deviceConnection.settings.power.flipToSleep().get(new SettingCallback<Boolean>() {
                @Override public void onSuccess(Boolean response) {
                    flipToSleepEnabled = response;
                    flipToSleepLoader.setVisibility(View.GONE);
                    flipToSleepValue.setVisibility(View.VISIBLE);
                    flipToSleepValue.setText(response ? "On" : "Off");
                }

                @Override public void onFailure(DeviceConnectionException e) {
                    // On failure only the loader is hidden; the value view keeps the visibility it
                    // had.
                    flipToSleepLoader.setVisibility(View.GONE);
                }
            });
        } else {
            flipToSleepLoader.setVisibility(View.GONE);
            flipToSleepValue.setVisibility(View.VISIBLE);
            flipToSleepValue.setText("Not supported");
        }
    }

    @OnClick(R.id.flip_to_sleep_field) public void onFlipToSleepClicked() {
        Intent intent = FlipToSleepActivity.createIntent(
                this, flipToSleepEnabled, configurableDevice.macAddress);
        // The editor returns its choice through onActivityResult under REQUEST_FLIP_TO_SLEEP.
        startActivityForResult(intent, REQUEST_FLIP_TO_SLEEP);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FLIP_TO_SLEEP && resultCode == RESULT_OK && data != null) {
            // A missing extra reads as false; the new value is stored before the write so
            // saveFlipToSleepSetting sends it.
            flipToSleepEnabled = data.getBooleanExtra("flip_to_sleep_enabled", false);
            saveFlipToSleepSetting();
        }
    }

    private void saveFlipToSleepSetting() {
        Toast.makeText(MotionActivity.this, "Saving Flip To Sleep settings...", Toast.LENGTH_SHORT).show();
        flipToSleepLoader.setVisibility(View.VISIBLE);
        flipToSleepValue.setVisibility(View.GONE);
        // The loader stays visible and the value hidden until this write reports back.
        deviceConnection.settings.power.flipToSleep().set(flipToSleepEnabled, new SettingCallback<Boolean>() {
            @Override public void onSuccess(Boolean response) {
                EstimoteAppLogger.v("NewBatteryLevelActivity: Set FLIP_TO_SLEEP state: " + response);
                // The device's reply, not the requested value, becomes the stored state.
                flipToSleepEnabled = response;
                flipToSleepLoader.setVisibility(View.GONE);
                flipToSleepValue.setVisibility(View.VISIBLE);
                flipToSleepValue.setText(flipToSleepEnabled ? "On" : "Off");
            }

            @Override public void onFailure(DeviceConnectionException failure) {
                EstimoteAppLogger.e("NewBatteryLevelActivity: FAILURE: " + failure.getMessage());
                // The shown text still holds the last state confirmed by the device.
                flipToSleepEnabled = "On".contentEquals(flipToSleepValue.getText());
                flipToSleepLoader.setVisibility(View.GONE);
                flipToSleepValue.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setupMotionStateListener() {
        motionStateListener = new SettingCallback<Boolean>() {
            @Override public void onSuccess(Boolean value) {
                // Events arriving while isShown is false are ignored, so no shaking or vibration
                // starts behind another screen.
                if (isShown) {
                    if (value) beaconInMotion();
                    else beaconStationary();
                }
            }

            @Override public void onFailure(DeviceConnectionException failure) {
                // Failure stops the shake and vibration regardless of isShown.
                Toast.makeText(MotionActivity.this, "Connection failed.", Toast.LENGTH_LONG).show();
                beaconStationary();
            }
        };
    }

    private void unregisterMotionStateListener() {
        deviceConnection.settings.sensors.motion.state().unregisterStateChangeListener(motionStateListener);
    }
}

/*
 * Shows a device's temperature, read over a management-SDK connection and refreshed every two
 * seconds, and lets the user calibrate it. onCreate takes the device from the intent, binds to the
 * service and then connects to the device. onConnected starts the read loop, in which
 * updateTemperature reads a value and scheduleTemperatureRead posts the next read through
 * refreshHandler. The isRefreshing flag, shared by all these callbacks, gates the loop: the
 * Calibrate button clears it along with pending posts, and onActivityResult sets it again once the
 * calibration write ends, whether it succeeded or failed. An exception in onCreate, a lost
 * connection or a failed connection finishes the activity.
 */
package com.estimote.apps.main.details.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.estimote.apps.main.R;
import com.estimote.apps.main.activities.ToolbarBaseActivity;
import com.estimote.apps.main.cache.DeviceCache;
import com.estimote.apps.main.details.Converters;
import com.estimote.apps.main.utils.UiUtils;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

public class TemperatureActivity extends ToolbarBaseActivity {

    /**
     * Delay, in milliseconds, between the end of one read and the start of the next.
     */
    public static final int REFRESH_DELAY_MILLIS = 2000;

    /**
     * Request code that onActivityResult matches to recognise the reply from the calibration
     * screen.
     */
    private static final int TEMPERATURE_CALIBRATION = 0;

    @BindView(R.id.beacon_temperature)          TextView temperatureValue;
    @BindView(R.id.beacon_temperature_image)    ImageView beaconImage;
    @BindView(R.id.beacon_hot_overlay)          ImageView beaconHotOverlay;
    @BindView(R.id.beacon_frozen_overlay)       ImageView beaconFrozenOverlay;

    private ConfigurableDevice configurableDevice;
    private DeviceConnectionProvider deviceConnectionProvider;
    private BroadcastingScheme broadcastingScheme;
    private DeviceConnectionCallback deviceConnectionCallback;
    private DeviceConnection deviceConnection;

    /**
     * Last value read from the device, passed to the calibration screen as its starting value; it
     * stays null until the first read succeeds.
     */
    private Float currentTemperature;
    private Handler refreshHandler;
    /**
     * Gate for the read loop: updateTemperature and its callbacks do nothing while it is false, so
     * clearing it stops the loop even while a read is in flight.
     */
    private boolean isRefreshing;


    /**
     * Builds the intent that opens this screen, with the device as a parcelable extra under the
     * key onCreate reads back; a null device fails the precondition here rather than when the
     * screen starts.
     */
    public static Intent createIntent(final Context context, final ConfigurableDevice configurableDevice) {
        Preconditions.checkNotNull(configurableDevice);
        final Intent intent = new Intent(context, TemperatureActivity.class);
        intent.putExtra("configurable_device", configurableDevice);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the intent carries no extras, getExtras returns null, the call throws, and the
            // catch below finishes the activity.
            configurableDevice = getIntent().getExtras().getParcelable("configurable_device");
            Preconditions.checkNotNull(configurableDevice);

            // The callback must exist before connecting, because onConnectedToService passes it to
            // connect.
            setupDeviceConnectionCallback();
            deviceConnectionProvider = new DeviceConnectionProvider(this);

            deviceConnectionProvider.connectToService(new DeviceConnectionProvider.ConnectionProviderCallback() {
                @Override
                public void onConnectedToService() {
                    // Runs only after the service is bound, so deviceConnection stays null until
                    // then; updateTemperature relies on it, which is why the read loop starts only
                    // from onConnected.
                    deviceConnection = deviceConnectionProvider.getConnection(configurableDevice);
                    deviceConnection.connect(deviceConnectionCallback);
                }
            });

            setContentView(R.layout.activity_temperature);
            setTitle(R.string.temperature_activity);
            refreshHandler = new Handler();

            enableRightButton("Calibrate", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the loop before leaving: the flag makes an in-flight read's callback
                    // do nothing, and removeCallbacksAndMessages(null) discards the queued next
                    // read.
                    isRefreshing = false;
                    refreshHandler.removeCallbacksAndMessages(null);
                    startActivityForResult(createTemperatureCalibrationIntent(), TEMPERATURE_CALIBRATION);
                }
            });

            // Sets the picture from the colour cached for this device, looked up by its identifier
            // in hex.
            UiUtils.INSTANCE.setImageResource(beaconImage, UiUtils.INSTANCE.getBeaconColorResource(DeviceCache.getCache(this).getDeviceColor(configurableDevice.deviceId.toHexString())));

        } catch (Exception e){finish();}
    }

    @Override
    protected void onDestroy() {
        // Both may be null if onCreate threw early and finished, so each is checked before
        // cleanup.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
        if (deviceConnectionProvider != null) {
            deviceConnectionProvider.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled calibration or a different request code goes to the else branch, which only
        // resumes the loop.
        if(requestCode == TEMPERATURE_CALIBRATION && resultCode == RESULT_OK) {
            // NaN is the default when the extra is missing, so a reply without a value is ignored.
            final Float calibrationValue = data.getFloatExtra("value", Float.NaN);
            if(!Float.isNaN(calibrationValue)) {
                // The screen shows the entered value at once, before the device confirms the
                // write.
                setTemperature(calibrationValue);
                // For location beacons, the stored offset is computed from a raw reading taken
                // with the offset at zero; other device types get the entered value written
                // directly as the offset.
                if (configurableDevice.type == DeviceType.LOCATION_BEACON) {
                    // Reset the offset, read the raw temperature, then store the difference as the new offset
                    deviceConnection.settings.sensors.temperature.calibrationOffset().set(0f, new SettingCallback<Float>() {
                        @Override
                        public void onSuccess(Float value) {
                            deviceConnection.settings.sensors.temperature.temperature().get(new SettingCallback<Float>() {
                                @Override
                                public void onSuccess(Float value) {
                                    currentTemperature = value;
                                    // Example: the user enters 22.5 and the raw reading with a
                                    // zero offset is 20.0, so the stored offset is 2.5.
                                    final float offset = calibrationValue - currentTemperature;
                                    deviceConnection.settings.sensors.temperature.calibrationOffset().set(offset, new SettingCallback<Float>() {
                                        @Override
                                        public void onSuccess(Float value) {
                                            isRefreshing = true;
                                            updateTemperature();
                                        }

                                        // Each failing step shows the same message but still
                                        // resumes the loop, so the display keeps updating.
                                        @Override
                                        public void onFailure(DeviceConnectionException exception) {
                                            Toast.makeText(getApplicationContext(), "Unable to store temperature calibration data", Toast.LENGTH_LONG).show();
                                            isRefreshing = true;
                                            updateTemperature();
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(DeviceConnectionException exception) {
                                    Toast.makeText(getApplicationContext(), "Unable to store temperature calibration data", Toast.LENGTH_LONG).show();
                                    isRefreshing = true;
                                    updateTemperature();
                                }
                            });
                        }

                        @Override
                        public void onFailure(DeviceConnectionException exception) {
                            Toast.makeText(getApplicationContext(), "Unable to store temperature calibration data", Toast.LENGTH_LONG).show();
                            isRefreshing = true;
                            updateTemperature();
                        }
                    });
                } else {
                    deviceConnection.settings.sensors.temperature.calibrationOffset().set(calibrationValue, new SettingCallback<Float>() {
                        @Override
                        public void onSuccess(Float value) {
                            isRefreshing = true;
                            updateTemperature();
                        }

                        @Override
                        public void onFailure(DeviceConnectionException exception) {
                            // Logs the exception message at debug level before telling the user.
                            Log.d("DeviceDetails", exception.getMessage());
                            Toast.makeText(getApplicationContext(), "Unable to store temperature calibration data", Toast.LENGTH_LONG).show();
                            isRefreshing = true;
                            updateTemperature();
                        }
                    });
                }
            }
        } else {
            isRefreshing = true;
            updateTemperature();
        }
    }


    private void setupDeviceConnectionCallback() {
        deviceConnectionCallback = new DeviceConnectionCallback() {
            @Override
            public void onConnected() {
                // The first read starts here, the point where the device connection is known to be
                // open.
                isRefreshing = true;
                updateTemperature();
            }

            @Override
            public void onDisconnected() {
                Toast.makeText(TemperatureActivity.this, "Disconnected from the device.", Toast.LENGTH_LONG).show();
                // A lost link closes the screen; a failed connection does the same without a
                // message.
                finish();
            }

            @Override
            public void onConnectionFailed(DeviceConnectionException e) {
                finish();
            }
        };
    }


    /**
     * Shows the formatted value (the converter also receives null), then picks an overlay: frozen
     * below 4, hot above 39, neither from 4 to 39 inclusive. Example: 2.0 shows frozen, 40.5 shows
     * hot, 39.0 shows neither.
     */
    private void setTemperature(final Float template) {
        temperatureValue.setText(Converters.TEMPERATURE.apply(template));
        if(template == null)
            return;
        if(template < 4) {
            beaconHotOverlay.setVisibility(View.INVISIBLE);
            beaconFrozenOverlay.setVisibility(View.VISIBLE);
        } else if(template > 39) {
            beaconHotOverlay.setVisibility(View.VISIBLE);
            beaconFrozenOverlay.setVisibility(View.INVISIBLE);
        } else {
            beaconHotOverlay.setVisibility(View.GONE);
            beaconFrozenOverlay.setVisibility(View.GONE);
        }
    }


    /**
     * One step of the read loop. It reads the temperature asynchronously and, on success or
     * failure, schedules the next step, so it repeats until isRefreshing is cleared or the
     * activity is destroyed or finishing.
     */
    private void updateTemperature() {
        if(isDestroyed() || !isRefreshing)
            return;

        deviceConnection.settings.sensors.temperature.temperature().get(new SettingCallback<Float>() {
            @Override
            public void onSuccess(final Float value) {
                // The flag is checked again because it may have been cleared while the read was
                // pending, for example by the Calibrate button.
                if (!isFinishing() && isRefreshing) {
                    // Views and the refresh handler are updated on the UI thread through
                    // runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentTemperature = value;
                            setTemperature(value);
                            scheduleTemperatureRead();
                        }
                    });
                }
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
                if (!isFinishing() && isRefreshing) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failed read leaves the display unchanged and retries after the
                            // same delay.
                            scheduleTemperatureRead();
                        }
                    });
                }
            }

        });
    }

    /**
     * Posts the next read REFRESH_DELAY_MILLIS after the current one has finished, so reads never
     * overlap; removeCallbacksAndMessages(null) in the button handler and in onDestroy cancels a
     * pending post.
     */
    private void scheduleTemperatureRead() {
        refreshHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateTemperature();
            }
        }, TemperatureActivity.REFRESH_DELAY_MILLIS);
    }

    private Intent createTemperatureCalibrationIntent() {
        final Intent intent = new Intent(TemperatureActivity.this, SettingFloatActivity.ChangeTemperatureActivity.class);
        // Passes the last reading, possibly null, as the starting value; onActivityResult reads
        // the reply under the same "value" key.
        intent.putExtra("value", currentTemperature);
        return intent;
    }

}

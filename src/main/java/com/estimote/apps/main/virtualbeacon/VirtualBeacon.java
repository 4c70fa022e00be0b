/*
 * Broadcasts a non-connectable BLE advertisement built from a list of frame providers, with
 * battery voltage and ambient temperature fed into a shared TelemetryData. start() builds one
 * AdvertiseData by handing the same builder and telemetry to each provider in list order. It
 * registers the Bluetooth state and telemetry listeners once, then asks the advertiser to start;
 * the advertising flag changes only in the advertise callback. stop() halts advertising,
 * unregisters whatever listeners are registered and clears the flag. updateAdvertisment() runs
 * stop() then start(), so provider changes take effect while broadcasting.
 */
package com.estimote.apps.main.virtualbeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VirtualBeacon {

    /**
     * Told when advertising begins, and when it fails to start, when Bluetooth turns off, or when
     * stop() ends an active broadcast.
     */
    public interface StatusCallback {
        void onStart();
        void onStop();
    }

    private Context context;
    private List<BeaconDataProvider> beaconDataProviders;
    private TelemetryData telemetry;
    private AdvertiseSettings advertiseSettings;
    private AdvertiseCallback advertiseCallback;
    private BluetoothLeAdvertiser advertiser;
    private SensorEventListener tempSensorListener;
    private BroadcastReceiver bluetoothBroadcastReceiver;
    private BroadcastReceiver batteryBroadcastReceiver;
    private StatusCallback statusCallback;
    /**
     * Set true only by onStartSuccess, so it stays false between start() and the callback; stop()
     * and updateAdvertisment() both test it.
     */
    private boolean advertising;

    public VirtualBeacon(Context context) {
        this.context = context;
        beaconDataProviders = new ArrayList<>();
        telemetry = new TelemetryData();
        // This power level also decides the byte stored in telemetry.rssi through
        // getTxPowerLevel(): HIGH gives -16.
        advertiseSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(false)
                .build();
        // A single callback instance is kept so that stopAdvertising in stop() names the same
        // advertisement it started.
        advertiseCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                advertising = true;
                if (statusCallback != null) {
                    statusCallback.onStart();
                }
            }

            @Override
            public void onStartFailure(int errorCode) {
                advertising = false;
                if (statusCallback != null) {
                    statusCallback.onStop();
                }
            }
        };
    }

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Restarts at once only if already advertising; otherwise the provider waits for the next
     * start().
     */
    public void addBeaconDataProvider(BeaconDataProvider provider) {
        this.beaconDataProviders.add(provider);
        this.updateAdvertisment();
    }

    /**
     * List.remove drops only the first equal entry, so an instance added twice stays in the list
     * once.
     */
    public void removeBeaconDataProvider(BeaconDataProvider provider) {
        this.beaconDataProviders.remove(provider);
        this.updateAdvertisment();
    }

    /**
     * A missing manager, a missing adapter, or any exception from the query all count as
     * unsupported.
     */
    public static boolean isSupported(Context context) {
        BluetoothManager bluetoothManager =  (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
            return false;
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null)
            return false;

        try {
            return bluetoothAdapter.isMultipleAdvertisementSupported();
        } catch (Exception e) {
            return false;
        }
    }

    public void start() {
        BluetoothManager bluetoothManager =  (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The advertiser is fetched once and reused by later starts and by stop().
        if (this.advertiser == null)
            this.advertiser = bluetoothManager.getAdapter().getBluetoothLeAdvertiser();

        // The byte level is widened to int; IBeaconProvider and the Eddystone providers read it
        // back from here.
        telemetry.rssi = this.getTxPowerLevel();
        // Fed from the first start until stop(); each frame built carries the readings that have
        // come in by then.
        if (this.batteryBroadcastReceiver == null) {
            startTelemetry();
        }

        // A fresh builder is used each time, because a built AdvertiseData can't be edited and any
        // change means building again.
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.setIncludeDeviceName(false);
        dataBuilder.setIncludeTxPowerLevel(false);
        // Providers write into the shared builder in list order.
        for (BeaconDataProvider provider : beaconDataProviders) {
            provider.getAdvertisementData(dataBuilder, this.telemetry);
        }

        // Registered once per start/stop cycle; stop() unregisters it and nulls the field so that
        // the next start() registers it again.
        if (this.bluetoothBroadcastReceiver == null) {
            this.bluetoothBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                        if (state == BluetoothAdapter.STATE_OFF) {
                            // stop() fires onStop only when advertising was true, so the flag is
                            // read first and onStop is sent here just for the not-advertising
                            // case; the listener hears it once either way.
                            final boolean wasAdvertising = advertising;
                            stop();
                            if (!wasAdvertising && statusCallback != null) {
                                statusCallback.onStop();
                            }
                        }
                    }
                }
            };
            context.registerReceiver(this.bluetoothBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }

        // With Bluetooth off, the request is skipped and onStop is reported, but the state and
        // telemetry listeners stay registered until stop().
        if (bluetoothManager.getAdapter() != null
                && !bluetoothManager.getAdapter().isEnabled()
                && bluetoothManager.getAdapter().getState() != BluetoothAdapter.STATE_ON) {
            this.advertising = false;
            if (statusCallback != null) {
                statusCallback.onStop();
            }
            return;
        }

        // The outcome arrives later in advertiseCallback, and advertising stays false until then.
        this.advertiser.startAdvertising(this.advertiseSettings, dataBuilder.build(), this.advertiseCallback);
    }

    public boolean isBroadcasting() {
        return this.advertising;
    }

    /**
     * Maps the configured power level to the signed byte stored as telemetry.rssi; any level
     * outside the three cases gives -59.
     */
    private byte getTxPowerLevel() {
        switch (this.advertiseSettings.getTxPowerLevel()) {
            case AdvertiseSettings.ADVERTISE_TX_POWER_HIGH:
                return -16;
            case AdvertiseSettings.ADVERTISE_TX_POWER_LOW:
                return -35;
            case AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM:
                return -26;
            default:
                return -59;
        }
    }

    public void stop() {
        // Advertising is left alone if start() never succeeded, but the listeners below are still
        // released.
        if (this.advertiser != null && this.advertising) {
            BluetoothManager bluetoothManager =  (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
            if (bluetoothAdapter != null) {
                int state = bluetoothAdapter.getState();
                // stopAdvertising is sent only while the adapter is ON; in other states the flag
                // is still cleared and onStop is fired.
                if (state == BluetoothAdapter.STATE_ON) {
                    this.advertiser.stopAdvertising(advertiseCallback);
                }
            }

            this.advertising = false;
            if (statusCallback != null) {
                statusCallback.onStop();
            }
        }
        // Each field is nulled after unregistering, so a second stop() doesn't unregister again
        // and the next start() registers fresh.
        if (this.bluetoothBroadcastReceiver != null) {
            context.unregisterReceiver(this.bluetoothBroadcastReceiver);
        }
        this.bluetoothBroadcastReceiver = null;
        if (this.batteryBroadcastReceiver != null) {
            stopTelemetry();
        }
        this.batteryBroadcastReceiver = null;
    }

    /**
     * Called only from start(), and only while batteryBroadcastReceiver is null.
     */
    private void startTelemetry() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Asks for the ambient temperature sensor despite the variable name; on a device without
        // one, temperature keeps its default 0.
        Sensor mHumiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        tempSensorListener = new SensorEventListener() {
            @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}

            @Override public void onSensorChanged(SensorEvent event) {
                // Only the first value is used, which is degrees Celsius for this sensor type.
                if (event.values.length > 0) {
                    telemetry.temperature = event.values[0];
                }
            }
        };
        sensorManager.registerListener(tempSensorListener, mHumiditySensor, SensorManager.SENSOR_DELAY_NORMAL);

        batteryBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If the extra is missing, -1 is returned and stored as -0.001 V.
                int vol = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1); // in mV
                // Example: 3850 mV becomes 3.85f, which EddystoneTelemetryProvider rounds back to
                // 3850.
                telemetry.batteryVoltage = (float) vol / 1000.0f;
            }
        };
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the last battery intent as soon
        // as it registers.
        context.registerReceiver(batteryBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Must pair with startTelemetry(); unregisterReceiver throws for a receiver that isn't
     * registered, which is why stop() checks the field first.
     */
    private void stopTelemetry() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(tempSensorListener);
        context.unregisterReceiver(batteryBroadcastReceiver);
    }

    /**
     * Does nothing unless advertising; otherwise stop() then start() re-registers the listeners
     * and rebuilds the frame with current telemetry.
     */
    public void updateAdvertisment() {
        if (this.advertising) {
            this.stop();
            this.start();
        }
    }
}

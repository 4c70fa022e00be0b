/*
 * Opens a Bluetooth GATT session to one beacon by MAC address, then drives a fixed sequence before
 * it reports success: discover services, read the software version, authenticate, and finally read
 * every available characteristic into the service objects. authenticate() only starts the
 * connection; InternalCallback carries each step forward from asynchronous BlueRock callbacks and
 * ends in exactly one of the Callback outcomes or an error. The four service objects are shared
 * state: they are filled during that sequence and read later by the getters and the DeviceProperty
 * builders. Those builders look up characteristics and the software version at call time, so they
 * are meant to be used after onAuthenticated.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.protocol.characteristic.AuthService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.CloudAuthService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.characteristic.VersionService;
import com.estimote.mgmtsdk.connection.strategy.security.BeaconAuthentication;
import com.estimote.mgmtsdk.connection.strategy.security.BeaconCloudAuthentication;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconNoCloudConnection {

    /**
     * Firmware at or above this version, compared without its letter prefix, uses cloud
     * authentication; for example "A3.2.1" becomes 3.2.1 and qualifies, while "A3.1" falls back to
     * beacon authentication.
     */
    private static final ComparableVersion CLOUD_AUTH_VERSION = new ComparableVersion("3.2.0");

    /**
     * Single GATT connection shared by every property, both authenticators and InternalCallback.
     */
    public final BlueRock blueRock;

    /**
     * Each service holds the characteristics found for its GATT service and caches the values read
     * from them.
     */
    public final VersionService versionService;
    public final EstimoteService estimoteService;
    public final AuthService authService;
    public final CloudAuthService cloudAuthService;

    /**
     * Both authenticators run over the same connection; startAuthentication picks one of them per
     * session based on the firmware version.
     */
    public final BeaconAuthentication authenticator;
    public final BeaconCloudAuthentication cloudAuthenticator;

    public final Callback callback;

    /**
     * The services must exist before BlueRock and the authenticators are built, because
     * InternalCallback and both authenticators use them as soon as the connection reports back.
     */
    public BeaconNoCloudConnection(Context context, MacAddress macAddress, Callback callback) {
        this.callback = callback;

        versionService = new VersionService();
        estimoteService = new EstimoteService();
        authService = new AuthService();
        cloudAuthService = new CloudAuthService();

        // InternalCallback gets the context so that its handler can use the main looper.
        blueRock = new BlueRock(context, new BlueRockDevice(context, macAddress), new InternalCallback(context));

        authenticator = new BeaconAuthentication(blueRock, macAddress, authService, versionService);
        cloudAuthenticator = new BeaconCloudAuthentication(blueRock, macAddress, cloudAuthService);
    }

    /**
     * Starts the whole connect-authenticate-read sequence; the outcome arrives later through the
     * Callback given to the constructor, not through a return value.
     */
    public void authenticate() {
        blueRock.connect();
    }

    public void close() {
        blueRock.close();
    }

    public boolean isConnected() {
        return blueRock.isConnected();
    }

    /**
     * Returns whatever the estimote service cached from the last characteristic read, so it only
     * reflects the device after readCharacteristics has run.
     */
    public Integer getBatteryPercent() {
        return estimoteService.getBatteryPercent();
    }

    /**
     * Each accessor builds a fresh DeviceProperty bound to the shared connection, the
     * characteristic held by the service at call time, the current software version and a
     * converter; the minimum app version lets the property compare itself against the device
     * firmware.
     */
    public DeviceProperty<BroadcastingPower> broadcastingPower() {
        return DeviceProperty.<BroadcastingPower>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.POWER_CHAR))
                .converter(BeaconPropertyConverters.BROADCASTING_POWER)
                .build();
    }

    public DeviceProperty<Integer> advertisingIntervalMillis() {
        return DeviceProperty.<Integer>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.ADVERTISING_INTERVAL_CHAR))
                .converter(BeaconPropertyConverters.ADVERTISING_INTERVAL)
                .build();
    }

    /**
     * Basic power mode, smart power mode, conditional broadcasting, broadcasting scheme,
     * accelerometer enabled and secure UUID all use the service configuration characteristic and
     * differ only in their converter and minimum version.
     */
    public DeviceProperty<Boolean> basicPowerMode() {
        return DeviceProperty.<Boolean>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.BASIC_POWER_MODE)
                .build();
    }

    public DeviceProperty<Boolean> smartPowerMode() {
        return DeviceProperty.<Boolean>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.SMART_POWER_MODE)
                .build();
    }

    public DeviceProperty<ConditionalBroadcasting> conditionalBroadcasting() {
        return DeviceProperty.<ConditionalBroadcasting>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A3.0.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.CONDITIONAL_BROADCASTING)
                .build();
    }

    /**
     * The version string includes its letter prefix, for example "A3.1"; startAuthentication
     * strips that first character before comparing versions.
     */
    public String getSoftwareVersion() {
        return versionService.getSoftwareVersion();
    }

    public String getHardwareVersion() {
        return versionService.getHardwareVersion();
    }

    /**
     * Proximity and motion UUIDs share one converter but read separate characteristics.
     */
    public DeviceProperty<UUID> proximityUuid() {
        return DeviceProperty.<UUID>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.UUID_NORMAL_CHAR))
                .converter(BeaconPropertyConverters.UUID_CONVERTER)
                .build();
    }

    public DeviceProperty<UUID> motionUuid() {
        return DeviceProperty.<UUID>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.UUID_MOTION_CHAR))
                .converter(BeaconPropertyConverters.UUID_CONVERTER)
                .build();
    }

    /**
     * Major and minor share the MAJOR_MINOR converter and differ only in which characteristic they
     * address.
     */
    public DeviceProperty<Integer> minor() {
        return DeviceProperty.<Integer>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.MINOR_CHAR))
                .converter(BeaconPropertyConverters.MAJOR_MINOR)
                .build();
    }

    public DeviceProperty<Integer> major() {
        return DeviceProperty.<Integer>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.MAJOR_CHAR))
                .converter(BeaconPropertyConverters.MAJOR_MINOR)
                .build();
    }

    public DeviceProperty<BroadcastingScheme> broadcastingScheme() {
        return DeviceProperty.<BroadcastingScheme>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.BROADCASTING_SCHEME)
                .build();
    }

    public DeviceProperty<String> eddystoneNamespace() {
        return DeviceProperty.<String>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_NAMESPACE)
                .build();
    }

    public DeviceProperty<String> eddystoneInstance() {
        return DeviceProperty.<String>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_INSTANCE)
                .build();
    }

    public DeviceProperty<String> eddystoneUrl() {
        return DeviceProperty.<String>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A3.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.EDDYSTONE_URL_CHAR))
                .converter(BeaconPropertyConverters.EDDYSTONE_URL)
                .build();
    }

    /**
     * Temperature and its calibration both use the temperature characteristic and are told apart
     * only by their converters.
     */
    public DeviceProperty<Float> temperature() {
        return DeviceProperty.<Float>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.TEMP_CHAR))
                .converter(BeaconPropertyConverters.TEMPERATURE)
                .build();
    }

    public DeviceProperty<Float> temperatureCalibration() {
        return DeviceProperty.<Float>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A1.9")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.TEMP_CHAR))
                .converter(BeaconPropertyConverters.TEMPERATURE_CALIBRATION)
                .build();
    }

    public DeviceProperty<Boolean> accelerometerEnabled() {
        return DeviceProperty.<Boolean>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.ACCELEROMETER_ENABLED_CONVERTER)
                .build();
    }

    public DeviceProperty<MotionState> accelerometerState() {
        return DeviceProperty.<MotionState>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.ACCELEROMETER_STATE_CHAR))
                .converter(BeaconPropertyConverters.ACCELEROMETER_STATE_CONVERTER)
                .build();
    }

    /**
     * Reports the accelerometer counter as a Long through its own converter and characteristic.
     */
    public DeviceProperty<Long> accelerometerCounter() {
        return DeviceProperty.<Long>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.1")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.ACCELEROMETER_COUNTER_CHAR))
                .converter(BeaconPropertyConverters.ACCELEROMETER_COUNTER_CONVERTER)
                .build();
    }

    public DeviceProperty<Boolean> secureUuid() {
        return DeviceProperty.<Boolean>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.2")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.SERVICE_CONFIGURATION_CHAR))
                .converter(BeaconPropertyConverters.SECURITY_ENABLED_CONVERTER)
                .build();
    }

    /**
     * Available from "A2.2" onward, like secureUuid.
     */
    public DeviceProperty<Integer> realId() {
        return DeviceProperty.<Integer>newBuilder()
                .blueRock(blueRock)
                .minSupportedAppVersion("A2.2")
                .availableInBootloader(false)
                .currentSoftwareVersion(getSoftwareVersion())
                .characteristic(estimoteService.getCharacteristic(EstimoteUuid.REAL_ID))
                .converter(BeaconPropertyConverters.REAL_ID_CONVERTER)
                .build();
    }

    /**
     * Carries the session from connection to result; every failure on the way either triggers one
     * GATT refresh or reports an error to the outer Callback.
     */
    private class InternalCallback implements BlueRock.ConnectionCallback {

        private final Handler handler;
        /**
         * Set on the first refresh and never cleared, so one connection object refreshes at most
         * once; any later failure goes straight to the callback.
         */
        private boolean didRefresh = false;

        InternalCallback(Context context) {
            // Refreshes are posted to the main thread rather than run on the thread that delivered
            // the BlueRock callback.
            this.handler = new Handler(context.getMainLooper());
        }

        @Override
        public void onConnected(List<BluetoothGattService> services) {
            // All four services must parse the discovered services before the availability check
            // below, which reads the result of that parsing.
            versionService.processGattServices(services);
            authService.processGattServices(services);
            cloudAuthService.processGattServices(services);
            estimoteService.processGattServices(services);

            // Authentication needs the version service plus at least one of the two auth services;
            // without them the GATT cache is refreshed once before the attempt is given up.
            if (versionService.isAvailable() && (authService.isAvailable() || cloudAuthService.isAvailable())) {
                // The software version is read before anything else because it decides which
                // authentication scheme to use.
                blueRock.readCharacteristic(versionService.getSoftwareCharacteristic(), new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        versionService.update(characteristic);

                        // A version such as "3.1" (no letter prefix) or "A31" (no dot) is treated
                        // as a bad read and leads to a refresh instead of authentication.
                        if (doesSoftwareVersionLookStrange(versionService.getSoftwareVersion())) {
                            refreshCharacteristicsOnlyOnce("Software version looks scrambled", null);
                        } else {
                            startAuthentication();
                        }
                    }

                    @Override
                    public void onFailure(GattError error, int status) {
                        // A failed version read is handled like a missing service: one refresh
                        // first, then an error on the next failure.
                        refreshCharacteristicsOnlyOnce("Failed to get software version", null);
                    }
                });
            } else {
                L.v("Version service or one of auth services are not available. Refreshing characteristics");
                refreshCharacteristicsOnlyOnce("Version service or one of auth services are not available", null);
            }
        }

        private void startAuthentication() {
            // Software version is prefixed with "A" or "B", so the numeric part starts at index 1
            ComparableVersion currentVersion = new ComparableVersion(versionService.getSoftwareVersion().substring(1));

            // Bootloader firmware always uses beacon authentication; otherwise, for example,
            // "B3.2" gives 3.2, which compares at or above 3.2.0 and selects cloud authentication.
            if (!versionService.isBootloader() && currentVersion.compareTo(CLOUD_AUTH_VERSION) >= 0) {
                L.v("Using cloud authentication");
                cloudAuthenticator.start(new BeaconAuthentication.Callback() {

                    @Override
                    public void onAuthenticated() {
                        // Characteristics are read only after authentication succeeds.
                        readCharacteristics();
                    }

                    @Override
                    public void onAuthenticationFailed(EstimoteException exception) {
                        // Authentication failures also go through the single-refresh path, and the
                        // cause is attached if the error is reported.
                        refreshCharacteristicsOnlyOnce("Failed to authenticate using cloud auth", exception);
                    }
                });
            } else {
                L.v("Using beacon authentication");
                authenticator.start(new BeaconAuthentication.Callback() {

                    @Override
                    public void onAuthenticated() {
                        readCharacteristics();
                    }

                    @Override
                    public void onAuthenticationFailed(EstimoteException exception) {
                        refreshCharacteristicsOnlyOnce("Failed to authenticated using beacon auth", exception);
                    }
                });
            }
        }

        private void readCharacteristics() {
            // The read callbacks remove items from this list while the loop below is still
            // iterating over it; a copy-on-write list iterates over a snapshot, so those removals
            // cannot break the loop.
            final CopyOnWriteArrayList<BluetoothGattCharacteristic> characteristics = new CopyOnWriteArrayList<>();
            // Version characteristics are always read; Estimote characteristics are added only
            // outside the bootloader.
            characteristics.addAll(versionService.getAvailableCharacteristics());

            if (!versionService.isBootloader()) {
                characteristics.addAll(estimoteService.getAvailableCharacteristics());
            }

            // All reads are queued at once, and completion is detected by the list becoming empty,
            // not by the order in which callbacks arrive.
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                blueRock.readCharacteristic(characteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {

                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        characteristics.remove(characteristic);

                        // Both services are updated with each result, and each keeps the value if
                        // the characteristic belongs to it.
                        estimoteService.update(characteristic);
                        versionService.update(characteristic);

                        // Fires only when the last outstanding read succeeds, so callers see
                        // onAuthenticated after all cached values are in place.
                        if (characteristics.isEmpty()) {
                            L.v("Authenticated to beacon");
                            callback.onAuthenticated(blueRock);
                        }
                    }

                    @Override
                    public void onFailure(GattError error, int status) {
                        // Each failed read reports its own error with code -3, and because the
                        // failed item stays in the list the success callback is not reached
                        // afterwards.
                        callback.onAuthenticationError(new EstimoteDeviceException(-3, "Could read beacon details"));
                    }
                });
            }
        }

        // Refreshes the GATT cache once; a second failure is reported to the callback
        private void refreshCharacteristicsOnlyOnce(String message, EstimoteException exception) {
            L.v("Refreshing characteristics: " + message);

            if (didRefresh) {
                if (exception != null) {
                    callback.onAuthenticationError(new EstimoteDeviceException(-2, message, exception));
                } else {
                    callback.onAuthenticationError(new EstimoteDeviceException(-2, message));
                }
            } else {
                didRefresh = true;
                // The refresh is posted to the main-thread handler, while the error path above
                // reports on the current thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        blueRock.refresh();
                    }
                });
            }
        }

        /**
         * Connection errors skip the refresh step and report code -2 at once with the GATT
         * message.
         */
        @Override
        public void onConnectionError(GattError error, String message) {
            callback.onAuthenticationError(new EstimoteDeviceException(-2, message));
        }

        @Override
        public void onDisconnected() {
            // Disconnections are passed through unchanged.
            callback.onDisconnected();
        }
    }

    /**
     * Outcomes of one authenticate() session; onAuthenticated receives the live connection that
     * was used to read the beacon's values.
     */
    public interface Callback {

        void onAuthenticated(BlueRock blueRock);

        void onAuthenticationError(EstimoteDeviceException exception);

        void onDisconnected();
    }

    /**
     * Accepts only versions that start with "A" or "B" and contain a dot; for example "A3.2.0"
     * passes, while "C3.1" and "A32" both count as scrambled.
     */
    private boolean doesSoftwareVersionLookStrange(String version) {
        return version.indexOf('.') == -1 || (!version.startsWith("A") && !version.startsWith("B"));
    }
}

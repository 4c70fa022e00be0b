package com.estimote.mgmtsdk.connection.api;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.util.Pair;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.api.EstimoteCloud;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BeaconInfoSettings;
import com.estimote.coresdk.cloud.model.BeaconSecurity;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.feature.fu.ota.BeaconNoCloudConnection;
import com.estimote.mgmtsdk.feature.fu.ota.BeaconOta;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;
import com.estimote.mgmtsdk.feature.settings.mapping.CloudBeaconProperty;
import com.estimote.mgmtsdk.feature.settings.mapping.Property;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * <p>Interface to a beacon. Allows communication with the beacon and using cloud services. Enables
 * reading and writing properties to the beacon, also allows saving all changes to Estimote Cloud
 * at the same time.</p>
 */
@Deprecated
public class BeaconConnection {
    private final Context context;
    private final MacAddress macAddress;
    private final BeaconNoCloudConnection noCloudConnection;
    private final Set<ConnectionCallback> connectionCallbacks;
    private BeaconInfo beaconInfo;
    private boolean disableSavingBeaconSettingsToCloudAfterConnect;

    /**
     * @param context  context
     * @param beacon   point to beacon
     * @param callback optional callback, can be null
     */
    public BeaconConnection(Context context, Beacon beacon, ConnectionCallback callback) {
        this(context, beacon.getMacAddress(), callback);
    }

    /**
     * Constructs beacon connection
     *
     * @param context   context
     * @param macAddress mac of beacon
     * @param callback optional callback, can be null
     */
    public BeaconConnection(Context context, MacAddress macAddress, ConnectionCallback callback) {
        this.context = context;
        this.macAddress = macAddress;
        // Insertion order sets the order in which listeners are notified, and adding the same
        // callback twice registers it once.
        connectionCallbacks = new LinkedHashSet<>();
        addConnectionCallback(callback);
        // Created last, so the callback set already exists when the connection's callbacks refer
        // to it.
        noCloudConnection = createNoCloudConnection(context, macAddress);
    }

    /**
     * Useful when {@link BeaconConnection#BeaconConnection(android.content.Context,
     * com.estimote.coresdk.recognition.utils.MacAddress,
     * BeaconConnection.ConnectionCallback)} is provided with null as callback and you need to add
     * it to multiple recipients.
     *
     * @param callback callback
     */
    public void addConnectionCallback(ConnectionCallback callback) {
        // A null callback is ignored, so passing null to the constructor registers nothing.
        if (callback != null) {
            connectionCallbacks.add(callback);
        }
    }

    /**
     * Useful when {@link BeaconConnection#BeaconConnection(android.content.Context, com.estimote.coresdk.recognition.utils.MacAddress,
     * BeaconConnection.ConnectionCallback)} is provided with null as callback and your recipient live cycle does not allow you to receive
     * callbacks any more.
     *
     * @param callback callback
     */
    public void removeConnectionCallback(ConnectionCallback callback) {
        connectionCallbacks.remove(callback);
    }

    /**
     * Clears all previously registered callbacks.
     */
    public void clearCallbacks() {
        connectionCallbacks.clear();
    }

    /**
     * Constructs beacon connection
     *
     * @param context    context
     * @param macAddress mac of beacon
     */
    public BeaconConnection(Context context, MacAddress macAddress) {
        // Same as the other constructor but with no initial callback. Use addConnectionCallback()
        // to register listeners.
        this.context = context;
        this.macAddress = macAddress;
        connectionCallbacks = new LinkedHashSet<>();
        noCloudConnection = createNoCloudConnection(context, macAddress);
    }

    /**
     * Checks if this user has privileges for that beacon.
     */
    public void authenticate() {
        L.d("Verifying ownership of beacon");
        // The Cloud lookup must succeed before the BLE authentication starts. Property writes that
        // touch the iBeacon identifiers need the cached beaconInfo set here.
        EstimoteCloud.getInstance().fetchBeaconDetails(macAddress, new CloudCallback<BeaconInfo>() {
            @Override
            public void success(BeaconInfo cloudBeaconInfo) {
                // Cached before callbacks run and before BLE authentication, so decorate() in
                // proximityUuid(), major() and minor() can read it.
                beaconInfo = cloudBeaconInfo;
                for (ConnectionCallback callback : connectionCallbacks) {
                    callback.onAuthorized(cloudBeaconInfo);
                }
                noCloudConnection.authenticate();
            }

            @Override
            public void failure(EstimoteCloudException e) {
                // A 404 from Cloud is reported as -1 without a cause. Every other Cloud error
                // becomes -3 and carries the Cloud exception.
                if (e.errorCode != 404) {
                    for (ConnectionCallback callback : connectionCallbacks) {
                        callback.onAuthenticationError(new EstimoteDeviceException(-3, e));
                    }
                } else {
                    for (ConnectionCallback callback : connectionCallbacks) {
                        callback.onAuthenticationError(new EstimoteDeviceException(-1));
                    }
                }
            }
        });
    }

    /**
     * Closes connection to beacon. Can be executed only if connection was previously established.
     */
    public void close() {
        noCloudConnection.close();
    }

    public boolean isConnected() {
        return noCloudConnection.isConnected();
    }

    public MacAddress getMacAddress() {
        return macAddress;
    }

    /**
     * @return Battery capacity in percent.
     */
    public Integer getBatteryPercent() {
        return noCloudConnection.getBatteryPercent();
    }

    public String getSoftwareVersion() {
        return noCloudConnection.getSoftwareVersion();
    }

    public String getHardwareVersion() {
        return noCloudConnection.getHardwareVersion();
    }

    /**
     * Allows reading and writing power of broadcasting.
     *
     * @return Property
     */
    public Property<BroadcastingPower> broadcastingPower() {
        return new CloudBeaconProperty<BroadcastingPower>(noCloudConnection.broadcastingPower()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, BroadcastingPower value) {
                settingsBuilder.setBroadcastingPower(value);
            }
        };
    }

    /**
     * Advertising interval time in ms.
     *
     * @return Property
     */
    public Property<Integer> advertisingIntervalMillis() {
        return new CloudBeaconProperty<Integer>(noCloudConnection.advertisingIntervalMillis()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Integer value) {
                settingsBuilder.setAdvertisingIntervalMillis(value);

            }
        };
    }

    /**
     * Official iBeacon.
     *
     * @return Property
     */
    public Property<UUID> proximityUuid() {
        return new CloudBeaconProperty<UUID>(noCloudConnection.proximityUuid()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, UUID value) {
                infoBuilder.setUuid(value);
                // Cloud receives UUID, major and minor together. Any of them not set in this same
                // edit is copied from beaconInfo, which must already have been filled by
                // authenticate(). For example, changing only the UUID sends the new UUID with the
                // cached major and minor.
                if (infoBuilder.major == null) {
                    infoBuilder.setMajor(beaconInfo.major);
                }
                if (infoBuilder.minor == null) {
                    infoBuilder.setMinor(beaconInfo.minor);
                }
            }
        };
    }

    /**
     * Official iBeacon.
     *
     * @return Property
     */
    public Property<Integer> major() {
        return new CloudBeaconProperty<Integer>(noCloudConnection.major()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Integer value) {
                infoBuilder.setMajor(value);
                // As in proximityUuid(), the missing parts of the identifier triple come from the
                // cached Cloud info.
                if (infoBuilder.uuid == null) {
                    infoBuilder.setUuid(beaconInfo.uuid);
                }
                if (infoBuilder.minor == null) {
                    infoBuilder.setMinor(beaconInfo.minor);
                }
            }
        };
    }

    /**
     * Official iBeacon.
     *
     * @return Property
     */
    public Property<Integer> minor() {
        return new CloudBeaconProperty<Integer>(noCloudConnection.minor()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Integer value) {
                infoBuilder.setMinor(value);
                // As in proximityUuid(), the missing parts of the identifier triple come from the
                // cached Cloud info.
                if (infoBuilder.uuid == null) {
                    infoBuilder.setUuid(beaconInfo.uuid);
                }
                if (infoBuilder.major == null) {
                    infoBuilder.setMajor(beaconInfo.major);
                }
            }
        };
    }

    /**
     * If set to true then beacon will go to one of the power saving modes.
     *
     * @return Property
     */
    public Property<Boolean> basicPowerMode() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.basicPowerMode()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean value) {
                settingsBuilder.setBasicPowerMode(value);
            }
        };
    }

    /**
     * Smart power level.
     *
     * @return Property
     */
    public Property<Boolean> smartPowerMode() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.smartPowerMode()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean smartPowerMode) {
                settingsBuilder.setSmartPowerMode(smartPowerMode);
            }
        };
    }

    public Property<ConditionalBroadcasting> conditionalBroadcasting() {
        return new CloudBeaconProperty<ConditionalBroadcasting>(noCloudConnection.conditionalBroadcasting()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, ConditionalBroadcasting value) {
                settingsBuilder.setConditionalBroadcasting(value);
            }
        };
    }

    /**
     * Returns the temperature of the temperature sensor in beacon. This property does not require cloud connection.
     * Temperature is always read async; a temperature read is triggered on the beacon before reading the value.
     * @return Property
     */
    public Property<Float> temperature() {
        return new CloudBeaconProperty<Float>(noCloudConnection.temperature()) {
            @Override
            public void getAsync(final Callback<Float> callback) {
                // Reading temperature needs a live connection and firmware support. The trigger
                // characteristic is written first so the beacon measures before the value is read.
                // A failed trigger write is reported as a read failure.
                if (isConnected() && noCloudConnection.temperature().isAvailable()) {
                    BluetoothGattCharacteristic triggerCharacteristic
                            = noCloudConnection.estimoteService.getTemperatureReadTriggerCharacteristic();
                    noCloudConnection.blueRock.writeCharacteristic(triggerCharacteristic,
                            new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
                                @Override
                                public void onSuccess(BluetoothGattCharacteristic result) {
                                    noCloudConnection.temperature().getAsync(callback);
                                }

                                @Override
                                public void onFailure(GattError error, int status) {
                                    callback.onFailure();
                                }
                            });
                } else {
                    callback.onFailure();
                }
            }

            // Temperature is never sent to Cloud. Including it in edit() only writes the beacon.
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Float value) {
                //do nothing
            }
        };
    }

    /**
     * Temperature calibration value stored in beacon's memory. This property does not require cloud connection.
     * @return Property
     */
    public Property<Float> temperatureCalibration() {
        // Nothing is sent to Cloud for this property. Writes go only to the beacon.
        return new CloudBeaconProperty<Float>(noCloudConnection.temperatureCalibration()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Float value) {
                //do nothing
            }
        };
    }

    /**
     * If true then motion detection property and motion state are enabled.
     *
     * @return Property
     */
    public Property<Boolean> motionDetectionEnabled() {
        // Nothing is sent to Cloud for this property. Writes go only to the beacon.
        return new CloudBeaconProperty<Boolean>(noCloudConnection.accelerometerEnabled()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean value) {
                //do nothing
            }
        };
    }

    /**
     * Beacon motion state detected by accelerometer.
     *
     * @return Property
     */
    public Property<MotionState> motionState() {
        return new CloudBeaconProperty<MotionState>(noCloudConnection.accelerometerState()) {
            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, MotionState value) {
                //do nothing
            }
        };
    }

    /**
     * Enables or disables secure UUID. Security is changed in Cloud first; when enabling, the real ID
     * returned by Cloud is written to the beacon before secure UUID is switched on.
     *
     * @return Property
     */
    public Property<Boolean> secureUUID() {
        return new CloudBeaconProperty<Boolean>(noCloudConnection.secureUuid()) {
            @Override
            public void set(final Boolean newValue, final WriteCallback callback) {
                // When the new value equals the current one, this returns at once. Neither Cloud
                // nor the beacon is contacted, and the callback is not called.
                if (newValue == get()) return;

                // actually waiting for callbacks from both Cloud and BLE write
                getInternalEstimoteCloud().setBeaconSecurity(beaconInfo.macAddress, newValue, new CloudCallback<BeaconSecurity>() {
                    @Override
                    public void success(BeaconSecurity result) {
                        // if enabling security, must set real ID from Cloud before
                        if (newValue) {
                            // Secure UUID is switched on only when Cloud returns a real ID that is
                            // neither null nor zero. Otherwise the Cloud change is rolled back and
                            // the error is reported as -3.
                            if (result.realId != null && result.realId != 0) {
                                // Order matters here: the real ID is written to the beacon first,
                                // and only then is secure UUID enabled. Both writes are wrapped so
                                // that a failure at either step sets Cloud security back to false
                                // before the caller's onError runs.
                                noCloudConnection.realId().set(result.realId, wrapSecureUUIDRollback(new WriteCallback() {
                                    @Override
                                    public void onSuccess() {
                                        noCloudConnection.secureUuid().set(newValue, wrapSecureUUIDRollback(callback));
                                    }

                                    @Override
                                    public void onError(EstimoteDeviceException exception) {
                                        // The wrapper around this callback has already started the
                                        // Cloud rollback by the time this forwards the error.
                                        callback.onError(exception);
                                    }
                                }));
                            } else {
                                wrapSecureUUIDRollback(callback).onError(new EstimoteDeviceException(
                                        -3, "Missing real ID from Cloud"));
                            }
                        } else {
                            // Disabling writes straight to the beacon with the caller's callback.
                            // No rollback is attached on this path.
                            noCloudConnection.secureUuid().set(newValue, callback);
                        }
                    }

                    @Override
                    public void failure(EstimoteCloudException cloudError) {
                        callback.onError(new EstimoteDeviceException(-3, cloudError.getMessage()));
                    }
                });
            }

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, Boolean value) {
                // Only Cloud's secure flag is set here. The beacon side is handled by set().
                settingsBuilder.secure = value;
            }
        };
    }

    /**
     * Wraps a write callback so that any error first sets Cloud security back to false. The
     * original error is then passed on whether or not the rollback succeeds. Success passes
     * through unchanged.
     */
    private WriteCallback wrapSecureUUIDRollback(final WriteCallback callback) {
        return new WriteCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(final EstimoteDeviceException exception) {
                // This always writes false, because it is only used on the enabling path, where
                // false is the earlier Cloud state.
                getInternalEstimoteCloud().setBeaconSecurity(beaconInfo.macAddress, false, new CloudCallback<BeaconSecurity>() {
                    @Override
                    public void success(BeaconSecurity result) {
                        // feature rollback, ignoring callback
                        callback.onError(exception);
                    }

                    @Override
                    public void failure(EstimoteCloudException cloudError) {
                        // pass original error in case of cloud failure
                        callback.onError(exception);
                    }
                });
            }
        };
    }

    /**
     * Changes user-friendly location name in cloud.
     *
     * @param newLocationName new location name to be set
     * @param writeCallback   callback
     */
    public void writeLocationName(final String newLocationName, final WriteCallback writeCallback) {
        // A live beacon connection is required even though only Cloud is changed. Without one, the
        // error is -3 and no Cloud call is made.
        if (!isConnected()) {
            writeCallback.onError(new EstimoteDeviceException(-3,
                    "Not connected to beacon. Discarding changing location."));
            return;
        }

        getInternalEstimoteCloud().updateBeacon(
                macAddress,
                new BeaconInfo.Builder().setName(newLocationName).build(),
                new CloudCallback<BeaconInfo>() {
                    @Override
                    public void success(BeaconInfo result) {
                        // On success the cached Cloud info is replaced with Cloud's reply.
                        beaconInfo = result;
                        writeCallback.onSuccess();
                    }

                    @Override
                    public void failure(EstimoteCloudException e) {
                        L.e("Cloud status", e);
                        writeCallback.onError(new EstimoteDeviceException(-3, e));
                    }
                });
    }

    /**
     * Downloads {@link com.estimote.coresdk.cloud.model.Firmware} model from cloud and checks if beacon needs update.
     *
     * <p>Useful to show notification in application when firmware update is avalible but
     * has option to not execute OTA now or at the moment because of required connectivity.</p>
     *
     * @param callback callback
     */
    public void checkFirmwareUpdate(final CheckFirmwareCallback callback) {
        // Without a connection, no Cloud request is made, because the comparison needs the
        // beacon's hardware and software versions.
        if (!noCloudConnection.isConnected()) {
            callback.onError(new EstimoteDeviceException(-3,
                    "Not connected to beacon. Could not check firmware status."));
            return;
        }

        InternalEstimoteCloud.getInstance().getFirmwareV1(macAddress, new CloudCallback<List<Firmware>>() {
            @Override
            public void success(List<Firmware> firmwareList) {

                Firmware firmware = findLatestFirmware(firmwareList);
                if (firmware == null) {
                    callback.onError(new EstimoteException("Could not find firmware for your beacon"));
                    return;
                }

                // The first character of both version strings is dropped before comparing. For
                // example, "x1.2.3" is compared as "1.2.3". Both strings must be at least one
                // character long, or substring throws.
                ComparableVersion newFirmwareVersion = new ComparableVersion(firmware.software.substring(1));
                ComparableVersion currentFirmwareVersion = new ComparableVersion(getSoftwareVersion().substring(1));

                int versionComparison = newFirmwareVersion.compareTo(currentFirmwareVersion);
                // An equal version, or a Cloud version older than the beacon's, counts as up to
                // date. Only a strictly newer Cloud version reports that an update is needed.
                if (versionComparison <= 0) {
                    callback.onBeaconUpToDate(firmware);
                } else {
                    callback.onBeaconNeedsUpdate(firmware);
                }
            }

            @Override
            public void failure(EstimoteCloudException e) {
                callback.onError(new EstimoteException("Could not check firmware status"));
            }
        });
    }

    /**
     * Broadcasting scheme of the beacon.
     *
     * @return Property
     */
    public Property<BroadcastingScheme> broadcastingScheme() {
        return new CloudBeaconProperty<BroadcastingScheme>(noCloudConnection.broadcastingScheme()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder,
                                         BroadcastingScheme value) {
                settingsBuilder.setBroadcastingScheme(value);
            }
        };
    }

    /**
     * Eddystone namespaces are ten byte namespace IDs, when combined with an instance ID,
     * can be used to quickly allow the Eddystone beacons to scan for certain hexadecimal values.
     *
     * @return Property
     */
    public Property<String> eddystoneNamespace() {
        return new CloudBeaconProperty<String>(noCloudConnection.eddystoneNamespace()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, String value) {
                settingsBuilder.setEddystoneNamespace(value);
            }
        };
    }

    /**
     * Eddystone instance
     * values are used exactly like
     * the namespace values, and can
     * simplify scanning for those
     * values
     *
     * @return Property
     */
    public Property<String> eddystoneInstance() {
        return new CloudBeaconProperty<String>(noCloudConnection.eddystoneInstance()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, String value) {
                settingsBuilder.setEddystoneInstance(value);
            }
        };
    }

    /**
     * eddystoneUrl property allows you
     * to read and write the Eddystone
     * URL.
     *
     * @return Property
     */
    public Property<String> eddystoneUrl() {
        return new CloudBeaconProperty<String>(noCloudConnection.eddystoneUrl()) {

            @Override
            public void decorate(BeaconInfo.Builder infoBuilder, BeaconInfoSettings.Builder settingsBuilder, String value) {
                settingsBuilder.setEddystoneUrl(value);
            }
        };
    }

    /**
     * <p>Closes the connection to the beacon and performs a firmware update over the air.</p>
     * <p>Authentication is started again after the update finishes or fails.</p>
     *
     * @param callback callback
     */
    public void updateBeacon(final BeaconOta.Callback callback) {
        // The BLE link is closed before the OTA update starts. After the caller is told of success
        // or failure, authenticate() runs again to reload Cloud info and reconnect.
        close();
        new BeaconOta(context, macAddress, new BeaconOta.Callback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
                authenticate();
            }

            @Override
            public void onProgress(float progress, String stage) {
                callback.onProgress(progress, stage);
            }

            @Override
            public void onFailure(EstimoteException exception) {
                callback.onFailure(exception);
                authenticate();
            }
        }).start();
    }

    /**
     * Returns the first entry whose hardware equals the beacon's hardware version, so the order of
     * the list decides which firmware is picked. Returns null for an empty list or when nothing
     * matches.
     */
    private Firmware findLatestFirmware(List<Firmware> firmwareList) {
        for (Firmware firmware : firmwareList) {
            if (firmware.hardware.equals(getHardwareVersion())) {
                return firmware;
            }
        }
        return null;
    }

    /**
     * Overridable factory. The callbacks it installs forward BLE events to every registered
     * ConnectionCallback.
     */
    protected BeaconNoCloudConnection createNoCloudConnection(Context context, MacAddress macAddress) {
        return new BeaconNoCloudConnection(context, macAddress,
                new BeaconNoCloudConnection.Callback() {
                    @Override
                    public void onAuthenticated(BlueRock blueRock) {

                        final BeaconInfo beaconInfo = beaconInfoFromCharacteristics();
                        // By default, values read from the beacon are pushed to Cloud, and
                        // onConnected receives Cloud's reply. If that Cloud update fails, the
                        // failure is reported as an authentication error (-3), even though the BLE
                        // link is up.
                        if (!BeaconConnection.this.disableSavingBeaconSettingsToCloudAfterConnect) {
                            getInternalEstimoteCloud().updateBeacon(
                                    macAddress,
                                    beaconInfo,
                                    new CloudCallback<BeaconInfo>() {
                                        @Override
                                        public void success(BeaconInfo result) {
                                            for (ConnectionCallback callback : connectionCallbacks) {
                                                callback.onConnected(result);
                                            }
                                        }

                                        @Override
                                        public void failure(EstimoteCloudException cloudError) {
                                            L.e("Cloud status", cloudError);
                                            for (ConnectionCallback callback : connectionCallbacks) {
                                                callback.onAuthenticationError(new EstimoteDeviceException
                                                        (-3, cloudError));
                                            }
                                        }
                                    });
                        } else {
                            // With Cloud saving disabled, listeners get the locally built info,
                            // which holds only settings read from the beacon.
                            for (ConnectionCallback callback : connectionCallbacks) {
                                callback.onConnected(beaconInfo);
                            }
                        }
                    }

                    @Override
                    public void onAuthenticationError(EstimoteDeviceException e) {
                        for (ConnectionCallback callback : connectionCallbacks) {
                            // BLE authentication errors are wrapped as -2 so they can be told
                            // apart from Cloud errors (-3).
                            callback.onAuthenticationError(
                                    new EstimoteDeviceException(-2, e));
                        }
                    }

                    @Override
                    public void onDisconnected() {
                        for (ConnectionCallback callback : connectionCallbacks) {
                            callback.onDisconnected();
                        }
                    }
                });
    }

    /**
     * Overridable so another Cloud client can be supplied for setting writes.
     */
    protected InternalEstimoteCloud getInternalEstimoteCloud() {
        return InternalEstimoteCloud.getInstance();
    }

    private BeaconInfo beaconInfoFromCharacteristics() {
        final BeaconInfoSettings.Builder settings = new BeaconInfoSettings.Builder()
                .setHardware(getHardwareVersion())
                .setFirmware(getSoftwareVersion());
        final BeaconInfo.Builder builder = new BeaconInfo.Builder();

        // Only properties the firmware exposes are read, so the info sent to Cloud omits
        // unsupported settings rather than failing.
        if (advertisingIntervalMillis().isAvailable()) {
            settings.setAdvertisingIntervalMillis(advertisingIntervalMillis().get());
        }
        if (broadcastingPower().isAvailable()) {
            settings.setBroadcastingPower(broadcastingPower().get());
        }
        // Battery level can be null, and in that case it is left out.
        if (getBatteryPercent() != null) {
            settings.setBatteryLevel(getBatteryPercent());
        }
        // Power modes default to false when the firmware does not expose them.
        settings.setBasicPowerMode(basicPowerMode().isAvailable() && basicPowerMode().get());
        settings.setSmartPowerMode(smartPowerMode().isAvailable() && smartPowerMode().get());
        // Eddystone fields and the scheme are read only when broadcasting power is available,
        // and each only when the firmware exposes it. Otherwise the scheme is reported as
        // ESTIMOTE_DEFAULT and the Eddystone fields stay unset.
        if (broadcastingPower().isAvailable()) {
            settings.setBroadcastingScheme(broadcastingScheme().isAvailable()
                    ? broadcastingScheme().get() : BroadcastingScheme.ESTIMOTE_DEFAULT);
            if (eddystoneInstance().isAvailable()) {
                settings.setEddystoneInstance(eddystoneInstance().get());
            }
            if (eddystoneNamespace().isAvailable()) {
                settings.setEddystoneNamespace(eddystoneNamespace().get());
            }
            if (eddystoneUrl().isAvailable()) {
                settings.setEddystoneUrl(eddystoneUrl().get());
            }
        } else {
            settings.setBroadcastingScheme(BroadcastingScheme.ESTIMOTE_DEFAULT);
        }
        return builder.setSettings(settings.build()).build();
    }

    /**
     * Set {@code Property.Callback} for this property, which receives event only in time when beacon detects motion.
     * Although it's {@code Listener}, this used {@code Callback} to have additional if property used in listener way wasn't available.
     * @param callback used to callback beacon's motion and receive state to lambda body
     */
    public void setMotionListener(Property.Callback<MotionState> callback) {
        // The condition groups as (connected and available) or null callback. A null callback
        // always reaches setIndicationListener, which is how the listener is removed. So in the
        // else branch the callback is non-null and onFailure can be called.
        if (isConnected() && noCloudConnection.accelerometerState().isAvailable() || callback == null) {
            noCloudConnection.accelerometerState().setIndicationListener(callback);
        } else {
            L.w("Callback was not registered because connection is closed or property is not available for this firmware.");
            callback.onFailure();
        }
    }

    public PropertyChanger edit() {
        return new PropertyChanger();
    }

    /**
     * Collects property/value pairs and sends them in one Cloud update, followed by one beacon
     * write per pair. The same property added twice is kept twice and written twice.
     */
    public class PropertyChanger {
        private List<Pair<CloudBeaconProperty<Object>, Object>> properties = new ArrayList<>();

        public <K> PropertyChanger set(Property<K> property, K value) {
            // Only properties created by this class are accepted, because commit() needs their
            // decorate() to build the Cloud update.
            Preconditions.checkArgument(property instanceof CloudBeaconProperty,
                    "Property isn't BeaconConnection's property");
            CloudBeaconProperty<K> castedProperty = (CloudBeaconProperty<K>) property;
            properties.add(Pair.create((CloudBeaconProperty<Object>) castedProperty, (Object) value));
            return this;
        }

        public void commit(final WriteCallback writeCallback) {
            BeaconInfo.Builder  infoBuilder = new BeaconInfo.Builder();
            BeaconInfoSettings.Builder settingsBuilder =  new BeaconInfoSettings.Builder();
            for (Pair<CloudBeaconProperty<Object>, Object> property : properties) {
                // Every value is validated before anything is sent. The first invalid value aborts
                // with -4 and its expected format, and nothing reaches Cloud or the beacon.
                if (property.first.isValid(property.second)) {
                    property.first.decorate(infoBuilder, settingsBuilder, property.second);
                } else {
                    writeCallback.onError(new EstimoteDeviceException(-4, property.first.getExpectedFormat()));
                    return;
                }
            }
            // Cloud is updated first. Beacon writes start only after Cloud succeeds, and a later
            // beacon failure does not undo the Cloud change.
            getInternalEstimoteCloud().updateBeacon(
                    macAddress,
                    infoBuilder.setSettings(settingsBuilder.build()).build(),
                    new CloudCallback<BeaconInfo>() {
                        @Override
                        public void success(BeaconInfo result) {
                            // The cache is refreshed before the beacon writes start, so later
                            // identifier edits fill gaps from the values just saved.
                            beaconInfo = result;
                            WriteCallback myWB = new WriteCallback() {
                                // Counts down once per queued write, and success is reported only
                                // when every write has succeeded. For example, with three
                                // properties, onSuccess fires after the third success. A failed
                                // write never decrements, so success cannot follow an error.
                                int counter = properties.size();
                                boolean didSendError = false;

                                @Override
                                public void onSuccess() {
                                    counter--;
                                    if (counter == 0) writeCallback.onSuccess();
                                }

                                @Override
                                public void onError(EstimoteDeviceException exception) {
                                    // Only the first beacon error is forwarded. Further errors
                                    // from the remaining writes are dropped.
                                    if (!didSendError) {
                                        didSendError = true;
                                        writeCallback.onError(exception);
                                    }
                                }
                            };
                            for (Pair<CloudBeaconProperty<Object>, Object> property : properties) {
                                property.first.set(property.second, myWB);
                            }
                        }

                        @Override
                        public void failure(EstimoteCloudException e) {
                            // A Cloud failure stops the commit before any beacon write, and it is
                            // reported as -3.
                            writeCallback.onError(new EstimoteDeviceException(-3, e));
                        }
                    });
        }
    }

    /**
     * Callback for authentication and connection events.
     */
    public interface ConnectionCallback {
        /**
         * Called when you don't have permissions to perform this action.
         * Authentication can fail because of problems with network or you don't
         * have permissions to perform this action.
         * Check logs to get more details.
         */
        void onAuthenticationError(EstimoteDeviceException exception);

        /**
         * Called when authentication succeeded.
         * You can start performing actions with beacon.
         */
        void onAuthorized(BeaconInfo beaconInfo);

        /**
         * Called when all properties has been loaded
         * and connection to beacon has been successfully established.
         */
        void onConnected(BeaconInfo beaconInfo);

        /**
         * Called when connection with beacon has been closed.
         * It can happen unexpectedly or be made from interface.
         * This method will be called after closing connection call {@link #close()}
         */
        void onDisconnected();
    }

    /**
     * Callback after invoking {@link #checkFirmwareUpdate(CheckFirmwareCallback)}
     */
    public interface CheckFirmwareCallback {

        /**
         * Current firmware on the beacon is older than one downloaded from cloud.
         * <p>Following fields can be achieved from firmware:</p>
         * <ul>
         *      <li>{@link Firmware#hardware}</li>
         *       <li>{@link Firmware#software}</li>
         * </ul>
         * @param firmware downloaded firmware
         */
        void onBeaconNeedsUpdate(Firmware firmware);

        /**
         * Current firmware is the same as or newer than the one downloaded from cloud.
         * <p>Following fields can be achieved from firmware:</p>
         * <ul>
         *      <li>{@link Firmware#hardware}</li>
         *       <li>{@link Firmware#software}</li>
         * </ul>
         * @param firmware downloaded firmware
         */
        void onBeaconUpToDate(Firmware firmware);

        /**
         * Update check failed because of network client error or connection to beacon has been broken.
         * @param exception exception which explains reason.
         */
        void onError(EstimoteException exception);
    }

    /**
     * Callback for write property.
     */
    public interface WriteCallback {
        /**
         * Property is saved in beacons memory and updated in the cloud.
         */
        void onSuccess();

        /**
         * Write to beacon memory or saving in cloud
         * was unsuccessful because of connection error.
         */
        void onError(EstimoteDeviceException exception);
    }
}

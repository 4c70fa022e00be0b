/*
 * Drives the settings screen of one device by tying a DeviceConnection, a cloud lookup and a
 * DeviceDetailsManager together, and reports each change to an OnSettingsStateListener. The
 * constructor builds two callbacks first. It then asks the manager for a CONNECTING list and, for
 * proximity beacons, nearables and location beacons, either fetches cloud settings before
 * connecting or publishes DISCONNECTED at once. When a connection opens without cloud data,
 * updateCloudData fetches it, and only its success moves the state to CONNECTED. connectionState
 * and cloudDataStoraged are shared by the public methods and by the asynchronous cloud and
 * connection callbacks, which overwrite them as results arrive. Write methods take the new value
 * from the "value" extra of an Intent and hand it to the manager, whose results flow back through
 * the same settings listener.
 */
package com.estimote.apps.main.details;

import android.content.Context;
import android.content.Intent;

import com.estimote.apps.main.EstimoteAppLogger;
import com.estimote.apps.main.utils.EstimoteNfcHelper;
import com.estimote.apps.main.utils.PacketDetector;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.PacketType;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;

import java.util.List;

public class NewDeviceDetailsInteractor {
    /**
     * Starts false whatever the constructor argument of the same name says, and becomes true only
     * inside a successful cloud callback. onConnected reads it to decide whether a cloud fetch is
     * still needed before reporting CONNECTED.
     */
    private boolean cloudDataStoraged;
    /**
     * Is passed to KeepaliveManager as is. connectToDevice, disconnectFromDevice and
     * triggerDeviceReconnecting skip connecting or closing when it is null.
     */
    private final DeviceConnection deviceConnection;
    /**
     * Holds the list of DeviceDetail items. Every state change is published by calling its
     * provideSettings with onSettingsProvidedListener, so it must exist before any such call.
     */
    private DeviceDetailsManager deviceDetailsManager;
    private ConfigurableDevice configurableDevice;
    /**
     * The one listener handed to every manager call. It logs, forwards to onSettingsStateListener,
     * and turns authorization or ownership errors into a re-published list.
     */
    private DeviceDetailsManager.OnSettingsProvidedListener onSettingsProvidedListener;
    /**
     * Passed to every deviceConnection.connect call, so attempts started by connectToDevice and by
     * triggerDeviceReconnecting report to the same handlers.
     */
    private DeviceConnectionCallback deviceConnectionCallback;
    private final OnSettingsStateListener onSettingsStateListener;
    /**
     * Starts DISCONNECTED and is set to CONNECTING by setupDeviceDetailsManager before the
     * constructor returns. Connect attempts and the cloud and connection callbacks then rewrite
     * it. It is what stops triggerDeviceReconnecting from starting a second attempt.
     */
    private ConnectionState connectionState;
    /**
     * Started only after nearable cloud data arrives, and stopped in disconnectFromDevice before
     * the link closes.
     */
    private KeepaliveManager keepaliveManager;

    /**
     * Receives what the settings listener forwards: whole lists, single items, and errors whose
     * message is not recognized as a 401 or a missing device.
     */
    public interface OnSettingsStateListener {
        void onSettingsListUpdated(List<DeviceDetail> deviceDetailsList);

        void onSettingUpdated(DeviceDetail deviceDetail);

        void onSettingOperationError(DeviceDetail deviceDetail, String errorMessage);
    }

    /**
     * Order matters here. Both callbacks must exist before setupDeviceDetailsManager runs, because
     * it publishes settings through onSettingsProvidedListener straight away. Its cloud callbacks
     * may also call connectToDevice, which passes deviceConnectionCallback to connect.
     */
    public NewDeviceDetailsInteractor(DeviceConnection deviceConnection, ConfigurableDevice configurableDevice,
                                      OnSettingsStateListener onSettingsStateListener, boolean cloudDataStoraged,
                                      Context context) {
        this.deviceConnection = deviceConnection;
        this.configurableDevice = configurableDevice;
        this.onSettingsStateListener = onSettingsStateListener;
        this.connectionState = ConnectionState.DISCONNECTED;
        this.keepaliveManager = new KeepaliveManager(deviceConnection);
        setupOnSettingsProvidedListener();
        setupDeviceConnectionCallback();
        setupDeviceDetailsManager(deviceConnection, configurableDevice, cloudDataStoraged, context);
    }

    /**
     * Creates implementation of {@link com.estimote.apps.main.details.DeviceDetailsManager.OnSettingsProvidedListener}
     * in order to detect and process settings state changes received from {@link DeviceDetailsManager}.
     */
    private void setupOnSettingsProvidedListener() {
        onSettingsProvidedListener = new DeviceDetailsManager.OnSettingsProvidedListener() {
            @Override
            public void onSettingListProvided(List<DeviceDetail> deviceDetailsList) {
                EstimoteAppLogger.v("NewDeviceDetailsInteractor: " + deviceDetailsList.size() + " settings provided.");
                onSettingsStateListener.onSettingsListUpdated(deviceDetailsList);
            }

            @Override
            public void onSettingProvided(DeviceDetail deviceDetail) {
                EstimoteAppLogger.v("NewDeviceDetailsInteractor: Setting provided: " + deviceDetail.toString());
                onSettingsStateListener.onSettingUpdated(deviceDetail);
            }

            @Override
            public void onSettingErrorProvided(DeviceDetail deviceDetail, String errorMessage) {
                EstimoteAppLogger.e("NewDeviceDetailsInteractor: on Setting Error Provided: "
                        + deviceDetail.toString() + ", message: " + errorMessage);
                // matches needs the whole message to fit, so the leading and trailing .* make this
                // a substring test: "HTTP 401 Unauthorized (token)" maps to NOT_LOGGED_IN. Because
                // . does not match line breaks by default, a message spanning lines falls through
                // to the plain error path.
                if (errorMessage != null && errorMessage.matches(".*401 Unauthorized.*")) {
                    // A recognized error re-publishes the whole list as DISCONNECTED with a state
                    // that explains why, instead of reporting only the single failed item.
                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED,
                            ItemState.NOT_LOGGED_IN, onSettingsProvidedListener, false);
                } else if (errorMessage != null && errorMessage.matches(".*Device Not Found.*")) {
                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED,
                            ItemState.NOT_OWNER, onSettingsProvidedListener, false);
                } else {
                    // Any other message, including null, reaches the outer listener unchanged
                    // together with the failed item.
                    onSettingsStateListener.onSettingOperationError(deviceDetail, errorMessage);
                }
            }
        };
    }

    /**
     * Creates and configure {@link DeviceDetailsManager} dedicated to {@link DeviceType}
     * of the connected device.
     *
     * @param deviceConnection   connection with device that allows to write data from/to it.
     * @param configurableDevice device that identities passed {@link DeviceConnection}.
     * @param cloudDataStoraged  flag that allows to check whether device shell be selected
     *                           from {@link InternalEstimoteCloud}.
     * @param context            used access resources and manage application files.
     */
    private void setupDeviceDetailsManager(final DeviceConnection deviceConnection,
                                           final ConfigurableDevice configurableDevice, boolean
                                                   cloudDataStoraged, Context context) {

        DeviceType deviceType = configurableDevice.type;
        deviceDetailsManager = new DeviceDetailsManager(deviceConnection, configurableDevice, deviceType, context);
        // The list is published as CONNECTING before the device type is examined, so the screen
        // has content while the cloud request runs.
        connectionState = ConnectionState.CONNECTING;
        deviceDetailsManager.provideSettings(connectionState, onSettingsProvidedListener, false);

        // Device types other than these three match no case. No cloud request or connection starts
        // here, and connectionState stays CONNECTING.
        switch (deviceType) {
            case PROXIMITY_BEACON:
                // The constructor flag only decides whether to query the cloud before connecting.
                // Without it the list is shown DISCONNECTED, and nothing connects until
                // connectToDevice or triggerDeviceReconnecting is called from outside.
                if (cloudDataStoraged) {
                    InternalEstimoteCloud.getInstance().getDeviceSettings(configurableDevice.deviceId,
                            new CloudCallback<com.estimote.coresdk.cloud.model.Device>() {
                                @Override
                                public void success(com.estimote.coresdk.cloud.model.Device device) {
                                    // Qualified with the outer instance because the method
                                    // parameter of the same name shadows the field. Marking it
                                    // true here lets onConnected go straight to CONNECTED instead
                                    // of fetching again.
                                    NewDeviceDetailsInteractor.this.cloudDataStoraged = true;
                                    // The packet type derived from the cloud record is set before
                                    // re-publishing, so the manager already has it when it
                                    // rebuilds the list from device.
                                    PacketType packetType = PacketDetector.getPrimaryBrodcastedPacket(device);
                                    deviceDetailsManager.setPacketType(packetType);
                                    deviceDetailsManager.provideSettings(ConnectionState.CONNECTING,
                                            onSettingsProvidedListener, device, true);
                                    // connectionState is already CONNECTING at this point, so
                                    // connectToDevice skips its own re-publish and only calls
                                    // connect. onConnected will then see cloudDataStoraged true
                                    // and report CONNECTED without a second fetch.
                                    connectToDevice();
                                }

                                @Override
                                public void failure(EstimoteCloudException e) {
                                    EstimoteAppLogger.e("NewDeviceDetailsInteractor: request failure.");
                                    // This failure path does not map the error to an item state,
                                    // unlike the location beacon branch, so the items show plain
                                    // DISCONNECTED.
                                    connectionState = ConnectionState.DISCONNECTED;
                                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED,
                                            onSettingsProvidedListener, false);
                                }
                            });
                } else {
                    connectionState = ConnectionState.DISCONNECTED;
                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, false);

                }
                break;
            case NEARABLE:
                if (cloudDataStoraged) {
                    // Nearables are looked up by the hex string of the device id, while the beacon
                    // branches pass the id object itself.
                    InternalEstimoteCloud.getInstance().fetchNearableDetails(configurableDevice.deviceId.toHexString(), new CloudCallback<NearableInfo>() {
                        @Override
                        public void success(NearableInfo nearableInfo) {
                            NewDeviceDetailsInteractor.this.cloudDataStoraged = true;
                            // The nearable's broadcasting scheme is mapped by getPacketType; for
                            // example, IBEACON becomes ESTIMOTE_DEFAULT.
                            deviceDetailsManager.setPacketType(getPacketType(nearableInfo.settings.broadcastingScheme));
                            deviceDetailsManager.provideSettings(ConnectionState.CONNECTING,
                                    onSettingsProvidedListener, nearableInfo, true);
                            connectToDevice();
                            // Keepalive starts right after connect is requested, and only in the
                            // nearable branch.
                            keepaliveManager.start();
                        }

                        @Override
                        public void failure(EstimoteCloudException e) {
                            connectionState = ConnectionState.DISCONNECTED;
                            deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED,
                                    onSettingsProvidedListener, false);
                        }
                    });
                } else {
                    connectionState = ConnectionState.DISCONNECTED;
                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, false);

                }
                break;
            case LOCATION_BEACON:
                if (cloudDataStoraged) {
                    InternalEstimoteCloud.getInstance().getDeviceSettings(configurableDevice.deviceId,
                            new CloudCallback<com.estimote.coresdk.cloud.model.Device>() {
                                @Override
                                public void success(com.estimote.coresdk.cloud.model.Device device) {
                                    NewDeviceDetailsInteractor.this.cloudDataStoraged = true;
                                    // Location beacons set no packet type before re-publishing,
                                    // unlike the other two types.
                                    deviceDetailsManager.provideSettings(ConnectionState.CONNECTING,
                                            onSettingsProvidedListener, device, true);
                                    connectToDevice();
                                }

                                @Override
                                public void failure(EstimoteCloudException e) {
                                    EstimoteAppLogger.e("NewDeviceDetailsInteractor: request failure. " + e);
                                    connectionState = ConnectionState.DISCONNECTED;
                                    // getItemState turns the cloud error into NOT_OWNER or
                                    // NOT_LOGGED_IN where the message is recognized, so the list
                                    // shows why it stays disconnected.
                                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, getItemState(e),
                                            onSettingsProvidedListener, false);
                                }
                            });
                } else {
                    connectionState = ConnectionState.DISCONNECTED;
                    deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, false);

                }
                break;
        }

    }

    /**
     * The first three tests compare the whole message exactly and case-sensitively, and only the
     * 403 test looks for a substring. For example, "Cloud error: 401 Unauthorized" equals none of
     * the strings and contains no "403 Forbidden", so it yields DISCONNECTED, while "HTTP 403
     * Forbidden" yields NOT_OWNER. A null exception or null message also yields DISCONNECTED.
     */
    private ItemState getItemState(EstimoteCloudException e) {
        if (e != null && e.getMessage() != null && e.getMessage().equals("Device Not Found")) {
            return ItemState.NOT_OWNER;
        } else if (e != null && e.getMessage() != null && e.getMessage().equals("Cloud authorization error")) {
            return ItemState.NOT_LOGGED_IN;
        } else if (e != null && e.getMessage() != null && e.getMessage().equals("401 Unauthorized")) {
            return ItemState.NOT_LOGGED_IN;
        } else if (e != null && e.getMessage() != null && e.getMessage().matches(".*403 Forbidden.*")) {
            return ItemState.NOT_OWNER;
        } else {
            return ItemState.DISCONNECTED;
        }
    }

    /**
     * Allows to write to the device the location power setting which is built from
     * combined values.
     *
     * @param requestedDeviceDetailPosition position of the {@link DeviceDetail} that shall be written.
     * @param transitionTime                value that allows to write data from combination model to {@link DeviceDetail}
     * @param motionThreshold               value that allows to write data from combination model to {@link DeviceDetail}
     * @param indoorOutdoorConfidence       value that allows to write data from combination model to {@link DeviceDetail}
     * @param stabilityTimeout              value that allows to write data from combination model to {@link DeviceDetail}
     * @param data                          {@link Intent} from where the requested model value shall be written.
     * @param lowPowerCounterPosition       position of the low power counter setting.
     */
    public void writeLocationPowerToDevice(int requestedDeviceDetailPosition,
                                           int transitionTime,
                                           int motionThreshold,
                                           int indoorOutdoorConfidence,
                                           int stabilityTimeout, Intent data, Integer lowPowerCounterPosition) {

        // Without extras nothing is written and no callback fires. The raw "value" object goes to
        // the manager uncast, together with the four combined values and the low power counter
        // position.
        if (data.getExtras() != null) {
            Object result = data.getExtras().get("value");
            deviceDetailsManager.writeLocationPowerValue(result, lowPowerCounterPosition, requestedDeviceDetailPosition,
                    transitionTime,
                    motionThreshold,
                    indoorOutdoorConfidence,
                    stabilityTimeout, onSettingsProvidedListener);
        }
    }

    /**
     * Allows to combine to one data model and write to the device the location enabled
     * and location power value setting.
     *
     * @param requestedDeviceDetailPosition position of the {@link DeviceDetail} that shall be written.
     * @param lowPowerCounterPosition       position of the low power counter setting, may be {@code null}.
     * @param transitionTime                value that allows to write data from combination model to {@link DeviceDetail}
     * @param motionThreshold               value that allows to write data from combination model to {@link DeviceDetail}
     * @param stabilityTimeout              value that allows to write data from combination model to {@link DeviceDetail}
     * @param data                          {@link Intent} from where the requested model value shall be written.
     */
    public void writeEstimoteMonitoringEnabledToDevice(int requestedDeviceDetailPosition,
                                                       Integer lowPowerCounterPosition,
                                                       Integer transitionTime,
                                                       Integer motionThreshold,
                                                       int stabilityTimeout, Intent data) {

        if (data.getExtras() != null) {
            // The "value" extra must hold a Boolean, or the casts below throw ClassCastException.
            Object result = data.getExtras().get("value");
            // With a low power counter position, the manager also receives the motion threshold;
            // otherwise the shorter overload gets only transition time and stability timeout.
            // transitionTime is unboxed in both branches, so it must be non-null, while
            // motionThreshold must be non-null only when lowPowerCounterPosition is given.
            if (lowPowerCounterPosition != null) {
                deviceDetailsManager.writeLocationEnabledValue((Boolean) result, requestedDeviceDetailPosition,
                        lowPowerCounterPosition,
                        transitionTime.intValue(),
                        motionThreshold.intValue(),
                        stabilityTimeout, onSettingsProvidedListener);
            } else {
                deviceDetailsManager.writeLocationEnabledValue((Boolean) result, requestedDeviceDetailPosition,
                        transitionTime.intValue(),
                        stabilityTimeout, onSettingsProvidedListener);
            }

        }
    }

    /**
     * Allows to write to the device value setting that is received from {@link Intent}.
     *
     * @param deviceDetailPosition position of the {@link DeviceDetail} that shall be written.
     * @param data                 {@link Intent} from where the requested model value shall be written.
     */
    public void writeSettingToDevice(int deviceDetailPosition, Intent data) {
        // Nothing happens when the Intent carries no extras.
        if (data.getExtras() != null) {
            Object result = data.getExtras().get("value");

            // The checks run in this order and the first hit wins. The in-motion item is never
            // written, and a position for which checkBroadcastingSchemeChangeNeed returns true
            // takes precedence over every later case. The firmware item reconnects instead of
            // writing, and the two NFC items rebuild an NDEF message before writing.
            if (deviceDetailsManager.provideDeviceDetail(deviceDetailPosition).getName()
                    .equals(DetailsIndex.BEACON_IN_MOTION.title)) {
                return;
            } else if (deviceDetailsManager.checkBroadcastingSchemeChangeNeed(deviceDetailPosition)) {
                // result must be a BroadcastingScheme here, or the cast throws.
                deviceDetailsManager.triggerBroadcastSchemeChange(deviceDetailPosition, (BroadcastingScheme) result, onSettingsProvidedListener);
            } else if (deviceDetailsManager.provideDeviceDetail(deviceDetailPosition).getDetailsIndex()
                    .equals(DetailsIndex.FIRMWARE_VERSION)) {
                // Choosing the firmware item results in a fresh CONNECTING state and a connect
                // call rather than a write. connectToDevice will not publish again, because the
                // state is already CONNECTING.
                connectionState = ConnectionState.CONNECTING;
                deviceDetailsManager.provideSettings(connectionState, onSettingsProvidedListener, false);
                connectToDevice();
            } else if (deviceDetailsManager.provideDeviceDetail(deviceDetailPosition).getName().equals
                    (DetailsIndex.NFC_APPLICATION_RECORD.title)) {
                // The item's current value must be an EstimoteNdefMessage and the extra a String.
                // EstimoteNfcHelper.replaceWith builds the message to write from the current one,
                // the ANDROID_PACKAGE record type and the new string, and the whole message is
                // written back.
                EstimoteNdefMessage currentMessage = (EstimoteNdefMessage) deviceDetailsManager.provideDeviceDetail(deviceDetailPosition).getValue();
                String value = (String) result;
                EstimoteNdefMessage estimoteNdefMessage = EstimoteNfcHelper.replaceWith
                        (NfcRecordType.ANDROID_PACKAGE,
                                currentMessage, value);
                deviceDetailsManager.writeSettingValue(estimoteNdefMessage, deviceDetailPosition, onSettingsProvidedListener);

            } else if (deviceDetailsManager.provideDeviceDetail(deviceDetailPosition).getName().equals
                    (DetailsIndex.NFC_URI.title)) {

                EstimoteNdefMessage currentMessage = (EstimoteNdefMessage) deviceDetailsManager.provideDeviceDetail(deviceDetailPosition).getValue();
                String value = (String) result;
                // Same as the application record case, but for the URI record type.
                EstimoteNdefMessage estimoteNdefMessage = EstimoteNfcHelper.replaceWith
                        (NfcRecordType.URI,
                                currentMessage, value);
                deviceDetailsManager.writeSettingValue(estimoteNdefMessage, deviceDetailPosition, onSettingsProvidedListener);

            } else {
                // Any other item gets the raw extra value as is.
                deviceDetailsManager.writeSettingValue(result, deviceDetailPosition, onSettingsProvidedListener);
            }
        }
    }


    /**
     * Allows to write to the device boolean value setting either its enabling or disabling.
     *
     * @param isChecked            flag that receives to the device as boolean value in order setup
     *                             to what state device shall be switched.
     * @param deviceDetailPosition position of the {@link DeviceDetail} that shall be written.
     */
    public void writeBooleanSetting(boolean isChecked,
                                    int deviceDetailPosition) {
        // isChecked is boxed to Boolean and goes through the same generic write path as other
        // settings, without reading an Intent.
        deviceDetailsManager.writeSettingValue(isChecked, deviceDetailPosition,
                onSettingsProvidedListener);
    }

    /**
     * Allows to connect to the device defined by {@link DeviceConnection}
     */
    public void connectToDevice() {
        // With a null connection nothing is published or connected.
        if (deviceConnection != null) {
            // CONNECTING is published only when the state changes, but connect is called every
            // time, even while an attempt is already marked CONNECTING. triggerDeviceReconnecting
            // is the guarded variant.
            if (connectionState != ConnectionState.CONNECTING) {
                connectionState = ConnectionState.CONNECTING;
                deviceDetailsManager.provideSettings(ConnectionState.CONNECTING, onSettingsProvidedListener, false);
            }
            EstimoteAppLogger.v("DeviceDetailsInteractor: Starting connecting to the device..");
            deviceConnection.connect(deviceConnectionCallback);
        }
    }

    /**
     * Sets disconnected state of all {@link DeviceDetail} items and closes the connection
     * with the device.
     */
    public void disconnectFromDevice() {
        EstimoteAppLogger.v("NewDeviceDetailsInteractor: disconnectFromDevice");
        // Every item is marked DISCONNECTED before the link closes, and this runs even when
        // deviceConnection is null. connectionState itself is not changed by this method.
        updateViews();
        if (deviceConnection != null) {
            keepaliveManager.stop();
            deviceConnection.close();
        }
    }

    /**
     * Changes each item in the manager's list in place and reports the items one at a time through
     * the settings listener, not as a list update.
     */
    private void updateViews() {
        for (DeviceDetail item : deviceDetailsManager.provideDeviceDetails()) {
            item.setItemState(ItemState.DISCONNECTED);
            onSettingsProvidedListener.onSettingProvided(item);
        }
    }

    private void updateHeaderView() {
        DeviceDetail item = deviceDetailsManager.provideDeviceDetail(0);
        item.setItemState(ItemState.DISCONNECTED);
        onSettingsProvidedListener.onSettingProvided(item);
    }

    /**
     * Allows to reconnect to the device if it was disconnected and connection state is not detected
     * as connecting.
     */
    public void triggerDeviceReconnecting() {
        EstimoteAppLogger.v("NewDeviceDetailsInteractor: triggerDeviceReconnecting.");
        // Reconnects only when a connection exists, is not open, and no attempt is marked
        // CONNECTING. For example, after onConnectionFailed sets DISCONNECTED, one call here
        // starts an attempt, and a second call before any result is ignored.
        if (deviceConnection != null && !deviceConnection.isConnected() &&
                !connectionState.equals(ConnectionState.CONNECTING)) {
            EstimoteAppLogger.v("NewDeviceDetailsInteractor: device reconnecting triggered!.");
            connectionState = ConnectionState.CONNECTING;
            deviceDetailsManager.provideSettings(connectionState, onSettingsProvidedListener, false);
            deviceConnection.connect(deviceConnectionCallback);
        }
    }

    /**
     * @return current state of connection with the {@link DeviceConnection}
     */
    public ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * @param position of the requested item.
     * @return {@link DeviceDetail} that is located in passed position.
     */
    public DeviceDetail getDeviceDetail(int position) {
        return deviceDetailsManager.provideDeviceDetail(position);
    }

    /**
     * @param detailsIndex of the requested item.
     * @return position of the {@link DeviceDetail} described by passed index.
     */
    public Integer getDeviceDetailPosition(DetailsIndex detailsIndex) {
        // Looks up a position by DetailsIndex through the manager's overloaded
        // provideDeviceDetail, the reverse of getDeviceDetail.
        return deviceDetailsManager.provideDeviceDetail(detailsIndex);
    }

    /**
     * @return {@link ConfigurableDevice} that initially used
     */
    public ConfigurableDevice getConfigurableDevice() {
        return configurableDevice;
    }

    /**
     * Creates implementation of {@link DeviceConnectionCallback} in order to process changes in connection
     * state with {@link DeviceConnection}
     */
    private void setupDeviceConnectionCallback() {

        deviceConnectionCallback = new DeviceConnectionCallback() {
            @Override
            public void onConnected() {
                EstimoteAppLogger.i("NewDeviceDetailsInteractor: onConnected.");
                // Without cloud data the state stays CONNECTING after the link opens.
                // updateCloudData moves it to CONNECTED only if the cloud lookup succeeds, and
                // disconnects otherwise.
                if (!cloudDataStoraged) {
                    updateCloudData();
                } else {
                    connectionState = ConnectionState.CONNECTED;
                    deviceDetailsManager.provideSettings(ConnectionState.CONNECTED, onSettingsProvidedListener, false);
                }
            }

            @Override
            public void onDisconnected() {
                EstimoteAppLogger.i("NewDeviceDetailsInteractor: onDisconnected.");
                // Drops the whole list to DISCONNECTED. cloudDataStoraged stays true, so a later
                // reconnect goes straight to CONNECTED without a new fetch.
                connectionState = ConnectionState.DISCONNECTED;
                deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, false);
            }

            @Override
            public void onConnectionFailed(DeviceConnectionException e) {
                EstimoteAppLogger.e("NewDeviceDetailsInteractor: onConnectionFailed.");
                connectionState = ConnectionState.DISCONNECTED;
                // The list is published as DISCONNECTED first. The branches below then overwrite
                // each item's state and report the items one by one, so for any other message the
                // items stay plain DISCONNECTED.
                deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, false);
                // equals is case-sensitive, so only the exact text "Device not found" matches
                // here, not the "Device Not Found" tested in the settings listener.
                if (e != null && e.getMessage() != null && e.getMessage().equals("Device not found")) {
                    for (DeviceDetail item : deviceDetailsManager.provideDeviceDetails()) {
                        item.setItemState(ItemState.NOT_OWNER);
                        onSettingsProvidedListener.onSettingProvided(item);
                    }
                } else if (e != null && e.getMessage() != null && e.getMessage().equals("Cloud authorization error")) {
                    for (DeviceDetail item : deviceDetailsManager.provideDeviceDetails()) {
                        // A logged-in user who still gets this error is treated as not owning the
                        // device; otherwise the items ask for login.
                        item.setItemState(InternalEstimoteCloud.getInstance().isLoggedIn() ?
                                ItemState.NOT_OWNER : ItemState.NOT_LOGGED_IN);
                        onSettingsProvidedListener.onSettingProvided(item);
                    }
                } else if (e != null && e.getMessage() != null && e.getMessage().matches(".*403 Forbidden.*")) {
                    for (DeviceDetail item : deviceDetailsManager.provideDeviceDetails()) {
                        item.setItemState(ItemState.NOT_OWNER);
                        onSettingsProvidedListener.onSettingProvided(item);
                    }
                }
            }
        };
    }

    /**
     * Maps a nearable's broadcasting scheme to the packet type the manager works with. Any mode
     * other than the three listed falls back to NEARABLE, and a null mode throws
     * NullPointerException at the switch.
     */
    private PacketType getPacketType(NearableMode nMode) {
        switch (nMode) {
            case NEARABLE:
                return PacketType.NEARABLE;

            case IBEACON:
                return PacketType.ESTIMOTE_DEFAULT;

            case EDDYSTONE_URL:
                return PacketType.EDDYSTONE_URL;

            default:
                return PacketType.NEARABLE;
        }
    }

    /**
     * Receives all necessary data from cloud for chosen and connected device
     */
    private void updateCloudData() {
        EstimoteAppLogger.v("NewDeviceDetailsInteractor: updateCloudData");
        // Runs from onConnected when no cloud data has been stored yet. It makes the same lookup
        // per device type as setupDeviceDetailsManager, but success publishes CONNECTED directly
        // because the link is already open. Other device types match no case and leave the state
        // CONNECTING.
        DeviceType deviceType = configurableDevice.type;
        switch (deviceType) {
            case PROXIMITY_BEACON:
                InternalEstimoteCloud.getInstance().getDeviceSettings(
                        configurableDevice.deviceId,
                        new CloudCallback<com.estimote.coresdk.cloud.model.Device>() {
                            @Override
                            public void success(com.estimote.coresdk.cloud.model.Device device) {
                                // Plain field access works here because this method has no
                                // parameter of that name.
                                cloudDataStoraged = true;
                                PacketType packetType = PacketDetector.getPrimaryBrodcastedPacket(device);
                                deviceDetailsManager.setPacketType(packetType);
                                connectionState = ConnectionState.CONNECTED;
                                deviceDetailsManager.provideSettings(ConnectionState.CONNECTED,
                                        onSettingsProvidedListener, device, true);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                EstimoteAppLogger.e("NewDeviceDetailsInteractor: request failure.");
                                // This branch only disconnects. disconnectFromDevice shows the
                                // items as DISCONNECTED, but connectionState is not set here.
                                disconnectFromDevice();
                            }
                        });
                break;
            case NEARABLE:
                InternalEstimoteCloud.getInstance().fetchNearableDetails(configurableDevice.deviceId.toHexString(), new CloudCallback<NearableInfo>() {
                    @Override
                    public void success(NearableInfo nearableInfo) {
                        cloudDataStoraged = true;
                        deviceDetailsManager.setPacketType(getPacketType(nearableInfo.settings.broadcastingScheme));
                        // This branch sets connectionState to CONNECTED, like the beacon
                        // branches.
                        connectionState = ConnectionState.CONNECTED;
                        deviceDetailsManager.provideSettings(ConnectionState.CONNECTED,
                                onSettingsProvidedListener, nearableInfo, true);
                        // Keepalive starts only once nearable data arrives after connecting.
                        keepaliveManager.start();
                    }

                    @Override
                    public void failure(EstimoteCloudException e) {
                        EstimoteAppLogger.v("NewDeviceDetailsInteractor: updateCloudData: failure");
                        // disconnectFromDevice marks the items and closes the link before the
                        // state is set and the list re-published as DISCONNECTED.
                        disconnectFromDevice();
                        connectionState = ConnectionState.DISCONNECTED;
                        deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, true);
                    }
                });
                break;
            case LOCATION_BEACON:
                InternalEstimoteCloud.getInstance().getDeviceSettings(
                        configurableDevice.deviceId,
                        new CloudCallback<com.estimote.coresdk.cloud.model.Device>() {
                            @Override
                            public void success(com.estimote.coresdk.cloud.model.Device device) {
                                EstimoteAppLogger.v("NewDeviceDetailsInteractor: updateCloudData: success()");
                                cloudDataStoraged = true;
                                // The state becomes CONNECTED only here, after the cloud record is
                                // in, so the screen stays CONNECTING for the length of the
                                // request.
                                connectionState = ConnectionState.CONNECTED;
                                deviceDetailsManager.provideSettings(ConnectionState.CONNECTED,
                                        onSettingsProvidedListener, device, true);
                            }

                            @Override
                            public void failure(EstimoteCloudException e) {
                                EstimoteAppLogger.v("NewDeviceDetailsInteractor: updateCloudData: failure");
                                disconnectFromDevice();
                                connectionState = ConnectionState.DISCONNECTED;
                                deviceDetailsManager.provideSettings(ConnectionState.DISCONNECTED, onSettingsProvidedListener, true);
                            }
                        });
                break;
        }
    }
}

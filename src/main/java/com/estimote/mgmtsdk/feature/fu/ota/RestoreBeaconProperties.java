/*
 * Restores seven saved beacon properties over Bluetooth and reports the outcome through Callback.
 * The flow is start, which authenticates; then onConnected, which runs restoreProperties; then
 * seven writeLowLevel calls. When the last write succeeds the connection is closed, and
 * onDisconnected turns that expected disconnect into onSuccess. Any other disconnect, an
 * authentication error or a failed write goes through notifyFailure instead. The two boolean
 * fields are the shared state that tells those paths apart.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.feature.settings.mapping.BeaconPropertyConverters;
import com.estimote.mgmtsdk.feature.settings.mapping.DeviceProperty;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(19)
class RestoreBeaconProperties {

    /**
     * Called exactly once per run: onSuccess after the requested close, or onFailure through
     * notifyFailure.
     */
    private final Callback callback;
    private final BeaconConnection connection;
    /**
     * Values are keyed by characteristic UUID, and writeLowLevel looks each one up by the same
     * UUID it writes.
     */
    private final HashMap<UUID, Object> propsToRestore;
    /**
     * Set just before the final close, so onDisconnected can tell an intended disconnect from a
     * dropped link.
     */
    private boolean didSendCloseCommand;
    /**
     * notifyFailure itself closes the connection, which fires onDisconnected with
     * didSendCloseCommand still false; this flag stops that second call from reporting again.
     */
    private boolean didNotifyFailure;

    public RestoreBeaconProperties(Context context, MacAddress beaconMac,
                                   HashMap<UUID, Object> propsToRestore, final Callback callback) {
        this.callback = callback;
        this.didSendCloseCommand = false;
        this.didNotifyFailure = false;

        this.propsToRestore = propsToRestore;
        this.connection = new BeaconConnection(context, beaconMac, new BeaconConnection.ConnectionCallback() {
            @Override
            public void onConnected(BeaconInfo beaconInfo) {
                RestoreBeaconProperties.this.restoreProperties();
            }

            @Override
            public void onAuthenticationError(EstimoteDeviceException e) {
                notifyFailure(e.getMessage());
            }

            @Override
            public void onDisconnected() {
                if (didSendCloseCommand) {
                    callback.onSuccess();
                } else {
                    notifyFailure("Unexpected disconnect while restoring beacon settings");
                }
            }

            @Override
            public void onAuthorized(BeaconInfo beaconInfo) {
            }
        });
    }

    public void start() {
        // The cloud-saving step is switched off before authenticate, so it is already off when the
        // connection completes.
        Hacks.disableSavingBeaconSettingsToCloudAfterConnect(connection);
        connection.authenticate();
    }


    private void restoreProperties() {
        // Closes the connection once all seven writes have succeeded
        BlueRock.OperationCallback opCallback = new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            // The count of 7 must match the number of writeLowLevel calls below; with seven
            // writes, the seventh onSuccess makes decrementAndGet return 0.
            AtomicInteger counter = new AtomicInteger(7);
            // A failed batch can yield several GATT errors, but only the first one is forwarded.
            boolean didSendError = false;

            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                if (counter.decrementAndGet() == 0) {
                    RestoreBeaconProperties.this.didSendCloseCommand = true;
                    RestoreBeaconProperties.this.connection.close();
                }
            }

            @Override
            public void onFailure(GattError error, int i) {
                if (!this.didSendError) {
                    this.didSendError = true;
                    notifyFailure("Could not restore property");
                }
            }
        };

        // Writes go straight to the raw BlueRock and EstimoteService taken from the connection,
        // not through the connection's settings API.
        BeaconNoCloudConnection noCloudConnection = Hacks.extractNoCloudConnection(this.connection);
        BlueRock blueRock = noCloudConnection.blueRock;
        EstimoteService estimoteService = noCloudConnection.estimoteService;

        // All seven writes are queued at once without waiting; completion is tracked only by the
        // shared counter in opCallback.
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.MAJOR_CHAR, BeaconPropertyConverters.MAJOR_MINOR, opCallback);
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.MINOR_CHAR, BeaconPropertyConverters.MAJOR_MINOR, opCallback);
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.UUID_NORMAL_CHAR, BeaconPropertyConverters.UUID_CONVERTER, opCallback);
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.UUID_MOTION_CHAR, BeaconPropertyConverters.UUID_CONVERTER, opCallback);
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.EDDYSTONE_UID_NAMESPACE_CHAR, BeaconPropertyConverters.EDDYSTONE_NAMESPACE, opCallback);
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.EDDYSTONE_UID_INSTANCE_CHAR, BeaconPropertyConverters.EDDYSTONE_INSTANCE, opCallback);
        writeLowLevel(blueRock, estimoteService, EstimoteUuid.EDDYSTONE_URL_CHAR, BeaconPropertyConverters.EDDYSTONE_URL, opCallback);
    }

    /**
     * Closes the connection before reporting, so the caller never sees onFailure while the link is
     * still open.
     */
    private void notifyFailure(String message) {
        if (!didNotifyFailure) {
            didNotifyFailure = true;
            this.connection.close();
            this.callback.onFailure(new EstimoteException(message));
        }
    }

    private <T> void writeLowLevel(BlueRock blueRock, EstimoteService service, UUID uuid,
                                   DeviceProperty.Converter<T> converter, BlueRock.OperationCallback opCallback) {
        // Uses the characteristic's cached bytes as a base, so the converter can combine the
        // stored value with whatever else the current bytes hold.
        final BluetoothGattCharacteristic chr = service.getCharacteristic(uuid);
        byte[] currentValue = chr.getValue();
        // The unchecked cast relies on propsToRestore holding, for each UUID, the type that
        // matching converter expects.
        byte[] newData = converter.toBytes(currentValue, (T) propsToRestore.get(uuid));
        chr.setValue(newData);
        blueRock.writeCharacteristic(chr, opCallback);
    }

    public interface Callback {
        void onSuccess();

        void onFailure(EstimoteException e);
    }
}

/*
 * Reboots a beacon and reports success once it disconnects. start() opens an authenticated
 * connection. onConnected finds the OTA command characteristic among the GATT services and writes
 * it. onDisconnected succeeds only if that write was already issued. Authentication errors, write
 * failures and disconnects before the write all go through notifyFailure, which closes the
 * connection and reports once.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.EstimoteDeviceException;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteUuid;
import com.estimote.mgmtsdk.connection.protocol.characteristic.OtaService;

/**
 * Reboots the beacon by sending a restart command to its OTA command characteristic.
 * Succeeds once the beacon disconnects after the command was sent.
 */
class EraseAndReboot {

    private final RestartCallback callback;
    private final BeaconConnection connection;
    /**
     * Set before the write is issued, so a disconnect caused by the reboot counts as success even
     * if it comes before the write callback.
     */
    private boolean didSendRestartCommand;
    /**
     * Limits failure reports to one per start().
     */
    private boolean didNotifyFailure;

    public EraseAndReboot(Context context, MacAddress macAddress, final RestartCallback callback) {
        this.callback = callback;
        didSendRestartCommand = false;
        connection = new BeaconConnection(context, macAddress, new BeaconConnection.ConnectionCallback() {
            @Override public void onConnected(BeaconInfo beaconInfo) {
                OtaService otaService = new OtaService();
                // BlueRock and its discovered services come from
                // Hacks.extractBlueRockFromConnection. OtaService is fed those services before
                // getCharacteristic is called on it.
                BlueRock blueRock = Hacks.extractBlueRockFromConnection(connection);
                otaService.processGattServices(blueRock.services);
                sendRestartCommand(blueRock, otaService);
            }

            // Nothing to do here; the command is sent from onConnected.
            @Override public void onAuthorized(BeaconInfo beaconInfo) {
            }

            @Override public void onAuthenticationError(EstimoteDeviceException exception) {
                notifyFailure(exception.getMessage());
            }

            @Override public void onDisconnected() {
                if (didSendRestartCommand) {
                    callback.onSuccess();
                } else {
                    notifyFailure("Unexpected disconnect while sending restart command");
                }
            }
        });
    }

    /**
     * BluetoothGattCharacteristic needs API level 18.
     */
    @TargetApi(18)
    private void sendRestartCommand(BlueRock blueRock, OtaService otaService) {
        BluetoothGattCharacteristic restartCharacteristic = otaService.getCharacteristic(EstimoteUuid.OTA_COMMAND);
        restartCharacteristic.setValue(new byte[]{1});
        didSendRestartCommand = true;
        // A successful write needs no action; completion is signalled by the disconnect in
        // onDisconnected.
        blueRock.writeCharacteristic(restartCharacteristic, new BlueRock.OperationCallback<BluetoothGattCharacteristic>() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic result) {
            }

            @Override public void onFailure(GattError error, int errorCode) {
                notifyFailure("Failed to send restart command");
            }
        });
    }

    public void start() {
        L.v("Erase and reboot device");

        didNotifyFailure = false;

        // Applied before authenticate() so it already holds when the connection is made.
        Hacks.disableSavingBeaconSettingsToCloudAfterConnect(connection);

        connection.authenticate();
    }

    private void notifyFailure(String message) {
        if (!didNotifyFailure) {
            didNotifyFailure = true;
            // Closes the connection before reporting, so a failed attempt does not leave the
            // beacon connected.
            connection.close();
            callback.onFailure(new EstimoteException(message));
        }
    }

    public interface RestartCallback {
        void onSuccess();

        void onFailure(EstimoteException e);
    }

}

/*
 * Adapts BeaconOta to the FirmwareUpdater interface. updateFirmware runs a BeaconOta for the
 * connected device's MAC address and forwards its callbacks, wrapping failures in
 * DeviceConnectionException. checkFirmware asks the cloud for firmware by the device's identifier,
 * picks the entry matching the current hardware, and reports whether its software version is newer
 * than the one on the device. The two methods share no state beyond the Context.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.content.Context;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.List;

/**
 * Performs OTA using BeaconOTa class.
 */
public class BeaconOtaAdapter implements FirmwareUpdater {

    /**
     * Handed to every BeaconOta this adapter creates.
     */
    private final Context context;

    public BeaconOtaAdapter(Context context) {
        this.context = context;
    }

    /**
     * currentDeviceFirmware is not used here; BeaconOta does its own check of whether the beacon
     * needs an update.
     */
    @Override public void updateFirmware(DeviceConnectionInternal connection,
                                         DeviceFirmware currentDeviceFirmware, final DeviceConnection.FirmwareUpdateCallback
            firmwareUpdateStatusCallback) {
        // Progress values and messages pass through unchanged; only failures are rewrapped, so
        // callers see a DeviceConnectionException.
        BeaconOta beaconOta = new BeaconOta(context, connection.getDevice().macAddress, new BeaconOta.Callback() {
            @Override public void onSuccess() {
                firmwareUpdateStatusCallback.onSuccess();
            }

            @Override public void onProgress(float totalProgress, String message) {
                firmwareUpdateStatusCallback.onProgress(totalProgress, message);
            }

            @Override public void onFailure(EstimoteException e) {
                firmwareUpdateStatusCallback.onFailure(new DeviceConnectionException(e));
            }
        });
        beaconOta.start();
    }

    @Override public void checkFirmware(DeviceId deviceId, final DeviceFirmware currentDeviceFirmware,
                                        final DeviceConnection.CheckFirmwareCallback checkFirmwareCallback) {

        // The DeviceId bytes are reinterpreted as a MAC address for the cloud query, the same key
        // BeaconOta uses.
        InternalEstimoteCloud.getInstance().getFirmwareV1(MacAddress.fromBytes(deviceId.toBytes()),
                new CloudCallback<List<Firmware>>() {

                    @Override public void success(List<Firmware> firmwares) {
                        // A null or empty list and a list with no hardware match both end in the
                        // same error.
                        if (firmwares == null || firmwares.size() == 0) {
                            checkFirmwareCallback.onError(new DeviceConnectionException("Could not find firmware for " +
                                    "your device"));
                            return;
                        }
                        Firmware latestFirmware = findLatestFirmware(currentDeviceFirmware.hardware, firmwares);

                        if (latestFirmware == null) {
                            checkFirmwareCallback.onError(new DeviceConnectionException("Could not find firmware for " +
                                    "your device"));
                            return;
                        }

                        // The device counts as up to date unless the cloud version is strictly
                        // greater. Equal versions compare to 0 and go to onDeviceUpToDate.
                        if (Version.fromString(latestFirmware.software).compareTo(Version.fromString
                                (currentDeviceFirmware.software)) <= 0) {
                            // Both outcomes describe the cloud firmware, not the device's current
                            // one, with an empty third field.
                            checkFirmwareCallback.onDeviceUpToDate(new DeviceFirmware(latestFirmware.software,
                                    latestFirmware.hardware,
                                    ""));
                        } else {
                            checkFirmwareCallback.onDeviceNeedsUpdate(new DeviceFirmware(latestFirmware.software,
                                    latestFirmware
                                            .hardware, ""));
                        }
                    }

                    @Override public void failure(EstimoteCloudException e) {
                        checkFirmwareCallback.onError(new DeviceConnectionException("Could not check firmware status",
                                e));
                    }
                });
    }

    /**
     * Returns the first entry in list order whose hardware equals hardwareVersion, skipping
     * entries with null hardware, or null when none match. No version comparison happens here.
     */
    private Firmware findLatestFirmware(String hardwareVersion, List<Firmware> firmwares) {
        for (Firmware fw : firmwares) {
            if (fw.hardware != null && fw.hardware.equals(hardwareVersion)) {
                return fw;
            }
        }
        return null;
    }

}

/*
 * Fits DeviceFirmwareUpdater to the FirmwareUpdater interface. Updates run through a new updater
 * for each call, with its events passed on to the caller's callback. Firmware checks query the
 * cloud directly and classify the device as needing an update or up to date, without using a
 * connection.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.content.Context;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.fu.FirmwareUpdater;

public class DeviceFirmwareUpdaterAdapter implements FirmwareUpdater {

    private final Context context;

    public DeviceFirmwareUpdaterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void updateFirmware(DeviceConnectionInternal connection,
                               DeviceFirmware currentDeviceFirmware,
                               final DeviceConnection.FirmwareUpdateCallback firmwareUpdateStatusCallback) {

        // Passes success and progress on unchanged and wraps each EstimoteException in a
        // DeviceConnectionException, the type the connection callback takes.
        DeviceFirmwareUpdater.Callback dfuCallback = new DeviceFirmwareUpdater.Callback() {
            @Override
            public void onSuccess() {
                firmwareUpdateStatusCallback.onSuccess();
            }

            @Override
            public void onProgress(float progress, String message) {
                firmwareUpdateStatusCallback.onProgress(progress, message);
            }

            @Override
            public void onFailure(EstimoteException e) {
                firmwareUpdateStatusCallback.onFailure(new DeviceConnectionException(e));
            }
        };

        // A fresh updater for each call keeps progress fields separate between updates; only its
        // pending callbacks refer to it afterwards.
        new DeviceFirmwareUpdater(context, currentDeviceFirmware, connection, dfuCallback).start();
    }

    @Override
    public void checkFirmware(DeviceId deviceId, final DeviceFirmware currentDeviceFirmware, final DeviceConnection.CheckFirmwareCallback callback) {

        InternalEstimoteCloud.getInstance().getFirmwareV2(deviceId, new CloudCallback<DeviceFirmware>() {
            @Override
            public void success(DeviceFirmware responseFirmware) {

                // A null reply is reported as an error, not as up to date.
                if (responseFirmware == null) {
                    callback.onError(new DeviceConnectionException("Not found firmware" +
                            " for hardware: " + currentDeviceFirmware.hardware));
                } else {

                    // The cloud's application version is compared with the installed firmware's
                    // software field, ignoring case. A difference in either part reports the cloud
                    // firmware as an update; otherwise it is reported as the current version.
                    final boolean applicationNeedsUpdate = !(responseFirmware.application.equalsIgnoreCase(currentDeviceFirmware.software));
                    final boolean bootloaderNeedsUpdate = !(responseFirmware.bootloader.equalsIgnoreCase(currentDeviceFirmware.bootloader));
                    L.d("checkIfUpdateIsNeeded() -> Application needs update = " + applicationNeedsUpdate + ", BOOTLOADER = " + bootloaderNeedsUpdate);

                    if (applicationNeedsUpdate || bootloaderNeedsUpdate) {
                        callback.onDeviceNeedsUpdate(responseFirmware);
                    } else {
                        callback.onDeviceUpToDate(responseFirmware);
                    }
                }
            }

            @Override
            public void failure(EstimoteCloudException e) {
                L.e("Could not check firmware status", e);
                callback.onError(new DeviceConnectionException("Could not check firmware status", e));
            }
        });
    }
}

/*
 * Declares a bulk updater that is started with a callback, can be stopped and destroyed, takes
 * scan results through onDevicesFound, and reports per-device Status changes, completion and
 * errors.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.utils.DeviceId;

import java.util.List;

public interface BulkUpdater {

    void start(BulkUpdaterCallback callback);

    void stop();

    void destroy();

    enum Status {
        UNKNOWN, SCANNING, PENDING_UPDATE, UPDATING, SUCCEED, FAILED, OUT_OF_RANGE
    }

    boolean isDeviceUpdating(DeviceId deviceId);

    void onDevicesFound(List<ConfigurableDevice> configurableDevices);

    interface BulkUpdaterCallback {

        /**
         * The message accompanies each status change, for example a reason for FAILED.
         */
        void onDeviceStatusChange(ConfigurableDevice configurableDevice, Status status, String message);

        void onFinished();

        void onError(EstimoteException exception);
    }
}

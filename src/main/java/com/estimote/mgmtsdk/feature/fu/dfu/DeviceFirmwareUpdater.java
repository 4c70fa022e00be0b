/*
 * Runs one firmware update for a connected device as a chain of asynchronous steps. It asks the
 * cloud for the firmware assigned to the device and compares the application and bootloader
 * versions with the installed ones. It then downloads and unpacks the package and uploads it
 * through the DFU service. When both parts change, the bootloader is uploaded first, the
 * connection is reauthorized, and the application follows. Progress from every step goes through
 * reportProgress, which combines the stage points held in infoProgress with scaled upload
 * percentages and forwards only increasing values.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.config.Flags;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuBaseService;
import com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuServiceInitiator;

import java.io.File;

/**
 * Manages device firmware update process.
 */
class DeviceFirmwareUpdater {

    /**
     * The stage fractions 0.02, 0.05, 0.08 and 0.1 match the infoProgress values 2, 5, 8 and 10
     * set beside them, so the reported fraction and the base used in later upload progress agree.
     */
    private static final float INFO_PROGRESS_CHECK_FIRMWARE_STAGE =         0.02f;
    private static final float INFO_PROGRESS_CHECK_DEVICE_FW_STAGE =        0.05f;
    private static final float INFO_PROGRESS_DOWNLOAD_FW_FILE_STAGE =       0.08f;

    private static final float INFO_PROGRESS_DOWNLOAD_FINISHED_STAGE =      0.1f;
    private static final float INFO_PROGRESS_RECOVERING_DFU_MODE =          0.5f;

    private static final float INFO_PROGRESS_COMPLETE =                     1.0f;

    /**
     * These divide the DFU service's 0–100 upload percentage. With 2.5, each of the two uploads
     * adds at most 40 points, and 40 + 40 + 20 stage points reach 100. With 1.1, a single upload
     * adds at most 90, and 90 + 10 reach 100.
     */
    private static final float MAIN_PROGRESS_SCALER_DUAL_BANK =             2.5f;
    private static final float MAIN_PROGRESS_SCALER_SINGLE_BANK =          1.1f;

    private final Context context;

    private final DeviceConnectionInternal connection;
    private final Callback callback;
    private final DeviceFirmware currentDeviceFirmware;

    private final Handler mainThreadHandler;

    /**
     * Stays 1.0 until the download succeeds, when it is set to one of the two scalers.
     */
    private float mainProgressScaler = 1.0f;

    /**
     * These are points on a 0–100 scale. The two upload fields hold each image's scaled share, and
     * infoProgress holds the points credited to finished stages; increaseProgressAndGet sums them.
     */
    private int bootloaderProgress = 0;
    private int appProgress = 0;
    private int infoProgress = 0;
    // How much information about process progress was sent to callback (value from 0.0 to 1.0).
    // Needed as a guard to check, whether progress really increases
    private float mainProgress = 0;

    /**
     * Creates DeviceFirmwareUpdater object.
     *  @param context context used during the update process
     * @param currentDeviceFirmware DeviceFirmware object representing currently installed
     *                              firmware on device
     * @param connection            DeviceConnectionInternal instance representing connection
     *                              between device and Android tablet/smartphone
     * @param callback              callback that will be notified about update process status
     */
    public DeviceFirmwareUpdater(Context context, DeviceFirmware currentDeviceFirmware,
                                 DeviceConnectionInternal connection,
                                 Callback callback) {

        this.context = Preconditions.checkNotNull(context, "context == null");
        this.connection = Preconditions.checkNotNull(connection, "connection == null");
        this.callback = Preconditions.checkNotNull(callback, "callback == null");
        this.currentDeviceFirmware = Preconditions.checkNotNull(currentDeviceFirmware, "currentDeviceFirmware == null");
        // Bound to the looper of the thread that constructs the updater; the download setup and
        // all DFU service results are delivered on it.
        this.mainThreadHandler = new Handler();
    }

    /**
     * Starts firmware update process.
     */
    public void start() {
        checkIfUpdateIsNeeded();
    }

    private void checkIfUpdateIsNeeded() {

        infoProgress = 2;
        reportProgress(INFO_PROGRESS_CHECK_FIRMWARE_STAGE, "Checking firmware status in Estimote Cloud");

        // The cloud is queried with the id of the connected device, and its reply is compared with
        // currentDeviceFirmware from the constructor.
        InternalEstimoteCloud.getInstance().getFirmwareV2(connection.getDevice().deviceId, new CloudCallback<DeviceFirmware>() {
            @Override
            public void success(DeviceFirmware responseFirmware) {

                infoProgress = 5;
                reportProgress(INFO_PROGRESS_CHECK_DEVICE_FW_STAGE, "Checking if device needs update");

                // A null reply means the cloud holds no firmware for this device, so the process
                // fails before anything is downloaded.
                if (responseFirmware == null) {
                    callback.onFailure(new EstimoteException("Not found firmware" +
                            " for hardware: " + currentDeviceFirmware.hardware));
                } else {
                    L.v("Current device firmware: " +
                            "app= " + currentDeviceFirmware.application +
                            " bl= " + currentDeviceFirmware.bootloader);

                    L.v("Downloaded firmware: " +
                            "app= " + responseFirmware.application +
                            " bl= " + responseFirmware.bootloader);

                    // Versions are compared as case-insensitive strings, so any difference, older
                    // or newer, counts as needing an update.
                    final boolean applicationNeedsUpdate = !(responseFirmware.application.equalsIgnoreCase(currentDeviceFirmware.application));
                    final boolean bootloaderNeedsUpdate = !(responseFirmware.bootloader.equalsIgnoreCase(currentDeviceFirmware.bootloader));

                    // With nothing to change, ENABLE_FIRMWARE_OVERRIDE forces a reinstall of both
                    // images; otherwise the process succeeds without touching the device.
                    if (applicationNeedsUpdate || bootloaderNeedsUpdate) {
                        downloadFirmware(responseFirmware.url, applicationNeedsUpdate, bootloaderNeedsUpdate);
                    } else if (Flags.ENABLE_FIRMWARE_OVERRIDE.isSet(context)) {
                        downloadFirmware(responseFirmware.url, true, true);
                    } else {
                        callback.onSuccess();
                    }
                }
            }

            @Override
            public void failure(EstimoteCloudException e) {
                L.e("Could not fetch firmwares in Estimote Cloud", e);
                callback.onFailure(new EstimoteException("Could not check firmwares in Estimote Cloud", e));
            }
        });
    }

    private void downloadFirmware(final String firmwareUrl, final boolean applicationNeedsUpdate, final boolean bootloaderNeedsUpdate) {

        infoProgress = 8;
        reportProgress(INFO_PROGRESS_DOWNLOAD_FW_FILE_STAGE, "Downloading firmware for device");

        // The download manager is created and started on the handler's thread rather than on the
        // thread that delivered the cloud reply.
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                FirmwareDownloadManager manager = new FirmwareDownloadManager(context, firmwareUrl, new FirmwareDownloadManager.FirmwareDownloadManagerCallback() {
                    @Override
                    public void onSuccess(File bootloaderFileSystem, File applicationFileSystem) {

                        // The scaler follows the version comparison, not the files received: two
                        // planned uploads use the dual value, and one planned upload uses the
                        // single value.
                        if (bootloaderNeedsUpdate && applicationNeedsUpdate) {
                            mainProgressScaler = MAIN_PROGRESS_SCALER_DUAL_BANK;
                        } else {
                            mainProgressScaler = MAIN_PROGRESS_SCALER_SINGLE_BANK;
                        }

                        infoProgress = 10;
                        reportProgress(INFO_PROGRESS_DOWNLOAD_FINISHED_STAGE, "Starting upload");

                        // The bootloader goes first only when it needs an update and its package
                        // exists; otherwise the application package is uploaded.
                        if (bootloaderNeedsUpdate && bootloaderFileSystem != null) {
                            DfuServiceCallbackReceiver.Callback dfuServiceCallback =
                                    createBootloaderUpdateCallback(applicationNeedsUpdate, applicationFileSystem, bootloaderFileSystem);
                            updateDevice(bootloaderFileSystem, dfuServiceCallback);

                        } else {
                            DfuServiceCallbackReceiver.Callback dfuServiceCallback =
                                    createAppUpdateCallback(applicationFileSystem);
                            updateDevice(applicationFileSystem, dfuServiceCallback);
                        }
                    }

                    @Override
                    public void onFailure(EstimoteException e) {
                        L.e("Could not download firmwares for this device", e);
                        callback.onFailure(new EstimoteException("Could not download firmwares for this device", e));
                    }
                });
                manager.start();
            }
        });
    }

    private void updateDevice(final File firmware,
                              final DfuServiceCallbackReceiver.Callback callback) {
        Preconditions.checkNotNull(firmware);

        // The DFU service finds the device by its MAC address and reads the zip at the given path.
        // Its results arrive through a DfuServiceCallbackReceiver that posts them to
        // mainThreadHandler and passes them to the given callback.
        final DfuServiceInitiator initiator = new DfuServiceInitiator(connection.getDevice().macAddress.toStandardString());
        initiator.setZip(firmware.getPath());
        DfuServiceCallbackReceiver callbackReceiver = new DfuServiceCallbackReceiver(mainThreadHandler, callback);
        initiator.start(context, DfuBaseService.class, callbackReceiver);
    }

    /**
     * Builds the callback for the application upload, which is always the last upload. Its
     * completion reports full progress and ends the process with success.
     */
    private DfuServiceCallbackReceiver.Callback createAppUpdateCallback(final File applicationFileSystem) {
        return new DfuServiceCallbackReceiver.Callback() {

            @Override
            public void onError(String message) {
                DeviceFirmwareUpdater.this.callback.onFailure(new EstimoteException(message));
            }

            @Override
            public void onProgress(int progress) {
                float calculatedProgress = increaseProgressAndGet(progress, false);
                reportProgress(calculatedProgress, "Uploading firmware");
            }

            @Override
            public void onFinished() {
                reportProgress(INFO_PROGRESS_COMPLETE, "Upload finished");
                callback.onSuccess();
            }

            // An authorization request from the DFU service is not handled; the whole update
            // fails.
            @Override
            public void onAuthNeeded() {
                L.d("Firmware updater -  onAuthNeeded()");
                callback.onFailure(new EstimoteException("DFU gatt status 133"));
            }
        };
    }

    /**
     * Builds the callback for the bootloader upload. When the application also needs an update,
     * completion does not end the process. Instead the connection is reauthorized, and only after
     * onConnected is the application package uploaded with a new application callback. A
     * disconnect or failed connection in between ends the process with a failure.
     */
    private DfuServiceCallbackReceiver.Callback createBootloaderUpdateCallback(final boolean applicationNeedsUpdate,
                                                                               final File applicationFileSystem,
                                                                               final File bootloaderFileSystem) {
        return new DfuServiceCallbackReceiver.Callback() {

            @Override
            public void onError(String message) {
                DeviceFirmwareUpdater.this.callback.onFailure(new EstimoteException(message));
            }

            @Override
            public void onProgress(int progress) {
                float calculatedProgress = increaseProgressAndGet(progress, true);
                reportProgress(calculatedProgress, "Uploading bootloader");
            }

            @Override
            public void onFinished() {
                if (applicationNeedsUpdate) {
                    infoProgress = 20;
                    // If the bootloader upload reached 100 in the dual case, progress already
                    // stands at (40 + 10) / 100 = 0.5, so this equal value is not forwarded. The
                    // raised infoProgress of 20 takes effect in the application's upload progress.
                    reportProgress(INFO_PROGRESS_RECOVERING_DFU_MODE, "Reconnecting to device after bootloader update");
                    connection.reauthorizeDevice(new DeviceConnectionCallback() {
                        @Override
                        public void onConnected() {
                            L.d("Successfully reauthorized");
                            updateDevice(applicationFileSystem, createAppUpdateCallback(applicationFileSystem));
                        }

                        @Override
                        public void onDisconnected() {
                            L.d("Disconnected - Device disconnected while trying to reconnect in DFU mode");
                            callback.onFailure(new EstimoteException("Device disconnected while trying to reconnect in DFU mode"));
                        }

                        @Override
                        public void onConnectionFailed(DeviceConnectionException cause) {
                            L.d("Connection failed: " + cause);
                            callback.onFailure(new EstimoteException(cause.getMessage()));
                        }
                    });
                } else {
                    reportProgress(INFO_PROGRESS_COMPLETE, "Upload finished");
                    callback.onSuccess();
                }
            }

            @Override
            public void onAuthNeeded() {
                L.d("Firmware updater -  onAuthNeeded()");
                callback.onFailure(new EstimoteException("DFU gatt status 133"));
            }
        };
    }

    /**
     * Stores the scaled share for the image being uploaded and returns both shares plus the stage
     * points as a fraction. For example, in the dual case after the bootloader is done, an
     * application report of 50 gives appProgress = (int) (50 / 2.5) = 20, and the result is (20 +
     * 40 + 20) / 100 = 0.8. In the single case, 100 / 1.1 truncates to 90, and 90 + 10 gives 1.0.
     */
    protected float increaseProgressAndGet(int progress, boolean isBootloaderUpdating) {

        if (isBootloaderUpdating) {
            bootloaderProgress = (int) (progress / mainProgressScaler);
        } else {
            appProgress = (int) (progress / mainProgressScaler);
        }

        float resultProgress = (appProgress + bootloaderProgress
                + infoProgress) / 100f;

        return resultProgress;
    }

    protected void reportProgress(float progress, String message) {
        // Only strictly larger values are forwarded, so the callback sees an increasing sequence
        // and repeated or lower values are dropped.
        if (progress > mainProgress) {
            mainProgress = progress;
            callback.onProgress(progress, message);
        }
    }

    /**
     * onSuccess or onFailure reports the outcome; onProgress receives fractions from 0.0 to 1.0
     * with a status message.
     */
    public interface Callback {
        void onSuccess();

        void onProgress(float progress, String message);

        void onFailure(EstimoteException e);
    }
}

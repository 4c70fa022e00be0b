/*
 * Runs an over-the-air firmware update for one beacon as a chain of asynchronous steps. It queries
 * the cloud for firmware, checks the beacon and learns whether a bootloader (dual) flush is
 * needed, downloads the rescue and app HEX files, flashes them, and finally writes saved settings
 * back. Each step starts the next from its success callback, mostly by posting to
 * mainThreadHandler, and a failure at any step ends the chain through callback.onFailure. The
 * check step fills bootloaderUpdateNeeded, propsToRestore and appVersion, and every later step
 * reads them. Reported progress climbs from 0 to 0.95 before onSuccess.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * OTA flush.
 */
public class BeaconOta {

    /**
     * 12000 ms waited before connecting for the bootloader flush, giving the beacon time after the
     * check step, which may reboot it for a dual flush.
     */
    private static final long BOOTLOADER_RECONNECT_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(12);
    private final Context context;
    private final MacAddress macAddress;
    private final Callback callback;
    private final Handler mainThreadHandler;
    /**
     * Set only in onUpdateNeeded. When true, the rescue HEX is flashed before the app HEX.
     */
    private boolean bootloaderUpdateNeeded;
    /**
     * Settings captured by the check step to write back after flashing; null means the update ends
     * right after the app flush.
     */
    private HashMap<UUID, Object> propsToRestore;
    /**
     * App version reported by the check step; startWithEraseAndReboot() parses it, so it must be
     * set before any flush runs.
     */
    private String appVersion;

    public BeaconOta(Context context, MacAddress macAddress, Callback callback) {
        this.context = Preconditions.checkNotNull(context, "context == null");
        this.macAddress = Preconditions.checkNotNull(macAddress, "macAddress == null");
        this.callback = Preconditions.checkNotNull(callback, "callback == null");
        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread with a Looper. Later steps are posted there, away from the cloud and
        // OkHttp callback threads.
        mainThreadHandler = new Handler();
    }

    /**
     * Starts the chain; results arrive only through the Callback passed to the constructor.
     */
    public void start() {
        L.v("Starting OTA procedure");
        fetchFirmwares();
    }

    // 1. Fetch available firmwares from Cloud
    private void fetchFirmwares() {
        callback.onProgress(0.0f, "Checking firmware status in Estimote Cloud");

        L.d("Fetching available firmwares in Estimote Cloud");

        // The cloud lookup is keyed by MAC address, and its list is handed on unfiltered to the
        // beacon check.
        InternalEstimoteCloud.getInstance().getFirmwareV1(macAddress, new CloudCallback<List<Firmware>>() {
            @Override public void success(List<Firmware> firmwares) {
                checkIfUpdateNeeded(firmwares);
            }

            @Override public void failure(EstimoteCloudException e) {
                L.e("Could not fetch firmwares in Estimote Cloud", e);
                callback.onFailure(new EstimoteException("Could not check firmwares in Estimote Cloud", e));
            }
        });
    }

    // 2. Read beacon's firmware version, and potentially reboot it when doing dual-flush.
    private void checkIfUpdateNeeded(final List<Firmware> firmwares) {
        callback.onProgress(0.1f, "Checking if beacon needs update");

        L.v("Checking if update is needed");

        mainThreadHandler.post(new Runnable() {
            @Override public void run() {
                // RebootDeviceIfUpdateNeeded decides the path. onUpdateNeeded stores the state
                // later steps read and then downloads, while onUpdateNotNeeded finishes with
                // success and no flashing.
                new RebootDeviceIfUpdateNeeded(context, macAddress, firmwares, new RebootDeviceIfUpdateNeeded.RestartCallback() {
                    @Override public void onUpdateNeeded(Firmware latestFirmware, boolean isDualFlush, String currentAppVersion,
                                                         HashMap<UUID, Object> currentConfigProps) {
                        bootloaderUpdateNeeded = isDualFlush;
                        propsToRestore = currentConfigProps;
                        appVersion = currentAppVersion;
                        downloadFirmware(latestFirmware);
                    }

                    @Override public void onUpdateNotNeeded() {
                        L.v("Beacon already has newest firmware");
                        callback.onSuccess();
                    }

                    @Override public void onFailure(EstimoteException e) {
                        L.e("Could not check if beacon needs update", e);
                        callback.onFailure(new EstimoteException("Could not check if beacon needs update", e));
                    }
                }).start();
            }
        });
    }

    // 3. Download HEX files needed for updates
    private void downloadFirmware(final Firmware latestFirmware) {
        L.v("Downloading firmwares for a beacon");

        callback.onProgress(0.2f, "Downloading firmware for beacon");

        mainThreadHandler.post(new Runnable() {
            @Override public void run() {
                // DownloadFirmware fetches both HEX files and calls onSuccess only once both have
                // arrived, so updateBeacon always gets both strings.
                new DownloadFirmware(latestFirmware, new DownloadFirmware.FirmwaresCallback() {
                    @Override public void onSuccess(String rescueFirmwareHex, String firmwareHex) {
                        updateBeacon(rescueFirmwareHex, firmwareHex);
                    }

                    @Override public void onFailure(EstimoteException e) {
                        L.e("Could not download firmwares for a beacon", e);
                        callback.onFailure(new EstimoteException("Could not download firmwares for a beacon", e));
                    }
                }).start();
            }
        });
    }

    /**
     * Chooses the path by bootloaderUpdateNeeded. A dual flush splits 0.25–0.95 into 0.25–0.6 for
     * the rescue HEX and 0.6–0.95 for the app. A plain update gives the app the whole range, since
     * 0.25 + 0.7 × 1 = 0.95.
     */
    private void updateBeacon(final String rescueFirmwareHex, final String firmwareHex) {
        L.v("Starting to update beacon (bootloader update needed: " + bootloaderUpdateNeeded + ")");
        if (bootloaderUpdateNeeded) {
            flushBootloaderAndThenApp(rescueFirmwareHex, firmwareHex);
        } else {
            flushApp(firmwareHex, 0.25f, 0.7f);
        }
    }

    private void flushBootloaderAndThenApp(final String rescueFirmwareHex, final String firmwareHex) {
        L.v("Flushing bootloader (waiting 12s before connection)");

        callback.onProgress(0.25f, "Flushing beacon's bootloader");

        // Posted with a delay rather than a plain post, so the bootloader flush connects only
        // after BOOTLOADER_RECONNECT_DELAY_MILLIS.
        mainThreadHandler.postDelayed(new Runnable() {
            @Override public void run() {
                new DoubleFirmwareFlush(context, startWithEraseAndReboot(), macAddress, rescueFirmwareHex,
                        new DoubleFirmwareFlush.Callback() {
                            @Override public void onSuccess() {
                                L.v("Bootloader flushed");
                                // The app flush starts at 0.6, exactly where the bootloader range
                                // ended (0.25 + 0.35 × 1), and adds up to 0.35 more.
                                flushApp(firmwareHex, 0.6f, 0.35f);
                            }

                            @Override public void onProgress(float progress) {
                                // Maps flush progress into the 0.25–0.6 slice; for example,
                                // progress 0.5 reports 0.25 + 0.175 = 0.425.
                                callback.onProgress(0.25f + 0.35f * progress, "Flushing bootloader");
                            }

                            @Override public void onFailure(EstimoteException e) {
                                L.e("Error while flushing bootloader", e);
                                callback.onFailure(e);
                            }
                        }).start();
            }
        }, BOOTLOADER_RECONNECT_DELAY_MILLIS);
    }

    /**
     * Needs appVersion already set by the check step. The B1.4 test is an exact string match made
     * before the version comparison; an appVersion of A2.0 compares equal to the minimum and
     * yields true.
     */
    private boolean startWithEraseAndReboot() {
        // Beacons on app version A2.0 or newer (except B1.4) are rebooted before flushing
        ComparableVersion current = new ComparableVersion(appVersion);
        ComparableVersion minimumVersion = new ComparableVersion("A2.0");
        return !appVersion.equals("B1.4") && current.compareTo(minimumVersion) >= 0;
    }

    /**
     * basePercent is reported at once, and each flush progress p maps to basePercent +
     * percentForUpdate × p. With 0.25 and 0.7, a p of 0.5 reports 0.6.
     */
    private void flushApp(final String firmwareHex, final float basePercent, final float percentForUpdate) {
        L.v("Flushing app");

        callback.onProgress(basePercent, "Flushing beacon's firmware");

        mainThreadHandler.post(new Runnable() {
            @Override public void run() {
                // startWithEraseAndReboot() is evaluated when the flush runs, so the same version
                // rule decides for both the bootloader and the app flush.
                new DoubleFirmwareFlush(context, startWithEraseAndReboot(), macAddress, firmwareHex,
                        new DoubleFirmwareFlush.Callback() {
                            @Override public void onSuccess() {
                                // With no saved settings the update ends here; otherwise success
                                // waits until the settings are written back.
                                if (propsToRestore == null) {
                                    callback.onSuccess();
                                } else {
                                    restoreBeaconSettings();
                                }
                            }

                            @Override public void onProgress(float progress) {
                                callback.onProgress(basePercent + percentForUpdate * progress, "Flushing app");
                            }

                            @Override public void onFailure(EstimoteException e) {
                                callback.onFailure(e);
                            }
                        }).start();
            }
        });
    }

    /**
     * Final step: writes propsToRestore back to the beacon and only then reports overall success.
     * A failure is wrapped with its cause.
     */
    private void restoreBeaconSettings() {
        mainThreadHandler.post(new Runnable() {
            @Override public void run() {
                new RestoreBeaconProperties(context, macAddress, propsToRestore, new RestoreBeaconProperties.Callback
                        () {
                    @Override public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override public void onFailure(EstimoteException e) {
                        callback.onFailure(new EstimoteException("Cloud not restore beacon settings", e));
                    }
                }).start();
            }
        });
    }

    /**
     * Ends with onSuccess or onFailure, with onProgress updates and a short status message along
     * the way.
     */
    public interface Callback {
        void onSuccess();

        /**
         *
         * @param totalProgress value from 0 to 1
         */
        void onProgress(float totalProgress, String message);

        void onFailure(EstimoteException e);
    }

}

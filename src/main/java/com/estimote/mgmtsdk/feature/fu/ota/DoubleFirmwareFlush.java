/*
 * Flashes one HEX image onto a beacon through FlushFirmware, optionally after an EraseAndReboot.
 * After an unexpected disconnect it reboots the beacon and flashes again from the start. Every
 * step is posted to a handler on the main looper. Progress sent to the caller only ever increases,
 * so the restarted flash does not move it backwards.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import android.content.Context;
import android.os.Handler;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.recognition.utils.MacAddress;

/**
 * Flushes a firmware HEX, optionally rebooting the beacon first.
 * Retries once in case of unexpected disconnect.
 */
class DoubleFirmwareFlush {

    private final Context context;
    private final boolean startWithEraseAndReboot;
    private final MacAddress macAddress;
    private final String firmwareHex;
    private final Callback callback;
    private final Handler mainThreadHandler;

    /**
     * Set once the retry is used; a second unexpected disconnect then becomes a failure. start()
     * does not reset it, so one instance allows one retry in total.
     */
    private boolean didExperienceUnexpectedDisconnect;
    /**
     * Highest progress forwarded so far; start() resets it to 0.
     */
    private float lastProgressSent;

    /**
     * @param startWithEraseAndReboot true if flushing has to start with a beacon reboot
     */
    public DoubleFirmwareFlush(Context context, boolean startWithEraseAndReboot, MacAddress macAddress, String firmwareHex,
                               Callback callback) {
        this.context = context;
        this.startWithEraseAndReboot = startWithEraseAndReboot;
        this.macAddress = macAddress;
        this.firmwareHex = firmwareHex;
        this.callback = callback;
        // Bound explicitly to the main Looper, so this handler works whatever thread constructs
        // the object.
        mainThreadHandler = new Handler(context.getMainLooper());
        didExperienceUnexpectedDisconnect = false;
    }

    public void start() {
        lastProgressSent = 0;
        mainThreadHandler.post(new Runnable() {
            @Override public void run() {
                // The reboot comes first, and flashing starts only from its success callback,
                // posted back to the handler.
                if (startWithEraseAndReboot) {
                    new EraseAndReboot(context, macAddress, new EraseAndReboot.RestartCallback() {
                        @Override public void onSuccess() {
                            mainThreadHandler.post(new Runnable() {
                                @Override public void run() {
                                    startInternal();
                                }
                            });
                        }

                        @Override public void onFailure(EstimoteException e) {
                            callback.onFailure(e);
                        }
                    }).start();
                } else {
                    startInternal();
                }
            }
        });
    }

    private void startInternal() {
        new FlushFirmware(context, macAddress, firmwareHex, new FlushFirmware.FlushCallback() {
            @Override public void onSuccess() {
                callback.onSuccess();
            }

            @Override public void onProgress(float progress) {
                // Drops any value not above the last one sent. For example, after 0.4 was sent, a
                // retry's fresh 0.1 through 0.4 are suppressed and 0.45 is forwarded.
                if (progress > lastProgressSent) {
                    lastProgressSent = progress;
                    callback.onProgress(lastProgressSent);
                }
            }

            @Override public void onFailure(EstimoteException e) {
                callback.onFailure(e);
            }

            @Override public void onUnexpectedDisconnect() {
                L.e("Unexpected disconnect from beacon");
                // The first disconnect triggers retry(). The flag is set right after, before the
                // posted retry runs.
                if (!didExperienceUnexpectedDisconnect) {
                    L.v("Retrying flushing firmware");
                    retry();
                    didExperienceUnexpectedDisconnect = true;
                } else {
                    callback.onFailure(new EstimoteException("Unexpected disconnect from beacon"));
                }
            }
        }).start();
    }

    /**
     * A retry always reboots first, whether or not startWithEraseAndReboot was set, and then
     * flashes the whole image again.
     */
    private void retry() {
        mainThreadHandler.post(new Runnable() {
            @Override public void run() {
                new EraseAndReboot(context, macAddress, new EraseAndReboot.RestartCallback() {
                    @Override public void onSuccess() {
                        mainThreadHandler.post(new Runnable() {
                            @Override public void run() {
                                startInternal();
                            }
                        });
                    }

                    @Override public void onFailure(EstimoteException e) {
                        callback.onFailure(new EstimoteException("Could not reboot device when retrying", e));
                    }
                }).start();
            }
        });
    }

    public interface Callback {
        void onSuccess();

        void onProgress(float progress);

        void onFailure(EstimoteException e);
    }

}

/*
 * Receives DFU service results on the handler passed in and turns each result code into a call on
 * the Callback.
 */
package com.estimote.mgmtsdk.feature.fu.dfu;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

@SuppressLint("ParcelCreator")
public class DfuServiceCallbackReceiver extends ResultReceiver {

    private Callback callback;

    public DfuServiceCallbackReceiver(Handler handler, Callback callback) {
        super(handler);
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Code -1 is an error carrying its error-type number, 0 is progress with a percentage from
        // the data extra, 1 is finished, and 2 means authorization is needed. Any other code is
        // ignored.
        switch (resultCode) {
            case -1: {
                callback.onError("Error code: " + resultData.getInt("com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_ERROR_TYPE"));
                break;
            }
            case 0: {
                callback.onProgress(resultData.getInt("com.estimote.sdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.extra.EXTRA_DATA"));
                break;
            }
            case 1: {
                callback.onFinished();
                break;
            }
            case 2:{
                callback.onAuthNeeded();
                break;
            }
        }
    }

    public interface Callback {
        void onError(String message);

        void onAuthNeeded();

        void onProgress(int progressValue);

        void onFinished();
    }
}

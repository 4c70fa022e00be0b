/*
 * Downloads a firmware's rescue and app HEX files with two concurrent OkHttp requests and reports
 * both texts together once both have arrived. Each response handler stores its body in a field and
 * then calls notifySuccess, which fires only when both fields are set. A transport error or
 * non-2xx status goes to notifyFailure instead. The callbacks run on OkHttp's worker threads, not
 * the caller's.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import com.estimote.coresdk.cloud.model.Firmware;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Callback;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.OkHttpClient;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Protocol;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Request;
import com.estimote.coresdk.repackaged.okhttp_v2_2_0.com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Download rescue and app HEX files needed to flush beacon.
 */
public class DownloadFirmware {

    private final OkHttpClient client;
    private final Firmware firmware;
    private final FirmwaresCallback callback;
    /**
     * Filled from OkHttp threads; both this and firmwareHex must be non-null before onSuccess.
     */
    private String rescueFirmwareHex;
    private String firmwareHex;
    /**
     * With didSendSuccess, limits onFailure and onSuccess to at most one report each, even when
     * both requests finish.
     */
    private boolean didSendError;
    private boolean didSendSuccess;

    public DownloadFirmware(Firmware firmware, FirmwaresCallback callback) {
        this.firmware = firmware;
        this.callback = callback;
        client = new OkHttpClient();
        // Each of the connect, write and read timeouts is 30 seconds.
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setWriteTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        // OkHttp requires HTTP/1.1 in this list; HTTP/2 is allowed alongside it.
        List<Protocol> protocolList = new ArrayList<>();
        protocolList.add(Protocol.HTTP_1_1);
        protocolList.add(Protocol.HTTP_2);
        client.setProtocols(protocolList);
        didSendError = false;
    }

    public void start() {
        // Both requests are built up front and enqueued without waiting, so the downloads run in
        // parallel and may finish in either order.
        Request rescueRequest = new Request.Builder().url(firmware.rescueUrl).build();
        Request appRequest = new Request.Builder().url(firmware.url).build();

        client.newCall(rescueRequest).enqueue(new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                notifyFailure(e);
            }

            @Override public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    notifyUnsuccessfulResponse(response);
                    return;
                }
                // body().string() reads the whole HEX into memory and closes the body.
                rescueFirmwareHex = response.body().string();
                notifySuccess();
            }
        });

        client.newCall(appRequest).enqueue(new Callback() {
            @Override public void onFailure(Request request, IOException e) {
                notifyFailure(e);
            }

            @Override public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    notifyUnsuccessfulResponse(response);
                    return;
                }
                firmwareHex = response.body().string();
                notifySuccess();
            }
        });
    }

    private void notifyUnsuccessfulResponse(Response response) throws IOException {
        // Closing the unread body releases the connection before the failure is reported.
        response.body().close();
        notifyFailure(new IOException("Unexpected HTTP status " + response.code()));
    }

    /**
     * A failed download leaves its field null, so notifySuccess can no longer fire once a failure
     * has been reported.
     */
    private void notifyFailure(Exception e) {
        if (!didSendError) {
            didSendError = true;
            callback.onFailure(new EstimoteException("Could not download firmware", e));
        }
    }

    /**
     * synchronized because both response handlers may call it at once. Whichever finishes second
     * sees both fields set and reports success.
     */
    private synchronized void notifySuccess() {
        if (!didSendSuccess && rescueFirmwareHex != null && firmwareHex != null) {
            didSendSuccess = true;
            callback.onSuccess(rescueFirmwareHex, firmwareHex);
        }
    }

    public interface FirmwaresCallback {

        void onSuccess(String rescueFirmwareHex, String firmwareHex);

        void onFailure(EstimoteException e);

    }

}

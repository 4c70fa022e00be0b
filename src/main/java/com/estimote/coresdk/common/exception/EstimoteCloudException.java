/*
 * Turns a failed Estimote Cloud call into an unchecked exception that carries the HTTP status and
 * response body. One constructor extracts both from a RetrofitError, and the other takes them
 * directly.
 */
package com.estimote.coresdk.common.exception;

import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.Okio;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.RetrofitError;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;

/**
 * Exception describing an error returned by Estimote Cloud.
 */
public class EstimoteCloudException extends EstimoteException {

    public final int errorCode;
    public final String body;

    public EstimoteCloudException(RetrofitError error) {
        super(error.getMessage(), error);
        // -1 marks an error that had no HTTP response.
        this.errorCode = error.getResponse() != null ? error.getResponse().getStatus() : -1;
        this.body = bodyAsString(error.getResponse());
    }

    public EstimoteCloudException(int errorCode, String body) {
        super(body);
        this.errorCode = errorCode;
        this.body = body;
    }

    private static String bodyAsString(Response response) {
        if (response == null) {
            return null;
        }

        try {
            // Reads the whole body as UTF-8. Any exception here yields a null body rather than
            // replacing the original error.
            return Okio.buffer(Okio.source(response.getBody().in())).readUtf8();
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Base checked exception for device connection failures, which most exceptions in this package
 * extend. Its static factory turns a cloud error into the matching subclass based on the cloud's
 * error code.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceSettingsErrors;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSyntaxException;

public class DeviceConnectionException extends Exception {

    public DeviceConnectionException() {
    }

    public DeviceConnectionException(String message) {
        super(message);
    }

    public DeviceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeviceConnectionException(Throwable cause) {
        super(cause);
    }

    /**
     * Chooses the exception by e.errorCode; codes without a case, and a 400 whose body fails to
     * parse, fall through to the generic server error at the end.
     */
    public static DeviceConnectionException fromCloudException(
            DeviceId deviceId, EstimoteCloudException e)
    {
        switch (e.errorCode) {
            case 400:
                // A 400 body is read as per-setting errors; malformed JSON raises
                // JsonSyntaxException, which sends control to the generic error below.
                try {
                    DeviceSettingsErrors errors =
                            InternalEstimoteCloud.createCommonGsonAdapter()
                                    .fromJson(e.body, DeviceSettingsErrors.class);
                    return new DeviceConfigurationException(errors);
                } catch (JsonSyntaxException ignore) {
                    // ignore -- we'll return a generic error
                }
                // Reached only when parsing failed, so a 400 ends up as "Server status 400:
                // <body>".
                break;
            case 401:
                return new DeviceAuthenticationException("Cloud authorization status");
            case 403:
                return new NotOwnerException(deviceId);
            case 404:
                return new DeviceConnectionException("Device not found");
            // -1 is kept apart from server codes and keeps the cloud exception as the cause.
            case -1:
                return new DeviceConnectionException("Network status", e);
        }

        // Example: errorCode 500 with body "oops" gives "Server status 500: oops", with the cloud
        // exception attached as the cause.
        return new DeviceConnectionException(String.format(
                "Server status %d: %s", e.errorCode, e.body), e);
    }

}

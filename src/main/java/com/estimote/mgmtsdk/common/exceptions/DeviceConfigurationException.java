/*
 * Connection failure for rejected device settings; it keeps the parsed error object and uses its
 * JSON form as the message.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.DeviceSettingsErrors;

public class DeviceConfigurationException extends DeviceConnectionException {

    private DeviceSettingsErrors errors;

    public DeviceConfigurationException(DeviceSettingsErrors errors) {
        // The message is the errors re-serialized with the cloud's shared adapter, so it reads as
        // the same JSON structure that was parsed.
        super(InternalEstimoteCloud.createCommonGsonAdapter().toJson(errors));
        this.errors = errors;
    }

    public DeviceSettingsErrors getErrors() {
        return errors;
    }
}

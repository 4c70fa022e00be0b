/*
 * Connection failure for a rejected setting value, built either from the setting and value or from
 * an ErrorCode's message.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

public class InvalidSettingValueException extends DeviceConnectionException {

    public <T> InvalidSettingValueException(SettingId<T> id, T value) {
        super("Invalid value " + value + " for " + id);
    }

    public InvalidSettingValueException(ErrorCode code) {
        super(code.getMessage());
    }
}

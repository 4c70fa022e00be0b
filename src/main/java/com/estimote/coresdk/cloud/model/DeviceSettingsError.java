/*
 * Carries one device's settings-validation result: the device identifier and a list of errors,
 * each with a type, a message and a source path.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents settings validation error.
 */
public class DeviceSettingsError implements Serializable {

    public static class Source implements Serializable {
        @SerializedName("path")
        String path;
    }

    public static class Error implements Serializable {

        @SerializedName("source")
        public Source source;

        @SerializedName("type")
        public String type;

        @SerializedName("message")
        public String message;

    }

    @SerializedName("identifier")
    public DeviceId deviceId;

    /**
     * Starts empty, so a response without an "errors" key leaves an empty list, not null.
     */
    @SerializedName("errors")
    public List<DeviceSettingsError.Error> errors = new ArrayList<>();
}

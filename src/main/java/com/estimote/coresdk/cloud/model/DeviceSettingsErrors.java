package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Body of a rejected settings update: the validation errors per device.
 */
public class DeviceSettingsErrors implements Serializable {

    @SerializedName("errors")
    public List<DeviceSettingsError> errors = new ArrayList<>();
}

package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * Reply of the v3 device endpoint, which wraps the device in "data" like the other v3 replies.
 */
public class DeviceV3 {

    @SerializedName("data")
    public Device device;
}

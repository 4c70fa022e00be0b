package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * Represents device's owner information
 * for now only an email address is supported
 */
public class DeviceOwner {

    public static class Data {

        @SerializedName("email")
        public String email;

    }

    /**
     * The email sits under "data", so the expected JSON is {"data":{"email":...}}. data is null
     * when that key is absent.
     */
    @SerializedName("data")
    public Data data;

}

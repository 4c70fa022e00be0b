/*
 * Gson fills these fields from the snake_case keys; every field is a boxed or reference type, so
 * an absent key stays null.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * Nearable settings as the sticker endpoints carry them.
 */
public class NearableInfoSettings {

    /**
     * Typed as NearableMode, whose text field holds the cloud's names for these modes.
     */
    @SerializedName("broadcasting_scheme")
    public NearableMode broadcastingScheme;

    @SerializedName("power")
    public Integer power;

    @SerializedName("interval")
    public Integer interval;

    @SerializedName("eddystone_url")
    public String eddystoneUrl;

    @SerializedName("motion_only_enabled")
    public Boolean motionOnlyEnabled;

    @SerializedName("hardware")
    public String hardware;

    @SerializedName("firmware")
    public String firmware;
}

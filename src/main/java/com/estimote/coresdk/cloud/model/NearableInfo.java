package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * A nearable (sticker) as the cloud knows it. Every field is nullable, so a partial object sent
 * with PATCH changes only what is set.
 */
public class NearableInfo {

    public static class BatteryLevel {

        @SerializedName("voltage")
        public Float voltage;
    }

    @SerializedName("name")
    public String name;

    @SerializedName("identifier")
    public String identifier;

    @SerializedName("color")
    public Color color;

    @SerializedName("type")
    public NearableType type;

    @SerializedName("settings")
    public NearableInfoSettings settings;

    @SerializedName("major")
    public Integer major;

    @SerializedName("minor")
    public Integer minor;

    @SerializedName("uuid")
    public UUID uuid;

    @SerializedName("battery_level")
    public BatteryLevel batteryLevel;

    @SerializedName("broken_temperature")
    public Boolean brokenTemperature;

    @SerializedName("broken_motion")
    public Boolean brokenMotion;
}

/*
 * Minimal immutable pair of a beacon color and a MAC address as plain text, mapped to JSON keys
 * "color" and "mac" by Gson. It has only a constructor and a readable toString.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconPublicInfo {

    @SerializedName("color")
    public final Color color;
    @SerializedName("mac")
    public final String macAddress;

    public BeaconPublicInfo(Color color, String macAddress) {
        this.color = color;
        this.macAddress = macAddress;
    }

    @Override
    public String toString() {
        return "BeaconPublicInfo{" +
                "color=" + color +
                ", macAddress='" + macAddress + '\'' +
                '}';
    }
}

/*
 * Immutable Gson mapping of a JSON object with a "mac" string and a "real_id" number; realId is
 * boxed, so it stays null when the key is absent. Only construction and toString are provided.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class BeaconSecurity {

    @SerializedName("mac")
    public final String macAddress;
    @SerializedName("real_id")
    public final Integer realId;

    public BeaconSecurity(String macAddress, Integer realId) {
        this.macAddress = macAddress;
        this.realId = realId;
    }

    @Override
    public String toString() {
        return "BeaconSecurity{" +
                "macAddress='" + macAddress + '\'' +
                ", realId='" + realId + '\'' +
                '}';
    }
}

/*
 * Pairs an identifier string with its GoogleType, so Gson reads and writes both under the JSON
 * keys "id" and "type".
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class AdvertisedId {

    @SerializedName("type")
    public GoogleType type;

    @SerializedName("id")
    public String     id;

}

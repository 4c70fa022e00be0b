package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A model class that represents a response
 * to a mesh update, with its errors and successes
 */
public class MeshResponse {

    /**
     * Errors come back as plain strings and successes as DeviceId; either list is null when its
     * key is absent.
     */
    @SerializedName("errors")
    public List<String> errors;

    @SerializedName("successes")
    public List<DeviceId> successes;

}

package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * A model class that represents a mesh key and its encrypted form
 */
public class MeshKey {

    /**
     * The key and its encrypted form are separate fields; either may be null when absent.
     */
    @SerializedName("mesh_key")
    public String key;

    @SerializedName("encrypted_mesh_key")
    public String encryptedKey;

}

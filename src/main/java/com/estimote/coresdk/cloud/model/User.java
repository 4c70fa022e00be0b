package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * The cloud account: returned by login and stored as the logged-in user.
 */
public class User {

    @SerializedName("email")
    public String email;

    /**
     * Primitive: a missing value reads as false.
     */
    @SerializedName("is_admin")
    public boolean isAdmin;
}

package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * Model class for a device with pending firmware or settings updates
 */
public class DeviceToUpdate {

    @SerializedName("identifier")
    public DeviceId identifier;

    /**
     * Both flags are boxed and stay null when absent; unboxing them straight into boolean throws
     * NullPointerException.
     */
    @SerializedName("pending_firmware")
    public Boolean pendingFirmware;

    @SerializedName("pending_settings")
    public Boolean pendingSettings;
}

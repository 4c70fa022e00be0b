/*
 * Describes one mesh as Gson reads it: identifier, name, key, type, the member device ids, the ids
 * listed for update and a shared settings block.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Used for representation of basic Estimote mesh info from the Cloud.
 */
public class MeshInfo {

    @SerializedName("mesh_identifier")
    public Integer meshIdentifier;

    @SerializedName("mesh_name")
    public String name;

    @SerializedName("mesh_key")
    public String meshKey;

    @SerializedName("mesh_type")
    public MeshType meshType;

    @SerializedName("devices")
    public List<DeviceId> devices;

    @SerializedName("devices_for_update")
    public List<DeviceId> devicesForUpdate;

    /**
     * Reuses Device.Settings, so mesh-level settings parse exactly like a single device's.
     */
    @SerializedName("settings")
    public Device.Settings settings;

}

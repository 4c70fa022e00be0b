package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the v3 device list: the devices under "data", paging details under "meta".
 */
public class DevicesList {

    public static class Meta {

        /**
         * Number of devices on all pages together.
         */
        @SerializedName("total_count")
        public Integer totalCount;
    }

    @SerializedName("data")
    public List<Device> devices;

    @SerializedName("meta")
    public Meta meta;
}

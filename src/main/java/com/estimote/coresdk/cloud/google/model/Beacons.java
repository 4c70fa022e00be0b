/*
 * Describes the shape Gson uses for a beacon list. The list holds BeaconInfo records, each with a
 * name, a description, an advertised identifier and attachments. An attachment's data and
 * namespacedType are kept as raw strings, not decoded here. Gson fills the public fields using
 * their serialized names.
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

public class Beacons {

    @SerializedName("beacons")
    public List<BeaconInfo> beacons;

    public static class BeaconInfo {

        @SerializedName("beaconName")
        public String beaconName;

        @SerializedName("description")
        public String description;

        @SerializedName("advertisedId")
        public AdvertisedId advertisedId;

        /**
         * The JSON key "attachments" feeds a field named attachmentInfo, so renaming the field
         * does not change the wire format.
         */
        @SerializedName("attachments")
        public List<AttachmentInfo> attachmentInfo;

    }

    public static class AttachmentInfo {
        @SerializedName("data")
        public String data;

        @SerializedName("namespacedType")
        public String namespacedType;
    }

}

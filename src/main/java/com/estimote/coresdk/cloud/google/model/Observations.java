/*
 * Describes the shape Gson uses for a namespaced type string plus a list of Observation entries.
 * Each entry holds an advertised ID, a timestamp and telemetry, and Gson binds all of them by
 * their serialized names.
 */
package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a list of Google Proximity Beacons API observations.
 */
public class Observations {

    @SerializedName("namespacedTypes")
    public String namespacedTypes;

    @SerializedName("observations")
    public List<Observation> observations;

    public static class Observation {

        @SerializedName("advertisedId")
        public AdvertisedId advertisedId;

        /**
         * The timestamp is a String, not a number, so Gson reads and writes it as JSON text.
         */
        @SerializedName("timestampMs")
        public String timestampMs;

        @SerializedName("telemetry")
        public String telemetry;
    }
}

/*
 * Records one region event for Gson: its type, region string, foreground flag, device id,
 * timestamp and an optional GPS position.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

public class Event {

    @SerializedName("event")
    public EventType eventType;

    @SerializedName("region")
    public String region;

    /**
     * foreground and timestamp are primitives, so a missing key reads as false and 0 rather than
     * null.
     */
    @SerializedName("foreground")
    public boolean foreground;

    @SerializedName("device_id")
    public String deviceId;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("gps_location")
    public GpsLocation gpsLocation;

    public static class GpsLocation {

        @SerializedName("latitude")
        public double latitude;

        @SerializedName("longitude")
        public double longitude;

        public GpsLocation(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    @Override
    public String toString() {
        // Only whether gpsLocation is set is printed, so coordinates never reach the log text.
        return "Event{" +
                "eventType=" + eventType +
                ", region='" + region + '\'' +
                ", foreground=" + foreground +
                ", deviceId='" + deviceId + '\'' +
                ", timestamp=" + timestamp +
                ", gpsLocation=" + (gpsLocation != null) +
                '}';
    }

}

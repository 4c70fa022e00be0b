/*
 * Gson fills the public fields from the snake_case keys named in each annotation, with the motion
 * state and error flags grouped in the nested Motion and Warnings objects.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Vector;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

/**
 * One telemetry reading of a device as uploaded to the cloud. Durations are in seconds, the
 * timestamp in epoch milliseconds.
 */
public class Telemetry {

    public static class Motion {

        /**
         * Boxed, so an absent state stays null, while the two durations below are primitives that
         * read 0 when absent.
         */
        @SerializedName("current_state")
        public Boolean currentState;

        @SerializedName("current_state_duration")
        public long currentStateDuration;

        @SerializedName("previous_state_duration")
        public long previousStateDuration;
    }

    public static class Warnings {

        /**
         * Both flags are boxed, so each is null when its key is absent.
         */
        @SerializedName("application_error")
        public Boolean applicationError;

        @SerializedName("rtc_error")
        public Boolean rtcError;
    }

    @SerializedName("identifier")
    public DeviceId identifier;

    @SerializedName("acceleration")
    public Vector acceleration;

    @SerializedName("magnetic_field")
    public Vector magneticField;

    /**
     * The readings from here through timestamp are primitives, so a missing key reads as 0 and
     * cannot be told apart from a real zero reading.
     */
    @SerializedName("ambient_light")
    public float ambientLight;

    @SerializedName("temperature")
    public float temperature;

    @SerializedName("pressure")
    public float pressure;

    @SerializedName("battery_voltage")
    public int batteryVoltage;

    @SerializedName("uptime")
    public long uptime;

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("motion")
    public Motion motion;

    @SerializedName("warnings")
    public Warnings warnings;
}

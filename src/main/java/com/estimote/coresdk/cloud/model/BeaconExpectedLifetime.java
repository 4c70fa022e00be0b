/*
 * Immutable Gson-mapped holder of four maps, each keyed by a string and giving a TimeValue. A
 * TimeValue pairs a time, kept as unparsed text, with an alert flag. The class only carries this
 * data and has no behaviour beyond construction.
 */
package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.annotations.SerializedName;

import java.util.Map;

public class BeaconExpectedLifetime {
    /**
     * These codes are strings, the same type as the keys of the maps below, so they can be used as
     * lookup keys without conversion.
     */
    public static final String NO_POWER_MODES = "0";
    public static final String BASIC_AND_SMART_POWER_MODE = "3";
    public static final String BASIC_POWER_MODE = "1";
    public static final String SMART_POWER_MODE = "2";

    @SerializedName("interval")
    public final Map<String, TimeValue> intervals;
    @SerializedName("range")
    public final Map<String, TimeValue> ranges;
    @SerializedName("power_mode")
    public final Map<String, TimeValue> powerModes;
    @SerializedName("broadcasting_schemes")
    public final Map<String, TimeValue> broadcastingSchemes;

    public BeaconExpectedLifetime(Map<String, TimeValue> intervals, Map<String, TimeValue> ranges,
                                  Map<String, TimeValue> powerModes, Map<String, TimeValue> broadcastingSchemes) {
        this.intervals = intervals;
        this.ranges = ranges;
        this.powerModes = powerModes;
        this.broadcastingSchemes = broadcastingSchemes;
    }

    /**
     * The JSON keys are the single letters "t" and "a"; time stays a String, so any parsing into a
     * number or duration happens outside this class.
     */
    public static class TimeValue {
        @SerializedName("t")
        public final String time;
        @SerializedName("a")
        public final boolean alert;

        public TimeValue(String time, boolean alert) {
            this.time = time;
            this.alert = alert;
        }
    }
}

package com.estimote.coresdk.cloud.google.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

public enum GoogleType {

    /** Type wasn't received in Google API response. */
    TYPE_UNSPECIFIED("type_unspecified"),

    /** Eddystone without ephemeral identifiers (no rotation in time). */
    EDDYSTONE("eddystone"),

    /** iBeacon. */
    IBEACON("ibeacon"),

    /** AltBeacon. */
    ALTBEACON("altbeacon"),

    /** Eddystone with ephemeral identifiers (with rotation over time). */
    EDDYSTONE_EID("eddystone_eid");


    public final String text;

    GoogleType(String text) {
        this.text = text;
    }

    /**
     * A null argument fails the precondition check. Any text that matches no constant's text
     * exactly, including a different letter case, yields TYPE_UNSPECIFIED rather than an error.
     */
    public static GoogleType fromString(String typeString) {
        Preconditions.checkNotNull(typeString, "typeString == null");

        for (GoogleType value : GoogleType.values()) {
            if (typeString.equals(value.text)) {
                return value;
            }
        }

        return TYPE_UNSPECIFIED;
    }

    /**
     * Returns the wire text, so what is written back is the same string fromString reads.
     */
    @Override
    public String toString() {
        return text;
    }

}

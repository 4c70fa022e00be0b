package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

/**
 * What a nearable is attached to, as set in the cloud.
 */
public enum NearableType {
    ALL("All"),
    DOG("Dog"),
    CAR("Car"),
    FRIDGE("Fridge"),
    BAG("Bag"),
    BIKE("Bike"),
    CHAIR("Chair"),
    BED("Bed"),
    DOOR("Door"),
    SHOE("Shoe"),
    GENERIC("Generic"),
    UNKNOWN("Unknown");

    public final String text;

    NearableType(String text) {
        this.text = text;
    }

    /**
     * Matches the text ignoring case; anything else gives UNKNOWN.
     */
    public static NearableType fromString(String text) {
        Preconditions.checkNotNull(text, "text == null");
        for (NearableType type : values()) {
            if (type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return text;
    }
}

package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

/**
 * Describes region event types.
 */
public enum EventType {

    /**
     * Event type for moving into a specified region.
     */
    ENTER("enter"),

    /**
     * Event type for moving out of a specified region.
     */
    EXIT("exit"),

    /**
     * Event type for closest available Beacon.
     */
    IMMEDIATE("immediate"),

    /**
     * Event type for nearest available Beacon.
     */
    NEAR("near"),

    /**
     * Event type for furthest available Beacon.
     */
    FAR("far"),

    /**
     * Event type used if cannot be read from received data.
     */
    UNKNOWN("unknown");

    public final String text;

    EventType(String text) {
        this.text = text;
    }

    /**
     * Used for conversion of String to EventType.
     *
     * @param typeString String representation (for example: "enter" or "exit")
     * @return proper EventType if it exists, otherwise UNKNOWN
     */
    public static EventType fromString(String typeString) {
        Preconditions.checkNotNull(typeString, "typeString == null");

        // Matching is exact and case-sensitive: "Enter" gives UNKNOWN, and so does "unknown"
        // itself.
        for (EventType type : EventType.values()) {
            if (typeString.equals(type.text)) {
                return type;
            }
        }

        return EventType.UNKNOWN;
    }

    /**
     * Used for conversion of EventType to String.
     *
     * @return String representation of an event type, for example "enter" or "exit"
     */
    @Override
    public String toString() {
        // Returns the lowercase text, which is not the same as name().
        return text;
    }

    /**
     * Determines whether an event type corresponds to a ranging event.
     *
     * @return true if it is of a ranging event, otherwise false.
     */
    public boolean isRangingEvent() {
        // Everything except ENTER and EXIT counts as ranging, including UNKNOWN. A newly added
        // constant will count as ranging unless it is excluded here.
        return this != EventType.ENTER
                && this != EventType.EXIT;
    }

}

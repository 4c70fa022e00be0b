package com.estimote.coresdk.cloud.model;

/**
 * When a beacon broadcasts at all.
 */
public enum ConditionalBroadcasting {
    /**
     * Always.
     */
    OFF,
    /**
     * Only while it moves.
     */
    MOTION_ONLY,
    /**
     * Not while it lies upside down.
     */
    FLIP_TO_SLEEP
}

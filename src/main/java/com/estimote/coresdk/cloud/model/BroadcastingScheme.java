package com.estimote.coresdk.cloud.model;

/**
 * Which packet a beacon broadcasts by default.
 */
public enum BroadcastingScheme {
    /**
     * iBeacon packets.
     */
    ESTIMOTE_DEFAULT,
    EDDYSTONE_UID,
    EDDYSTONE_URL,
    EDDYSTONE_EID,
    NEARABLE
}

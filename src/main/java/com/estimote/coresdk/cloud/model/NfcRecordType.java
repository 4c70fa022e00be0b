package com.estimote.coresdk.cloud.model;

import com.estimote.coresdk.common.internal.utils.Preconditions;

/**
 * Kind of an NFC record stored on a device; toString gives the cloud's name.
 */
public enum NfcRecordType {
    URI("uri"),
    ANDROID_PACKAGE("android_package"),
    UNKNOWN("unknown");

    public final String text;

    NfcRecordType(String text) {
        this.text = text;
    }

    /**
     * Exact match on the cloud's name; anything else gives UNKNOWN.
     */
    public static NfcRecordType fromString(String text) {
        Preconditions.checkNotNull(text, "text == null");
        for (NfcRecordType type : values()) {
            if (type.text.equals(text)) {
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

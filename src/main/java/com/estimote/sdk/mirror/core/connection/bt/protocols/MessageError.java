/*
 * Names the status byte of a delivery confirmation, plus TIMEOUT, which TransferManager reports
 * itself when no confirmation arrives.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

public enum MessageError {

    SUCCESS(0),
    BAD_FORMAT(1),
    BAD_COMPRESSION(2),
    BAD_ENCRYPTION(3),
    BAD_CRC(4),
    BAD_ENCRYPTION_KEY(5),
    TIMEOUT(6),
    TOO_BIG(7),
    ENCRYPTION_REQUIRED(8),
    UNKNOWN(-1);

    private int code;

    MessageError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Scans the values and compares the signed byte, so 0xFF matches UNKNOWN's -1 and any other
     * unlisted byte also falls back to UNKNOWN.
     */
    public static MessageError fromCode(byte code) {
        for (MessageError e : MessageError.values()) {
            if (e.code == code) return e;
        }
        return UNKNOWN;
    }
}

/*
 * Wraps a raw delivery status byte and names it through MessageError in the message text, for
 * example "Mirror message delivery exception BAD_CRC(4)".
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;

public class MirrorMessageException extends MirrorException {

    private final byte code;

    public MirrorMessageException(byte code) {
        super("Mirror message delivery exception " + MessageError.fromCode(code) +
            "(" + code + ")");
        this.code = code;
    }

    public byte getErrorCode() {
        return code;
    }

    /**
     * Maps the byte on each call, so an unlisted byte gives UNKNOWN while getErrorCode still
     * returns the raw value.
     */
    public MessageError getError() {
        return MessageError.fromCode(code);
    }
}

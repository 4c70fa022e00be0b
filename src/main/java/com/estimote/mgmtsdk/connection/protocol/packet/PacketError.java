package com.estimote.mgmtsdk.connection.protocol.packet;

/**
 * Framing faults of a reassembled response, found on the phone side.
 */
public enum PacketError {
    INCONSICTENT_REGISTER,
    INVALID_CHECKSUM,
    WRONG_REGISTER
}

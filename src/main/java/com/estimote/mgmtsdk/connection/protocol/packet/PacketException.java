/*
 * Carries a packet-level failure, its PacketError and the register it concerns, as a device
 * connection exception whose message names the error and the register in hexadecimal.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public class PacketException extends DeviceConnectionException {

    private PacketError error;
    private Short registerId;

    public PacketException(PacketError error, Short registerId) {
        super(String.format("Packet status: %s register %x", error.name(), registerId));
        this.error = error;
        this.registerId = registerId;
    }

    public PacketError getError() {
        return error;
    }

    public Short getRegisterId() {
        return registerId;
    }
}

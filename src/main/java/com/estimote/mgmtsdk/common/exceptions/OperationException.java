/*
 * Connection failure for an error status returned by the device, with the register number included
 * in the message.
 */
package com.estimote.mgmtsdk.common.exceptions;

import com.estimote.mgmtsdk.connection.protocol.packet.Packet;

public class OperationException extends DeviceConnectionException {

    private Packet.StatusType register;
    private Packet.StatusType error;

    public OperationException(Packet.StatusType error, int register) {
        // The register is printed in hex, so register 26 appears as "register=1a".
        super(String.format("Error %s  ,register=%x)", error.toString(), register));
        this.error = error;
    }

    public Packet.StatusType getError() {
        return error;
    }
}

/*
 * Contract for framing one message as bytes for a given pipe and MTU.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import com.estimote.sdk.mirror.core.connection.Message;

interface ProtocolDataWriter {
    byte[] writeData(Message inputMessage, byte pipeNumber, int mtu);
}

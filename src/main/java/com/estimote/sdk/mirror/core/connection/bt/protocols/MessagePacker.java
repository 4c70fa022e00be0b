/*
 * Prepares outgoing message data. The one-argument packMessage deflates the data and keeps the
 * result only if it is shorter. It appends a big-endian CRC-16 of whichever payload it kept and
 * returns a message flagged compressed or not, and never encrypted; I/O failures become
 * MirrorMessageTransformationException. The KeyType overload prepends one byte with the key type
 * in its high nibble and carries the input's flags over unchanged.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import com.estimote.sdk.mirror.core.cloud.model.KeyType;
import com.estimote.sdk.mirror.core.common.exception.MirrorMessageTransformationException;
import com.estimote.sdk.mirror.core.connection.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.DeflaterOutputStream;

public class MessagePacker {

    private static final int CRC_SIZE = 2;

    public static Message packMessage(Message inputMessage) throws MirrorMessageTransformationException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            byte[] data = inputMessage.getData();
            DeflaterOutputStream gzip = new DeflaterOutputStream(byteStream);
            gzip.write(data);
            gzip.flush();
            // close() finishes the deflate stream, so the byte array read next holds the complete
            // output.
            gzip.close();
            boolean compressed;
            byte[] payload = byteStream.toByteArray();
            // Output that is equal or longer keeps the raw data; for example, 10 bytes that
            // deflate to 18 stay 10 bytes with compressed false.
            if(payload.length < data.length) {
                compressed = true;
            } else {
                compressed = false;
                payload = data;
            }

            ByteBuffer dataPacket = ByteBuffer.allocate(payload.length + CRC_SIZE);
            dataPacket.order(ByteOrder.BIG_ENDIAN);
            dataPacket.put(payload);
            // The CRC covers only the payload, which is what MessageUnpacker.checkCrc recomputes
            // over all but the last two bytes.
            short crc = Crc.calculateCrc16(payload);
            dataPacket.putShort(crc);

            return new Message(inputMessage.getChannel(), dataPacket.array(), compressed, false);
        } catch (IOException e) {
            throw new MirrorMessageTransformationException(e);
        }
    }

    public static Message packMessage(Message inputMessage, KeyType keyType) {
        byte[] data = inputMessage.getData();
        ByteBuffer dataPacket = ByteBuffer.allocate(data.length + 1);
        dataPacket.order(ByteOrder.BIG_ENDIAN);
        // The low nibble stays zero, so a key type value of 2 gives 0x20.
        byte keyTypeByte = (byte)(keyType.getValue() << 4);
        dataPacket.put(keyTypeByte);
        dataPacket.put(data);

        return new Message(inputMessage.getChannel(), dataPacket.array(), inputMessage.isCompressed(), inputMessage.isEncrypted());
    }

}

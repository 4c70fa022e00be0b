/*
 * Handles received message data. checkCrc checks a trailing big-endian CRC-16 against the rest of
 * the bytes and returns the data without it. unpackMessage passes that result to MsgPackUtils to
 * get JSON, and removeKeyTypeFromData strips a leading key-type byte. Data that is too short and
 * CRC mismatches are thrown as MirrorException.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.bt.MsgPackUtils;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.json.JSONObject;

public class MessageUnpacker {

    private static final String TAG = MessageUnpacker.class.getSimpleName();

    public JSONObject unpackMessage(Message inputMessage) throws IOException, DataFormatException, MirrorException {
        Message message = checkCrc(inputMessage);

        byte[] data = message.getData();

        return MsgPackUtils.convertToJson(data);
    }

    public Message checkCrc(Message inputMessage) throws IOException, DataFormatException, MirrorException {
        byte[] data = inputMessage.getData();

        // Two bytes is the minimum length; such data passes with an empty payload only if its CRC
        // equals 0xFFFF, the CRC of no bytes.
        if (data.length < 2) {
            throw new MirrorException(String.format("Message too short: " + data.length + "b"));
        }

        // Each byte is masked before the two are combined so sign extension cannot leak in;
        // trailing bytes 0xA1 0x0F give 0xA10F.
        short deviceCrc = (short) ((data[data.length - 2] & 0xff) << 8 | data[data.length - 1]
                & 0xff);
        short computedCrc = Crc.calculateCrc16(data, data.length - 2);

        if (deviceCrc != computedCrc) {
            throw new MirrorException(String.format("Invalid crc %02x!=%02x",
                    deviceCrc, computedCrc));
        }

        byte[] truncatedData = new byte[data.length - 2];
        System.arraycopy(data, 0, truncatedData, 0, truncatedData.length);

        // The result is built from the channel and data only, so the input's compressed and
        // encrypted flags are not passed on.
        return new Message(inputMessage.getChannel(), truncatedData);
    }

    public Message removeKeyTypeFromData(Message inputMessage) {
        Message resultMessage;
        byte[] data = inputMessage.getData();
        // Empty data is returned unchanged; otherwise the first byte is cut off and the flags are
        // kept.
        if(data.length >= 1) {
            byte[] dataWithoutKeyType = new byte[inputMessage.getData().length - 1];
            System.arraycopy(inputMessage.getData(), 1, dataWithoutKeyType, 0, dataWithoutKeyType.length);
            resultMessage = new Message(inputMessage.getChannel(), dataWithoutKeyType, inputMessage.isCompressed(), inputMessage.isEncrypted());
        } else {
            resultMessage = inputMessage;
        }
        return resultMessage;
    }

}

/*
 * Frames messages for the link and rebuilds them from incoming packets. A frame starts with a meta
 * byte whose high nibble holds the flags (single packet, compressed, encrypted) and whose low
 * nibble holds the channel. A frame that doesn't fit one chunk adds a four-byte big-endian data
 * length after the meta byte. The reader keeps state between calls. After a multi-packet header it
 * appends each later packet on its pipe to a buffer until the declared length is reached, then
 * hands the message to the listener and resets.
 */
package com.estimote.sdk.mirror.core.connection.bt.protocols;

import android.util.Log;

import com.estimote.sdk.mirror.core.connection.Message;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class StandardDataReaderWriter implements ProtocolDataReader, ProtocolDataWriter {

    private static final String TAG = StandardDataReaderWriter.class.getSimpleName();

    private static final byte SINGLE_PACKET_FLAG = 0x08;
    private static final byte COMPRESSED_FLAG = 0x04;
    private static final byte ENCRYPTED_FLAG = 0x02;
    private static final int LENGTH_DATA_SIZE = 4;
    private static final int META_DATA_SIZE = 1;
    private static final int PIPE_SIZE = 1;
    /**
     * buffer, packetSize, channel and the two flags carry one partly received frame from one
     * readData call to the next; a null buffer means no frame is open.
     */
    private ByteArrayOutputStream buffer;
    private int channel;
    private boolean isCompressed;
    private boolean isEncrypted;
    private int packetSize;
    private MessageListener listener;
    private byte pipeNumber;

    @Override
    public void setDataListener(MessageListener listener) {
        this.listener = listener;
    }

    @Override
    public void readData(byte[] data) {
        if (data == null || data.length < PIPE_SIZE) {
            Log.w(TAG, "Empty packet received");
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(data);
        // The first byte of every packet is the pipe number; packets for another pipe are dropped
        // without touching the open frame.
        byte incomingPipeNumber = bb.get();

        if (incomingPipeNumber != pipeNumber) {
            Log.v(TAG, "Wrong pipe number " + pipeNumber + "!=" + incomingPipeNumber);
            return;
        }

        if (buffer == null) {
            if (!bb.hasRemaining()) {
                Log.w(TAG, "Malformed packet with no meta data on pipe " + pipeNumber);
                return;
            }
            byte meta = bb.get();
            // Masking before the shift undoes byte sign extension; for example, meta 0xC3 gives
            // flags 0x0C (single packet and compressed) and channel 3.
            byte flags = (byte)((meta & 0xf0) >> 4);
            channel = meta & 0x0f;

            boolean singlePacket = (flags & SINGLE_PACKET_FLAG) > 0;
            isCompressed = (flags & COMPRESSED_FLAG) > 0;
            isEncrypted = (flags & ENCRYPTED_FLAG) > 0;

            if (singlePacket) {
                // Everything after the pipe and meta bytes is the payload, so a two-byte packet
                // yields an empty one.
                byte[] resultData = new byte[data.length - (META_DATA_SIZE + PIPE_SIZE)];
                bb.get(resultData);
                processMessage(new Message(MirrorChannel.fromInt(channel), resultData, isCompressed, isEncrypted));
            } else {
                if (bb.remaining() < LENGTH_DATA_SIZE) {
                    Log.w(TAG, "Malformed multiple segment packet with no size on pipe " + pipeNumber);
                    return;
                }
                // The length counts data bytes only, as writeData writes it, not the meta or
                // length bytes.
                int declaredSize = bb.getInt();
                // A rejected header leaves buffer null, so the next packet is again read as a
                // header.
                if (declaredSize < 0) {
                    Log.w(TAG, "Malformed multiple segment packet with invalid size " + declaredSize + " on pipe " + pipeNumber);
                    return;
                }
                packetSize = declaredSize;
                buffer = new ByteArrayOutputStream();
                // Data bytes already in this header packet count toward packetSize.
                while (bb.hasRemaining()) {
                    buffer.write(bb.get());
                }
            }
        } else {
            // A continuation packet has only the pipe byte before its data, with no meta byte.
            buffer.write(data, PIPE_SIZE, data.length - PIPE_SIZE);

            // For example, a declared length of 40 with 13 bytes in the header packet and 18 in
            // the next completes on a third packet of at least 9 bytes.
            if (buffer.size() >= packetSize) {
                processMessage(new Message(MirrorChannel.fromInt(channel), buffer.toByteArray(), isCompressed, isEncrypted));
                resetBuffer();
            }
        }
    }

    @Override
    public void resetBuffer() {
        // Clearing the buffer makes the next packet on this pipe parse as a new header;
        // TransferManager also calls this when an operation ends.
        buffer = null;
        packetSize = 0;
        isCompressed = false;
        isCompressed = false;
    }

    @Override
    public void updatePipe(byte pipeNumber) {
        this.pipeNumber = pipeNumber;
    }

    @Override
    public byte[] writeData(Message message, byte pipeNumber, int mtu) {
        // Data that fits one chunk with the pipe and meta bytes (DataTransferOperation keeps chunks
        // below mtu bytes) gets the single-packet flag and no length field.
        boolean singlePacket = message.getData().length + PIPE_SIZE + META_DATA_SIZE < mtu;

        // A single-packet frame is the meta byte plus data; other frames add the four-byte length.
        // At mtu 20, 10 bytes make an 11-byte single frame and 30 bytes make a 35-byte frame. The
        // pipe byte is not written here, because DataTransferOperation puts it in front of each
        // chunk.
        ByteBuffer bb = ByteBuffer.allocate(singlePacket ? message.getData().length + META_DATA_SIZE
                : message.getData().length + LENGTH_DATA_SIZE + META_DATA_SIZE);
        bb.order(ByteOrder.BIG_ENDIAN);

        byte flags = singlePacket ? SINGLE_PACKET_FLAG : 0;

        if (message.isCompressed()) {
            flags |= COMPRESSED_FLAG;
        }

        if (message.isEncrypted()) {
            flags |= ENCRYPTED_FLAG;
        }

        // The flags take the high nibble and only the channel's low four bits fit below them;
        // compressed data on channel 3 with the single-packet flag gives 0xC3.
        byte meta = (byte) ((flags << 4) | (message.getChannel().getInt() & 0x0f));
        bb.put(meta);

        if (!singlePacket) {
            bb.putInt(message.getData().length);
        }

        bb.put(message.getData());

        return bb.array();
    }

    /**
     * Messages that arrive before a listener is set are dropped.
     */
    private void processMessage(Message message) {
        if (listener != null)
            listener.onMessageReceived(message);
    }
}

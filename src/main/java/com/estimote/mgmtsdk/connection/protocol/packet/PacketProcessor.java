/*
 * Turns register reads and writes into little-endian packets, each a 4-byte header plus up to 16
 * payload bytes, and reassembles incoming packets into responses. createPacketChain splits
 * outgoing data, and its last packet ends with a CRC-16 of the whole payload. Raw incoming values
 * pass through dataReceived into packetBuffer until the announced last chunk has arrived.
 * processPacketBuffer then joins the payloads, checks the CRC and hands the result to the listener
 * registered for that register, or to the notifications listener for NOTIFY packets. A request's
 * listener must be registered before its response arrives.
 */
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.mgmtsdk.connection.protocol.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PacketProcessor {

    /**
     * Largest payload one packet carries, the trailing CRC included, as createPacketChain splits
     * data.
     */
    private static final int MAX_BYTES_PER_PACKET = 16;
    /**
     * One status byte (type in the top two bits, error code below), a little-endian register short
     * and one chunk byte.
     */
    private static final int HEADER_LENGTH = 4;
    private static final int CRC_LENGTH = 2;

    public interface PacketListener {
        void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> statuses);

        void onDeviceError(int registerId, byte errorCode, Packet.StatusType type);

        void onPacketError(PacketError error);
    }

    /**
     * One aggregate per register id, so several callers waiting on the same register are all told
     * of its next response.
     */
    private Map<Integer, AggregatedPacketListeners> packetListeners = new HashMap<>();

    private PacketListener notificationsListener;
    /**
     * Parsed packets of the response being received, in arrival order; processPacketBuffer clears
     * it on each of its returns.
     */
    private List<Packet> packetBuffer = new ArrayList<>();

    public synchronized void setPacketListener(int registerId, PacketListener packetListener) {
        AggregatedPacketListeners listenerManager = packetListeners.get(registerId);
        if (listenerManager == null) {
            listenerManager = new AggregatedPacketListeners();
            packetListeners.put(registerId, listenerManager);
        }
        listenerManager.add(packetListener);
    }

    /**
     * Drops all pending register listeners and any partly received response without calling them;
     * the notifications listener is kept.
     */
    public void reset() {
        packetListeners.clear();
        packetBuffer.clear();
    }

    /**
     * Fans each event out to every listener of one register in the order they were added; adding
     * the same listener twice has no effect, since they are held in a set.
     */
    private class AggregatedPacketListeners implements PacketListener {

        Set<PacketListener> listeners = new LinkedHashSet<>();

        public void add(PacketListener packetListener) {
            listeners.add(packetListener);
        }

        @Override
        public void onPacketReceived(int registerId, byte[] data, Set<Packet.StatusType> statuses) {
            for (PacketListener listener : listeners) {
                listener.onPacketReceived(registerId, data, statuses);
            }
        }

        @Override
        public void onDeviceError(int registerId, byte errorCode, Packet.StatusType type) {
            for (PacketListener listener : listeners) {
                listener.onDeviceError(registerId, errorCode, type);
            }
        }

        @Override
        public void onPacketError(PacketError error) {
            for (PacketListener listener : listeners) {
                listener.onPacketError(error);
            }
        }
    }

    public void setNotificationsListener(PacketListener notificationsListener) {
        this.notificationsListener = notificationsListener;
    }

    /**
     * Builds one packet. The type goes in the top two bits of the first byte with a zero error
     * code, then the register as a little-endian short, then chunk and last-chunk numbers as two
     * 4-bit fields. Example: chunk 1 of max 2 gives chunk byte 0x12. The payload is copied only
     * when the range lies inside data and is non-empty, so a zero or negative length yields a bare
     * 4-byte header.
     */
    byte[] assemblePacket(Packet.PacketType type, int registerId, byte chunkNumber, byte maxChunkNumber, byte[] data, int dataOffset, int dataLength) {
        ByteBuffer buffer = ByteBuffer.allocate(HEADER_LENGTH + Math.max(dataLength, 0));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) (type.id << 6));
        buffer.putShort((short) registerId);
        buffer.put((byte) (((chunkNumber & 0x0F) << 4) | (maxChunkNumber & 0x0F)));
        if (data.length > 0 && (dataOffset + dataLength) <= data.length && dataLength > 0) {
            buffer.put(data, dataOffset, dataLength);
        }
        return buffer.array();
    }

    /**
     * Reverses assemblePacket: status byte, register, chunk byte, and all remaining bytes as
     * payload. At least 4 bytes are needed, which dataReceived checks before calling.
     */
    Packet parsePacket(byte[] rawPacket) {
        Packet packet = new Packet();
        ByteBuffer buffer = ByteBuffer.wrap(rawPacket);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        byte status = buffer.get();

        // two upper bits represent packet type.
        switch ((byte) ((status & 0xC0) >>> 6)) {
            // The value 3 matches no case and leaves the type as Packet sets it.
            case 0:
                packet.type = Packet.PacketType.READ;
                break;
            case 1:
                packet.type = Packet.PacketType.WRITE;
                break;
            case 2:
                packet.type = Packet.PacketType.NOTIFY;
                break;
        }
        // The lower six status bits carry the device's error code, mapped to a StatusType that may
        // mark an error.
        packet.errorCode = (byte) (status & 0x3F);
        packet.status = Packet.StatusType.fromErrorCode(packet.errorCode);
        packet.registerId = buffer.getShort();
        byte chunk = buffer.get();

        // get upper four bits
        packet.chunk = (byte) ((chunk & 0xF0) >>> 4);
        // get lower four bits
        packet.lastChunk = (byte) (chunk & 0x0F);
        int payloadLen = buffer.remaining();
        packet.data = new byte[payloadLen];
        buffer.get(packet.data, 0, payloadLen);
        return packet;
    }

    /**
     * Splits data into 16-byte chunks and appends the CRC-16 of all the data to the last packet.
     * An extra chunk is added when the last one has fewer than 2 spare bytes, so the CRC never
     * pushes a payload past 16 bytes. Example: 20 bytes give ceil(20/16)=2 chunks with 12 spare,
     * so the packets carry 16 and 4+2 bytes. 15 bytes give 1 chunk with 1 spare, so a second chunk
     * carries only the CRC. Empty data gives one packet holding just the CRC.
     */
    List<byte[]> createPacketChain(Packet.PacketType type, int registerId, byte[] data) {
        LinkedList<byte[]> packets = new LinkedList<>();
        ByteBuffer buffer = ByteBuffer.allocate(data.length);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(data);
        short crc = ProtocolUtils.calculateCrc16(data);
        int dataLen = buffer.array().length;
        int numberOfChunks = (int) Math.ceil(dataLen / (double) MAX_BYTES_PER_PACKET);
        if ((numberOfChunks * MAX_BYTES_PER_PACKET) - data.length < CRC_LENGTH) {
            numberOfChunks++;
        }
        int dataPos = 0;
        for (int i = 0; i < numberOfChunks; i++) {
            // On the extra chunk dataLen - dataPos is zero or negative, so assemblePacket writes
            // only the header. Every packet announces numberOfChunks - 1 as its last chunk.
            packets.add(assemblePacket(type, registerId, (byte) i, (byte) (numberOfChunks - 1), buffer.array(), dataPos, Math.min(MAX_BYTES_PER_PACKET, dataLen - dataPos)));
            dataPos += MAX_BYTES_PER_PACKET;
        }
        // Rebuilt two bytes longer, since the array from assemblePacket has no room for the CRC.
        byte[] lastPacket = packets.pollLast();
        lastPacket = ByteBuffer.allocate(lastPacket.length + CRC_LENGTH).order(ByteOrder.LITTLE_ENDIAN).put(lastPacket).putShort(crc).array();
        packets.add(lastPacket);
        return packets;
    }

    /**
     * Input shorter than the header is logged and dropped. A response is complete once the buffer
     * holds more packets than the last-chunk index just announced, so with lastChunk 2 the third
     * packet triggers processing. Chunk numbers are not compared, so payloads join in arrival
     * order.
     */
    void dataReceived(byte[] rawData) {
        if (rawData == null || rawData.length < HEADER_LENGTH) {
            L.w(String.format("Packet too short: %d bytes", rawData == null ? 0 : rawData.length));
            return;
        }
        Packet packet = parsePacket(rawData);
        packetBuffer.add(packet);
        if (packet.lastChunk <= packetBuffer.size() - 1) {
            processPacketBuffer();
        }
    }

    /**
     * Walks the buffered packets, choosing a listener for each, and stops at the first reported
     * device error, register mismatch or too-short final chunk. Payloads are concatenated, except
     * that the final chunk's last two bytes are read as the little-endian CRC instead of data.
     */
    private synchronized void processPacketBuffer() {
        PacketListener packetListener = null;

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            Integer previousRegisterId = null;
            short crc = 0;
            Set<Packet.StatusType> statusSet = new HashSet<>();

            for (Packet packet : packetBuffer) {
                if (packet.type == Packet.PacketType.NOTIFY) {
                    packetListener = notificationsListener;
                } else {
                    packetListener = packetListeners.get(packet.registerId);
                }

                // a response for register -1 goes to the only pending listener
                if (packetListener == null && packetListeners.size() == 1 && packet.registerId == -1) {
                    packetListener = packetListeners.values().iterator().next();
                }

                // A device error is reported only when a listener exists; an error packet without
                // one is neither reported nor added to the statuses, and the loop goes on.
                if (packet.status != null && packet.status.isError) {
                    if (packetListener != null) {
                        packetListener.onDeviceError(packet.registerId, packet.errorCode, packet.status);
                        packetBuffer.clear();
                        return;
                    }
                } else if (packetListener == null) {
                    L.w(String.format("No listener for register %x", packet.registerId));
                    packetBuffer.clear();
                    return;
                }
                if (packet.status != null && !packet.status.isError) {
                    statusSet.add(packet.status);
                }
                // All packets of one response must name the same register; the first packet only
                // sets previousRegisterId.
                if (previousRegisterId != null && previousRegisterId != packet.registerId) {
                    packetListener.onPacketError(PacketError.INCONSICTENT_REGISTER);
                    packetBuffer.clear();
                    return;
                }
                // Only a non-empty final chunk holds the CRC; a final chunk with an empty payload
                // leaves crc at 0.
                if ((packet.lastChunk == packet.chunk) && packet.data.length > 0) {
                    if (packet.data.length < CRC_LENGTH) {
                        if (packetListener != null) {
                            packetListener.onPacketError(PacketError.INVALID_CHECKSUM);
                        }
                        packetBuffer.clear();
                        return;
                    }
                    byteArrayOutputStream.write(packet.data, 0, packet.data.length - CRC_LENGTH);
                    ByteBuffer buffer = ByteBuffer.allocate(CRC_LENGTH);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.put(packet.data, packet.data.length - CRC_LENGTH, CRC_LENGTH);
                    buffer.rewind();
                    crc = buffer.getShort();
                } else {
                    byteArrayOutputStream.write(packet.data);
                }
                previousRegisterId = packet.registerId;
            }
            byte[] responseData = byteArrayOutputStream.toByteArray();
            // An empty response skips the CRC comparison entirely.
            if (responseData.length > 0 && crc != ProtocolUtils.calculateCrc16(responseData)) {
                if (packetListener != null) {
                    packetListener.onPacketError(PacketError.INVALID_CHECKSUM);
                }
                packetBuffer.clear();
                return;
            }
            if (packetListener != null) {
                // Request listeners are one-shot and are dropped before delivery (a request the
                // delivery starts on the same register waits for a response of its own). The
                // notifications listener stays.
                if (packetListener != notificationsListener) {
                    // Removing by value drops the whole aggregate of that register, so every
                    // listener waiting on it receives this response once and is then forgotten.
                    packetListeners.values().remove(packetListener);
                }
                packetListener.onPacketReceived(previousRegisterId, responseData, statusSet);
            } else {
                L.w(String.format("No listener set for register %x", previousRegisterId));
            }
        } catch (IOException e) {
            // ByteArrayOutputStream writes do not fail; this catch exists because write(byte[]) is
            // declared with IOException.
            L.e(e.getMessage(), e);
        }
        packetBuffer.clear();
    }
}

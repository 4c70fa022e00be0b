package com.estimote.mgmtsdk.connection.protocol.packet;

/**
 * Decoded packet: header fields plus the payload in data. chunk and lastChunk are signed bytes, so
 * an index of 128 reads back as -128.
 */
public class Packet {

    /**
     * Type in header
     */
    public static enum PacketType {
        READ(0),
        WRITE(1),
        NOTIFY(2);

        byte id;

        private PacketType(int id) {
            // Narrowed to a byte; only the ids 0–2 are used, which fit without wrapping.
            this.id = (byte) id;
        }
    }

    /**
     * Status code in header
     */
    public enum StatusType {

        // errors, statusCode 1..10
        INVALID_CRC                 (0x1, true),    // Error: invalid CRC.
        REGISTER_ID_CHANGED         (0x2, true),    // Error: Register ID was different.
        INVALID_CHUNK_INDEX         (0x3, true),    // Error: invalid chunk index (not number order).
        INVALID_LENGTH              (0x4, true),    // Error: value is not the length requested (or other packet error).
        INVALID_VALUE_SIZE          (0x5, true),    // Error: value is not of the size expected.
        INVALID_VALUE               (0x6, true),    // Error: invalid value.
        INVALID_REGISTER_ID         (0x7, true),    // Error: invalid Register ID for this firmware version.
        INVALID_OPERATION           (0x8, true),    // Error: operation not supported for that register ID (read of write only or notify only).
        TOO_LOW_AUTH_LEVEL          (0x9, true),    // Error: Need higher authentication level.
        OPERATION_BLOCKED           (0xa, true),    // Error: current system state doesn’t allow the operation.
        /**
         * isError is false here and for ESTI_ERR_WAITING_FOR_MORE, so 0xc does not count as a
         * failure. Codes 0xb and above 0xc have no constant.
         */
        NO_ERRORS                   (0x0, false),    // ok, actual statusCode 0
        ESTI_ERR_WAITING_FOR_MORE   (0xc, false),
        ;

        private StatusType(int statusCode, boolean isError) {
            this.statusCode = statusCode;
            this.isError = isError;
        }

        /**
         * Linear scan of values(). Any code without a constant, e.g. 0xb, returns null, so callers
         * must null-check.
         */
        public static StatusType fromErrorCode(int statusCode) {
            for(StatusType status : StatusType.values()) {
                if(status.statusCode == statusCode) {
                    return status;
                }
            }
            return null;
        }

        public final int statusCode;
        public final boolean isError;
    }

    public StatusType status;
    public PacketType type;
    public int registerId;
    public byte chunk;
    public byte lastChunk;
    public byte[] data;
    public byte errorCode;

    @Override
    public String toString() {
        // statusCode= prints the raw errorCode byte. data_len is 0 for both null and empty data.
        return "Packet{" +
                "type=" + type +
                ", statusCode=" + errorCode +
                ", status=" + status +
                ", registerId=" + registerId +
                ",chunk=" + chunk +
                ", lastChunk=" + lastChunk +
                ", data_len=" + (data != null ? data.length : 0) +
                '}';
    }

}

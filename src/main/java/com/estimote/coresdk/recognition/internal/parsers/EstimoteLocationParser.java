/*
 * Turns service data found under a fixed service UUID into an EstimoteLocation packet when the low
 * nibble of the first byte is 1. tryParse gets an estimated RSSI from the shared RssiCache,
 * converts the scan timestamp to wall-clock time, then hands both to parse. parse checks the
 * record with isProximity and reads the flags byte. The high nibble of that byte picks a short
 * layout (8-byte ID) or a long one (16-byte ID). parse returns the packet, or null when the record
 * is not this frame or is too short.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.EstimoteLocation;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.UUID;

public class EstimoteLocationParser extends AbstractParser<EstimoteLocation> {

    /**
     * Every service-data lookup in this class uses this key, so records without data under it are
     * rejected by isProximity.
     */
    private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(
        UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")); // Estimote service UUID

    // parses channel index to actual channel number
    private static int[] chanelMap = new int[]{0, 37, 38, 39};

    public EstimoteLocationParser(RssiCache cache, Listener<EstimoteLocation> listener) {
        super(cache, listener);
    }

    @Override
    protected EstimoteLocation tryParse(UnparsedScanRecord packet) {
        // The estimate is requested before parse runs, so the cache is consulted even for records
        // that parse then rejects.
        int estimatedRssi = rssiCache.getEstimatedRssiForDevice(packet.device, packet.rssi, packet.timestamp);
        Date timestamp = packet.getTime();

        return parse(packet.scanRecord, estimatedRssi, timestamp);
    }

    /**
     * The checks short-circuit in order, so a null record, an empty map, or a missing or empty
     * entry each give false without an exception. Only the last test reads byte 0, and it takes
     * the frame type from its low nibble.
     */
    private static boolean isProximity(ScanRecord scanRecord) {
        // check for the Estimote ServiceUUID
        return scanRecord != null &&
            scanRecord.getServiceData() != null &&
            scanRecord.getServiceData().size() != 0 &&
            scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
            scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).length > 0 &&
            (scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0] & 0x0f) == 1;
    }

    public EstimoteLocation parse(ScanRecord scanRecord, int estimatedRssi, Date timestamp) {
        if (!isProximity(scanRecord)) {
            return null;
        }

        byte[] serviceData = scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);

        ByteBuffer buffer = ByteBuffer.wrap(serviceData);

        // read header
        byte flags = buffer.get();
        // A high nibble of 0 selects the short layout: an 8-byte ID plus one shared power/channel
        // byte, which is 9 bytes after the flags. Any other value selects a 16-byte ID, a power
        // byte and a channel byte, which is 18 bytes. For example, flags 0x01 is short and 0x11 is
        // long.
        boolean isSecure = ((flags & 0xf0) >> 4) == 0;
        // Checking the remaining length first keeps the ByteBuffer reads below from throwing
        // BufferUnderflowException on truncated data.
        if (buffer.remaining() < (isSecure ? 9 : 18)) {
            return null;
        }

        // read device ID
        byte[] deviceIdBytes = new byte[isSecure ? 8 : 16];
        buffer.get(deviceIdBytes);
        DeviceId deviceId = DeviceId.fromBytes(deviceIdBytes);

        // read broadcasting power
        byte broadcastingPowerByte = buffer.get();

        byte broadcastingPower;
        byte channel;
        // In the short layout one byte carries both values: the low nibble is a power level and
        // the high nibble is the channel index. For example, 0x21 gives level 1 (LEVEL_2 via
        // parseBroadcastingPower) and index 2, which maps to channel 38.
        if (isSecure) {
            broadcastingPower = (byte) parseBroadcastingPower(broadcastingPowerByte).powerInDbm;
            byte powerLevel = (byte) ((broadcastingPowerByte >> 4) & 0x0f);
            channel = powerLevel;
        } else {
            // In the long layout the power byte is stored unchanged and the channel comes from its
            // own byte.
            broadcastingPower = broadcastingPowerByte;
            channel = buffer.get();
        }

        // Masking with 0b11 means any channel byte, including a negative one, picks an entry in
        // chanelMap. For example, 0x05 gives index 1, which maps to 37.
        return new EstimoteLocation(deviceId, estimatedRssi, broadcastingPower, chanelMap[channel & 0b11], timestamp);
    }

    /**
     * Only the low nibble is used, so levels 8 to 15 all fall to the default LEVEL_4.
     */
    private BroadcastingPower parseBroadcastingPower(byte powerLevel) {
        powerLevel = (byte) (powerLevel & 0x0f);
        switch (powerLevel) {
            case 0:
                return BroadcastingPower.LEVEL_1;
            case 1:
                return BroadcastingPower.LEVEL_2;
            case 2:
                return BroadcastingPower.LEVEL_3;
            case 3:
                return BroadcastingPower.LEVEL_7;
            case 4:
                return BroadcastingPower.LEVEL_5;
            case 5:
                return BroadcastingPower.LEVEL_6;
            case 6:
                return BroadcastingPower.LEVEL_4;
            case 7:
                return BroadcastingPower.LEVEL_8;
            default:
                return BroadcastingPower.LEVEL_4;
        }
    }
}

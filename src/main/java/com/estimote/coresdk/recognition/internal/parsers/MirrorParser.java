/*
 * Recognises a Mirror advertisement and turns it into a Mirror packet. The advertisement is
 * service data under the fixed service UUID, at least 18 bytes long, with frame type 6 in the low
 * nibble of the first byte. The packet carries the 16-byte ID, the device MAC address, an
 * estimated RSSI from the shared RssiCache, a battery byte, the receive time and a flag from an
 * optional last byte. Any other record yields null.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Mirror;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.nio.ByteBuffer;
import java.util.UUID;

public class MirrorParser extends AbstractParser<Mirror> {

    private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(
        UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")); // Estimote service UUID

    public MirrorParser(RssiCache cache, Listener listener) {
        super(cache, listener);
    }

    /**
     * The 18 bytes are the flags, the 16-byte ID and the battery byte. Requiring them means every
     * fixed read in tryParse stays in bounds, and the optional byte after them is checked
     * separately.
     */
    public static boolean isMirror(ScanRecord scanRecord) {
        return scanRecord != null &&
            scanRecord.getServiceData() != null &&
            scanRecord.getServiceData().size() != 0 &&
            scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) != null &&
            scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID).length >= 18 &&
            (scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID)[0] & 0x0f) == 6;
    }

    @Override
    protected Mirror tryParse(UnparsedScanRecord packet) {
        ScanRecord scanRecord = packet.scanRecord;

        if (!isMirror(scanRecord)) {
            return null;
        }

        MacAddress mac = MacAddress.fromString(packet.device.getAddress());

        ByteBuffer buffer = ByteBuffer.wrap(scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID));
        buffer.get(); // skip flags

        byte[] mirrorIdBytes = new byte[16];
        buffer.get(mirrorIdBytes);
        DeviceId deviceId = DeviceId.fromBytes(mirrorIdBytes);

        byte batteryLevel = buffer.get();

        boolean isMirror;
        // When the optional byte is present its top bit decides the flag; a payload of exactly 18
        // bytes defaults to true.
        if (buffer.hasRemaining()) {
            isMirror = (buffer.get() & 0x80) > 0;
        } else {
            isMirror = true;
        }

        // The RSSI estimate is requested only after the record has passed isMirror.
        int estimatedRssi = rssiCache.getEstimatedRssiForDevice(packet.device, packet.rssi, packet.timestamp);

        return new Mirror(deviceId, mac, estimatedRssi, batteryLevel, isMirror, packet.getTime());
    }
}

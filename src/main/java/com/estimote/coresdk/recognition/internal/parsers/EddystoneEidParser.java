/*
 * Recognises Eddystone EID advertisements and builds an EddystoneEIDFrame from the device MAC, the
 * raw RSSI and fixed offsets in the raw advertisement bytes. A record qualifies when it lists the
 * 0xFEAA service UUID with non-empty service data and raw byte 11 has a high nibble of 0x3.
 * Otherwise null is returned. The RSSI cache is never consulted, and the timestamp is accepted but
 * unused.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.EddystoneEIDFrame;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

import java.util.UUID;

/**
 * Handles parsing of Eddystone EID data from nearby beacons
 */
public class EddystoneEidParser extends AbstractParser<EddystoneEIDFrame> {

    private static final ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));


    public EddystoneEidParser(RssiCache rssiCache, Listener<EddystoneEIDFrame> listener) {
        super(rssiCache, listener);
    }

    @Override
    protected EddystoneEIDFrame tryParse(UnparsedScanRecord unparsedScanRecord) {
        return parseEddystoneEid(unparsedScanRecord.device, unparsedScanRecord.rssi, unparsedScanRecord.scanRecord, unparsedScanRecord.timestamp);
    }

    /**
     * Measured power is raw byte 12, and the EID is the 8 bytes at 13..20, kept as a ByteString.
     */
    public EddystoneEIDFrame parseEddystoneEid(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp) {
        if (isEddystone(scanRecord) && isEidPacket(scanRecord)) {
            byte measuredPower = scanRecord.getBytes()[12];
            ByteString eid = ByteString.of(scanRecord.getBytes(), 13, 8);
            return new EddystoneEIDFrame(MacAddress.fromString(device.getAddress()), measuredPower, rssi, eid);
        } else {
            return null;
        }
    }

    public boolean isEddystone(ScanRecord scanRecord) {
        boolean result = scanRecord != null &&
                scanRecord.getServiceUuids() != null &&
                scanRecord.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID) &&
                scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null &&
                scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length > 0;
        return result;
    }

    /**
     * Reads the raw advertisement at index 11, not the service data array, and ignores the low
     * nibble, so 0x30 through 0x3F all match.
     */
    public boolean isEidPacket(ScanRecord scanRecord) {
        final int firstServiceDataByte = scanRecord.getBytes()[11] & 0xF0;
        return firstServiceDataByte == 0x30;
    }

}

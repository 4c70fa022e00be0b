/*
 * Turns a raw scan record into a Beacon from one of two layouts. The first is a bootloader-mode
 * advertisement, recognised by its device name and a single 7-byte service data entry. The second
 * is a normal advertisement with 23 bytes of manufacturer data under id 0x004C that starts with
 * 0x02 0x15. Anything else yields null, so AbstractParser.parse reports false. Both paths pass the
 * raw RSSI through the shared RssiCache before building the Beacon.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.Arrays;
import java.util.UUID;

/**
 * Parses fresh packets from nearby beacons
 */
public class BeaconParser extends AbstractParser<Beacon> {

    //uuid: 0000180a-0000-1000-8000-00805f9b34fb
    private static final ParcelUuid BEACON_SERVICE_DATA = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final int APPLE_MANUFACTURER_ID = 0x004C;
    /**
     * Normal-path payload: 2 prefix bytes, 16 UUID bytes, 2 major bytes, 2 minor bytes and 1
     * measured-power byte.
     */
    private static final int MANUFACTURER_SPECIFIC_DATA_LENGTH = 23;
    private static final int BOOTLOADER_SERVICE_DATA_LENGTH = 7;

    public BeaconParser(RssiCache rssiCache, Listener<Beacon> listener) {
        super(rssiCache, listener);
    }

    /**
     * The bootloader test runs first and requires the manufacturer data map to exist but be empty.
     * A record with any manufacturer entry therefore falls through to the normal-mode check.
     */
    @Override
    public Beacon tryParse(UnparsedScanRecord unparsedScanRecord) {
        ScanRecord scanRecord = unparsedScanRecord.scanRecord;

        // check for bootloader mode beacons:
        if ("estimote".equals(scanRecord.getDeviceName()) && // device name is "estimote" in bootloader mode
                scanRecord.getManufacturerSpecificData() != null &&
                scanRecord.getManufacturerSpecificData().size() == 0 && // no manufacturer specific data
                scanRecord.getServiceData().size() == 1 && // only one service data
                scanRecord.getServiceData().containsKey(BEACON_SERVICE_DATA) && // with specific uuid
                scanRecord.getServiceData().get(BEACON_SERVICE_DATA).length == BOOTLOADER_SERVICE_DATA_LENGTH) { // and specific length

            // Measured power is the last of the 7 service data bytes.
            byte measuredPower = scanRecord.getServiceData(BEACON_SERVICE_DATA)[scanRecord.getServiceData(BEACON_SERVICE_DATA).length - 1];

            // Bootloader records carry no major or minor, so both are -1 and the default UUID is
            // used. The timestamp is wrapped as a java.sql.Date, which is a subclass of
            // java.util.Date.
            return new Beacon(
                    EstimoteBeacons.ESTIMOTE_PROXIMITY_UUID, // proximity UUID is default for bootloader mode
                    MacAddress.fromString(unparsedScanRecord.device.getAddress()),
                    -1, // major is not used in bootloader mode
                    -1, // minor is not used in bootloader mode
                    measuredPower,
                    smoothRssi(unparsedScanRecord),
                    new Date(unparsedScanRecord.timestamp)
            );
        }
        // check for normal mode beacons:
        else if (scanRecord.getManufacturerSpecificData() == null
                || scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID) == null
                || scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID).length != MANUFACTURER_SPECIFIC_DATA_LENGTH
                || scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)[0] != 0x02
                || scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID)[1] != 0x15) {
            return null;
        } else {
            byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData(APPLE_MANUFACTURER_ID);
            // Bytes 2..17 are the UUID, 18..19 the major and 20..21 the minor. ByteBuffer reads
            // big-endian by default, so the first 8 UUID bytes become the most significant half.
            byte[] proximityUuidBytes = Arrays.copyOfRange(manufacturerSpecificData, 2, 18);
            byte[] majorBytes = Arrays.copyOfRange(manufacturerSpecificData, 18, 20);
            byte[] minorBytes = Arrays.copyOfRange(manufacturerSpecificData, 20, 22);
            byte measuredPower = manufacturerSpecificData[manufacturerSpecificData.length - 1];

            ByteBuffer byteBuffer = ByteBuffer.wrap(proximityUuidBytes);
            long mostSigBits = byteBuffer.getLong();
            long leastSigBits = byteBuffer.getLong();
            UUID proximityUUID = new UUID(mostSigBits, leastSigBits);
            // Major and minor are unsigned big-endian 16-bit values. Bytes 0x01 0xF4 give 1*256 +
            // 244 = 500, and 0xFF 0xFF give 65535 rather than a negative number.
            int major = unsignedByteToInt(majorBytes[0]) * 256 + unsignedByteToInt(majorBytes[1]);
            int minor = unsignedByteToInt(minorBytes[0]) * 256 + unsignedByteToInt(minorBytes[1]);
            return new Beacon(proximityUUID, MacAddress.fromString(unparsedScanRecord.device.getAddress()), major, minor, measuredPower, smoothRssi(unparsedScanRecord), unparsedScanRecord.getTime());
        }
    }

    /**
     * Masks the sign-extended byte, so -1 (0xFF) becomes 255.
     */
    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Delegates to the shared cache with the device, raw RSSI and timestamp. rssiCache must be
     * set, because a null cache throws here and parse then returns false.
     */
    private int smoothRssi(UnparsedScanRecord unparsedScanRecord) {
        return rssiCache.getEstimatedRssiForDevice(unparsedScanRecord.device, unparsedScanRecord.rssi, unparsedScanRecord.timestamp);
    }
}

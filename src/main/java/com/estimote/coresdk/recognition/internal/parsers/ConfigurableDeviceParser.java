/*
 * Recognises configurable devices in scan records and reports them as ConfigurableDevice values of
 * three types. tryParse tries the location-beacon, proximity-beacon and nearable checks in that
 * order and keeps the first match. Location beacons come from device ID service data plus optional
 * manufacturer status flags. Proximity beacons accept manufacturer, Eddystone or bootloader
 * layouts when the device name matches. Nearables are delegated to an internal NearableParser, and
 * a nearable-ID-to-MAC map kept across calls lets non-connectible nearable packets reuse the
 * address from an earlier connectible one.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;

import com.estimote.coresdk.recognition.internal.estimators.caches.CacheType;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCacheBuilder;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.BluetoothUuid;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.guava.Objects;

import java.util.HashMap;
import java.util.Map;

public class ConfigurableDeviceParser extends AbstractParser<ConfigurableDevice> {

    private static final int ESTIMOTE_MANUFACTURER_ID = 349;
    private static final int ESTIMOTE_PACKET_TYPE = 129;
    private static final int MAX_NEARABLE_CACHE_MAP_SIZE = 100;
    private static final ParcelUuid DEVICE_ID_SERVICE = BluetoothUuid.parseUuidFrom(new byte[]{(byte) 0x9A, (byte) 0xFE});
    //uuid: 0000180a-0000-1000-8000-00805f9b34fb
    private static final ParcelUuid BEACON_SERVICE_DATA = ParcelUuid.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final int IBEACON_MANUF_ID = 0x004C;
    private static final int BOOTLOADER_SERVICE_DATA_LENGTH = 7;
    private NearableParser nearableParser;
    /**
     * Written only by connectible nearable packets and read by non-connectible ones. It is emptied
     * entirely once it holds more than 100 entries.
     */
    private final Map<DeviceId, MacAddress> nearablesConnectableMac = new HashMap<>();

    public ConfigurableDeviceParser(RssiCache rssiCache, Listener<ConfigurableDevice> listener) {
        super(rssiCache, listener);
        // The inner parser is used only through tryParse, so its null listener is never called. It
        // gets its own NO_CACHE cache instead of the shared one.
        nearableParser = new NearableParser(new RssiCacheBuilder(CacheType.NO_CACHE).build(), null);
    }

    /**
     * Order matters: a record that passes the location check is never examined as a proximity
     * beacon or nearable. A null result means no check matched.
     */
    @Override
    protected ConfigurableDevice tryParse(UnparsedScanRecord unparsedScanRecord) {
        ConfigurableDevice result = checkForLocationBeacon(unparsedScanRecord);
        if (result == null) {
            result = checkForProximityBeacon(unparsedScanRecord);
            if (result == null) {
                result = checkForNearable(unparsedScanRecord);
            }
        }

        return result;
    }

    private ConfigurableDevice checkForProximityBeacon(UnparsedScanRecord unparsedScanRecord) {
        ScanRecord scanRecord = unparsedScanRecord.scanRecord;
        // Null when the record has no manufacturer data at all, or none under id 0x004C.
        byte[] manufacturerSpecificData = unparsedScanRecord.scanRecord.getManufacturerSpecificData() != null ? unparsedScanRecord.scanRecord.getManufacturerSpecificData(IBEACON_MANUF_ID) : null;
        boolean isEddystone = EddystoneParser.isEddystone(unparsedScanRecord.scanRecord);
        boolean isProximity = manufacturerSpecificData != null && manufacturerSpecificData.length > 0;
        boolean isBootloader = isBootloaderScanRecord(manufacturerSpecificData, scanRecord);
        boolean isEstimote = Objects.equal("EST", scanRecord.getDeviceName()) ||
                Objects.equal("estimote", scanRecord.getDeviceName());

        // Any one of the three layouts suffices, but a matching device name ("EST" or "estimote",
        // with a null name failing) and the connectible flag are both required.
        if ((isProximity || isEddystone || isBootloader) && isEstimote && isConnectible(scanRecord)) {
            int measuredPower = getMeasuredPower(manufacturerSpecificData, scanRecord, isEddystone, isProximity, isBootloader);

            // The DeviceId is the MAC address with its colons removed. The version strings are
            // empty and all status flags are false.
            return new ConfigurableDevice(
                    DeviceType.PROXIMITY_BEACON,
                    DeviceId.fromString(unparsedScanRecord.device.getAddress().replaceAll(":", "")),
                    MacAddress.fromString(unparsedScanRecord.device.getAddress()),
                    "",
                    "",
                    false,
                    false,
                    false,
                    unparsedScanRecord.rssi,
                    measuredPower,
                    unparsedScanRecord.timestamp
            );
        }

        return null;
    }

    private ConfigurableDevice checkForLocationBeacon(UnparsedScanRecord unparsedScanRecord) {
        ScanRecord scanRecord = unparsedScanRecord.scanRecord;
        byte[] deviceIdServiceData = scanRecord.getServiceData() != null ? scanRecord.getServiceData(DEVICE_ID_SERVICE) : null;
        byte[] manufacturerSpecificData = scanRecord.getManufacturerSpecificData() != null ? scanRecord.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID) : null;

        if (deviceIdServiceData != null && deviceIdServiceData.length > 4 &&
                ((deviceIdServiceData[0] & 0x0f) == 0) && // low nibble of the first byte marks the device ID frame
                isConnectible(scanRecord)) {

            // The ID spans bytes 1 up to length-4, and the hardware version is read from bytes
            // 17..19. With 20 bytes of service data that gives 16 ID bytes at 1..16. Shorter data
            // makes the copy from index 17 throw, which parse catches and turns into false.
            byte[] deviceIdBytes = new byte[deviceIdServiceData.length - 4];
            System.arraycopy(deviceIdServiceData, 1, deviceIdBytes, 0, deviceIdServiceData.length - 4);
            byte[] hardwareVersionBytes = new byte[3];
            System.arraycopy(deviceIdServiceData, 17, hardwareVersionBytes, 0, 3);

            // Defaults apply when no status payload (over 5 bytes, first byte unsigned 129)
            // follows: power -12 and all flags false.
            byte measuredPower = -12;
            boolean isMotionStateMoving = false;
            boolean isBatteryOk = false;
            boolean isLocked = false;
            if (manufacturerSpecificData != null && manufacturerSpecificData.length > 5 &&
                    ((manufacturerSpecificData[0] & 0xff) == ESTIMOTE_PACKET_TYPE)) {
                // Byte 1 bits are 0x1 moving, 0x4 battery ok and 0x2 locked. Locked also needs
                // byte 5 to be no greater than the RSSI: for example, 0x2 set with byte 5 = -70
                // and RSSI -60 gives true.
                isMotionStateMoving = (manufacturerSpecificData[1] & 0x1) > 0;
                isBatteryOk = (manufacturerSpecificData[1] & 0x4) > 0;
                isLocked = (manufacturerSpecificData[1] >> 1 & 0x1) > 0 && manufacturerSpecificData[5] <= unparsedScanRecord.rssi;
                measuredPower = manufacturerSpecificData[5];
            }

            return new ConfigurableDevice(
                    DeviceType.LOCATION_BEACON,
                    DeviceId.fromBytes(deviceIdBytes),
                    MacAddress.fromString(unparsedScanRecord.device.getAddress()),
                    getAppVersionFromBytes(hardwareVersionBytes),
                    getBootloaderVersionFromBytes(hardwareVersionBytes),
                    isMotionStateMoving,
                    isBatteryOk,
                    isLocked,
                    unparsedScanRecord.rssi,
                    (int) measuredPower,
                    unparsedScanRecord.timestamp
            );
        }
        return null;

    }

    private ConfigurableDevice checkForNearable(UnparsedScanRecord unparsedScanRecord) {
        // Returns null for non-nearable records. The RSSI reported below comes straight from the
        // record, not from the inner parser.
        Nearable parsedNearable = nearableParser.tryParse(unparsedScanRecord);
        if (parsedNearable != null) {
            DeviceId deviceId = DeviceId.fromString(parsedNearable.identifier);
            MacAddress nearableMac;
            // A connectible packet stores its MAC for this ID, replacing any earlier one. Other
            // packets fall back to that remembered address.
            if (isConnectible(unparsedScanRecord.scanRecord)) {
                nearableMac = MacAddress.fromString(unparsedScanRecord.device.getAddress());
                clearNearableCacheIfLimitReached();
                nearablesConnectableMac.put(deviceId, nearableMac);
            } else {
                nearableMac = nearablesConnectableMac.get(deviceId);
            }
            // Without a remembered MAC the nearable is dropped, so nothing is reported until one
            // connectible packet has been seen. Measured power is fixed at -12.
            if (nearableMac != null) {
                return new ConfigurableDevice(
                        DeviceType.NEARABLE,
                        deviceId,
                        nearableMac,
                        parsedNearable.firmwareVersion,
                        parsedNearable.bootloaderVersion,
                        false,
                        false,
                        false,
                        unparsedScanRecord.rssi,
                        -12,
                        unparsedScanRecord.timestamp
                );
            }
        }

        return null;
    }

    /**
     * Checked before each insert, so the map reaches at most 101 entries before it is cleared
     * entirely.
     */
    private void clearNearableCacheIfLimitReached() {
        if (nearablesConnectableMac.size() > MAX_NEARABLE_CACHE_MAP_SIZE) {
            nearablesConnectableMac.clear();
        }
    }

    /**
     * Matches BeaconParser's bootloader layout but skips the name test and instead requires no
     * manufacturer data under 0x004C.
     */
    private boolean isBootloaderScanRecord(byte[] manufacturerSpecificData, ScanRecord scanRecord) {
        // check for bootloader mode beacons:
        return scanRecord.getServiceData() != null &&
                scanRecord.getServiceData().size() == 1 && // only one service data
                scanRecord.getServiceData().containsKey(BEACON_SERVICE_DATA) && // with specific uuid
                scanRecord.getServiceData().get(BEACON_SERVICE_DATA).length == BOOTLOADER_SERVICE_DATA_LENGTH && // and specific length
                manufacturerSpecificData == null;
    }

    /**
     * Precedence is Eddystone, then manufacturer data, then bootloader. For Eddystone, raw
     * advertisement byte 12 minus 41 is used, so a byte of -20 gives -61. Zero results only if no
     * flag is set, which the caller never allows.
     */
    private int getMeasuredPower(byte[] manufacturerSpecificData, ScanRecord scanRecord, boolean isEddystone, boolean isProximity, boolean isBootloader) {
        int measuredPower = 0;
        if (isEddystone) {
            measuredPower = scanRecord.getBytes()[12] - 41;
        } else if (isProximity) {
            measuredPower = manufacturerSpecificData[manufacturerSpecificData.length - 1];
        } else if (isBootloader) {
            measuredPower = scanRecord.getServiceData(BEACON_SERVICE_DATA)[BOOTLOADER_SERVICE_DATA_LENGTH - 1];
        }
        return measuredPower;
    }

    /**
     * Required by the location and proximity checks. For nearables it only decides whether the MAC
     * is stored or looked up.
     */
    private boolean isConnectible(ScanRecord scanRecord) {
        return (scanRecord.getAdvertiseFlags() & 0x2) == 0x2;
    }

    /**
     * Version digits come from nibbles of the 3 hardware bytes. For 0x21 0x04 0x35, the app
     * version is 4.2.1 and the bootloader version below is 3.5.0 (both nibbles of byte 2, then the
     * high nibble of byte 1).
     */
    private String getAppVersionFromBytes(byte[] bytes) {
        return (bytes[1] & 0xf) + "." + ((bytes[0] & 0xf0) >> 4) + "." + (bytes[0] & 0xf);
    }

    private String getBootloaderVersionFromBytes(byte[] bytes) {
        return ((bytes[2] & 0xf0) >> 4) + "." + (bytes[2] & 0xf) + "." + ((bytes[1] & 0xf0) >> 4);
    }
}

/*
 * Decodes a 20-byte manufacturer-specific data block under a fixed manufacturer ID into a
 * Nearable. Records that carry any service data, or whose protocol byte is not 1, are rejected.
 * parseNearable reads fixed offsets and passes single bytes or the whole array to small helpers,
 * some of which share bytes. Byte 12 feeds both temperature and voltage; byte 13 holds the motion
 * bit, a voltage-kind flag and voltage bits; byte 19 gives both firmware state and power. The
 * identifier from bytes 1 to 8 also becomes a BeaconRegion.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class NearableParser extends AbstractParser<Nearable> {
    /**
     * isNearable requires exactly this length, so every index up to 19 used in parseNearable is in
     * bounds.
     */
    private static final int MANUFACTURER_SPECIFIC_DATA_LENGTH = 20;
    private static final int ESTIMOTE_MANUFACTURER_ID = 0x015D;

    public static final String UNKNOWN = "Unknown";
    /**
     * The prefix is 28 characters; adding the first 8 hex characters of the identifier makes a
     * full 36-character UUID string.
     */
    private static final String UUID_STATIC_PART = "d0d3fa86-ca76-45ec-9bd9-6af4";

    public NearableParser(RssiCache cache, Listener<Nearable> listener) {
        super(cache, listener);
    }

    @Override
    protected Nearable tryParse(UnparsedScanRecord packet) {
        return parseNearable(packet.scanRecord, packet.rssi, packet.getTime());
    }

    private Nearable parseNearable(ScanRecord record, int rssi, Date date) {

        if (!isNearable(record)) {
            return null;
        }

        byte[] data = record.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID);
        // protocol version
        if (data[0] != 1) {
            return null;
        }

        // Bytes 1 to 8 become 16 hex characters, which parseRegion then splits.
        String identifier = ByteString.of(data, 1, 8).hex();
        BeaconRegion region = parseRegion(identifier);
        Nearable.FirmwareState firmwareState = parseFirmwareState(data[19]); // bootloader or firmware
        String hardwareVersion = parseHardwareVersion(data[9]); // D3.2, D3.3, D3.4, SB0
        String firmwareVersion = parseFirmwareVersion(data[10]);
        String bootloaderVersion = parseBootloaderVersion(data[10]);
        double temperature = parseTemperature(data);
        boolean inMotion = parseMotionState(data[13]);
        double xAcceleration = parseAcceleration(data[14]);
        double yAcceleration = parseAcceleration(data[15]);
        double zAcceleration = parseAcceleration(data[16]);
        long currentMotionStateDuration = parseMotionStateDuration(data[17]);
        long previousMotionStateDuration = parseMotionStateDuration(data[18]);
        double idleVoltage = parseIdleBatteryVoltage(data);
        double stressedVoltage = parseStressBatteryVoltage(data);
        Nearable.BatteryLevel batteryLevel = batteryLevel(idleVoltage, stressedVoltage);
        BroadcastingPower broadcastingPower = parseBroadcastingPower(data[19]);

        return new Nearable(identifier, region, firmwareState, hardwareVersion, firmwareVersion,
            bootloaderVersion, temperature, date, rssi, inMotion, xAcceleration, yAcceleration,
            zAcceleration, currentMotionStateDuration, previousMotionStateDuration, batteryLevel,
            broadcastingPower);
    }

    public static boolean isNearable(ScanRecord record) {
        // The service-data map must exist but be empty, which keeps service-data frames out of
        // this parser.
        return record != null
            && record.getServiceData() != null
            && record.getServiceData().size() == 0
            && record.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID) != null
            && record.getManufacturerSpecificData(ESTIMOTE_MANUFACTURER_ID).length == MANUFACTURER_SPECIFIC_DATA_LENGTH;
    }

    /**
     * Characters 0 to 7 complete the UUID, 8 to 11 are the major and 12 to 15 the minor, both read
     * as hex. For example, "0123456789abcdef" gives a UUID ending 6af401234567, major 35243 and
     * minor 52719.
     */
    private BeaconRegion parseRegion(String hashedIdentifier) {
        return new BeaconRegion("nearable-" + hashedIdentifier,
            UUID.fromString(UUID_STATIC_PART + hashedIdentifier.substring(0, 8)),
            Integer.parseInt(hashedIdentifier.substring(8, 12), 16),
            Integer.parseInt(hashedIdentifier.substring(12), 16));
    }

    /**
     * Builds a 12-bit two's-complement value from the low nibble of byte 12 and byte 11, then
     * shifts it left 4 so bit 15 is the sign. Dividing by 256 gives 1/16-degree steps, rounded up
     * to three decimals when positive and down when negative. For example, 0x190 gives 25.0, and
     * 0xFF0 gives 0x7F00 - 0x8000 = -256, which is -1.0.
     */
    private double parseTemperature(byte[] data) {
        int mask = 0x000f;
        int buffer = mask & data[12]; // upper 4 bits of the 12-bit temperature
        buffer = buffer << 8;
        buffer += data[11] & 0xff;
        buffer = buffer & 0x0fff;
        buffer = buffer << 4;

        if ((buffer & 0x8000) == 0) { //MSB == 0 -> temperature >0
            double tmp = buffer & 0xffff; //convert to unsigned
            return Math.ceil(tmp / 256 * 1000) / 1000;
        } else {
            buffer = buffer & 0x7fff;
            buffer -= 0x8000;
            double tmp = buffer;
            return Math.floor(tmp / 256 * 1000) / 1000;
        }
    }

    private double parseAcceleration(byte acceleration) {
        // Scales the signed byte linearly. For example, 64 gives 1000.0 and -64 gives -1000.0.
        return 15.625 * (double) acceleration;
    }

    /**
     * Bit 7 of byte 13 says which voltage the block holds. The idle and stressed helpers each
     * return 0 for the kind not present.
     */
    private double parseIdleBatteryVoltage(byte[] data) {
        return ((data[13] & 0x80) == 0x80) ? 0 : countRealVoltage(data);
    }

    private double parseStressBatteryVoltage(byte[] data) {
        return ((data[13] & 0x80) == 0x80) ? countRealVoltage(data) : 0;
    }

    private double countRealVoltage(byte[] data) {
        // Takes bits 4 to 13 of byte13:byte12, which excludes the flag and motion bits, then
        // scales and rounds to three decimals. For example, a raw value of 852 gives about 2.998.
        double v = ((((data[13] & 0xff) << 8) + (data[12] & 0xff)) >>> 4) & 0x03ff;
        return ((double) Math.round(v * 3.5999999999999996 / 1023 * 1000)) / 1000;
    }

    /**
     * Only the idle voltage is used, so a stressed reading (idle 0) gives UNKNOWN. For example,
     * 2.998 is HIGH, 2.8 is MEDIUM and 2.5 is LOW.
     */
    private Nearable.BatteryLevel batteryLevel(double idleVoltage, double stressedVoltage) {
        if (idleVoltage >= 2.95) {
            return Nearable.BatteryLevel.HIGH;
        } else if (idleVoltage < 2.95 && idleVoltage >= 2.7) {
            return Nearable.BatteryLevel.MEDIUM;
        } else if (idleVoltage > 0) {
            return Nearable.BatteryLevel.LOW;
        }
        return Nearable.BatteryLevel.UNKNOWN;
    }

    private Nearable.FirmwareState parseFirmwareState(byte firmwareState) {
        // Bit 6 of byte 19 set means the application is running; clear means the bootloader.
        boolean application = (firmwareState & 0b01000000) == 0b01000000;

        return application ? Nearable.FirmwareState.APP : Nearable.FirmwareState.BOOTLOADER;
    }

    /**
     * Only the low nibble of byte 19 is used, and values 8 to 15 fall to LEVEL_4.
     */
    private BroadcastingPower parseBroadcastingPower(byte firmwareVersion) {
        firmwareVersion = (byte) (firmwareVersion & 0x0f);
        switch (firmwareVersion) {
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

    @SuppressWarnings("PointlessBitwiseExpression")
    private long parseMotionStateDuration(byte motionStateField) {
        // The top two bits are the unit and the low six bits the value, and the result is in
        // seconds. For example, 0x45 is 5 minutes, which is 300. In the days case a value of 32 or
        // more counts weeks from 32, so 0xE5 (37) gives 5 weeks, which is 3,024,000.
        byte value = (byte) (motionStateField & 0x3f);
        byte type = (byte) ((motionStateField >>> 6) & 0x03);

        switch (type) {
            case 0: {
                return value;
            }
            case 1: {
                return TimeUnit.MINUTES.toSeconds(value);
            }
            case 2: {
                return TimeUnit.HOURS.toSeconds(value);
            }
            default: { //0b11 is days
                return (value >= 32) ? 7 * TimeUnit.DAYS.toSeconds(value - 32) : TimeUnit.DAYS.toSeconds(value);
            }
        }
    }

    /**
     * Byte 10 also feeds parseFirmwareVersion. The codes accepted by the two methods do not
     * overlap, so at most one of them returns a known label.
     */
    private String parseBootloaderVersion(byte firmwareVersion) {
        String firmwareVersionText;

        switch (firmwareVersion) {
            case 0x01: // 0x01 = SB1.0.0
                firmwareVersionText = "SB1.0.0";
                break;
            default:
                firmwareVersionText = UNKNOWN;
                break;
        }
        return firmwareVersionText;
    }

    private String parseFirmwareVersion(byte firmwareVersion) {
        String firmwareVersionText;

        switch (firmwareVersion) {
            case (byte) 0x81: // 0x81 = SA1.0.0
                firmwareVersionText = "SA1.0.0";
                break;
            case (byte) 0x82: // 0x82 = SA1.0.1
                firmwareVersionText = "SA1.0.1";
                break;
            default:
                firmwareVersionText = UNKNOWN;
                break;
        }

        return firmwareVersionText;
    }

    private String parseHardwareVersion(byte hardwareVersion) {
        String hardwareVersionText;

        switch (hardwareVersion) {
            case 0x01: // 0x01 = D3.2
                hardwareVersionText = "D3.2";
                break;
            case 0x02: // 0x02 = D3.3
                hardwareVersionText = "D3.3";
                break;
            case 0x03: // 0x03 = D3.4
                hardwareVersionText = "D3.4";
                break;
            case 0x04: // 0x04 = SB0
                hardwareVersionText = "SB0";
                break;
            default:
                hardwareVersionText = UNKNOWN;
                break;
        }

        return hardwareVersionText;
    }

    private boolean parseMotionState(byte data) {
        // Bit 6 of byte 13 is the motion flag.
        return (data & 0b01000000) == 0b01000000;
    }
}

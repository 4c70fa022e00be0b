/*
 * Builds one EstimoteTelemetry per device from three separate advertisements under a fixed service
 * UUID. These are an ID frame carrying a 16-byte ID, subframe A (accelerometer, motion, GPIO,
 * pressure) and subframe B (magnetometer, light, uptime, temperature, voltage, battery). tryParse
 * reads the flags byte, routes the frame by type, and merges its fields into a TelemetryEntry kept
 * in telemetryPackets. canReturn hands back the finished object and drops its entry once all three
 * parts are present. The parts can arrive in any order, and every call before completion returns
 * null.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.EstimoteTelemetry;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.Duration;
import com.estimote.coresdk.recognition.utils.Vector;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EstimoteTelemetryParser extends AbstractParser<EstimoteTelemetry> {

    /**
     * Frame types come from the low nibble of the flags byte. A proximity frame is handled only
     * when its version is above 0.
     */
    private static final int SERVICE_FRAME = 0;
    private static final int PROXIMITY_FRAME = 1;
    private static final int TELEMETRY_FRAME = 2;

    /**
     * The subframe selector is the low two bits of the byte after the 8-byte ID. Values 2 and 3
     * are not parsed.
     */
    private static final int TELEMETRY_SUBFRAME_A = 0;
    private static final int TELEMETRY_SUBFRAME_B = 1;

    private static final ParcelUuid ESTIMOTE_SERVICE_UUID = new ParcelUuid(
        UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb")); // Estimote service UUID

    /**
     * Holds partially assembled records per device. An entry is created by the first accepted
     * frame and removed only by canReturn once complete.
     */
    private HashMap<DeviceId, TelemetryEntry> telemetryPackets = new HashMap<>();

    /**
     * The three flags record which parts have been merged. Every frame mutates the same telemetry
     * object, which is returned once all three flags are true.
     */
    private static class TelemetryEntry {
        public EstimoteTelemetry telemetry = new EstimoteTelemetry();
        public boolean hasId;
        public boolean hasFrameA;
        public boolean hasFrameB;
    }

    public EstimoteTelemetryParser(RssiCache cache, Listener<EstimoteTelemetry> listener) {
        super(cache, listener);
    }

    @Override
    public EstimoteTelemetry tryParse(UnparsedScanRecord packet) {
        // check for the Estimote ServiceUUID
        if (packet.scanRecord == null ||
            packet.scanRecord.getServiceData() == null ||
            packet.scanRecord.getServiceData().size() == 0 ||
            packet.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID) == null) {
            return null;
        }
        final byte[] frameData = packet.scanRecord.getServiceData(ESTIMOTE_SERVICE_UUID);

        // The earlier check already excludes null. The length test stops buf.get() from
        // underflowing on an empty array.
        if (frameData == null || frameData.length == 0) {
            return null;
        }

        ByteBuffer buf = ByteBuffer.wrap(frameData);

        // parse flags byte
        byte flags = buf.get();
        int frameType = flags & 0x0f;
        int version = (flags & 0xf0) >> 4;

        // Service frames and versioned proximity frames both start with the full 16-byte ID. A
        // version-0 proximity frame falls through to the frame-type test below and is rejected.
        if (frameType == SERVICE_FRAME || (frameType == PROXIMITY_FRAME && version > 0)) {
            // read device ID
            if (buf.remaining() < 16) {
                return null;
            }
            final byte[] deviceIdBytes = new byte[16];
            buf.get(deviceIdBytes);
            // The map key is built with DeviceId.fromBytes(bytes, 0, 8) so it can match the 8-byte
            // key used by telemetry frames. The full 16-byte ID is stored on the result
            // separately.
            final DeviceId deviceId = DeviceId.fromBytes(deviceIdBytes, 0, 8);

            // get record we're building for this deviceId
            TelemetryEntry entry = getTelemetry(deviceId);
            entry.telemetry.deviceId = DeviceId.fromBytes(deviceIdBytes);
            entry.hasId = true;

            // An ID frame can itself complete the record if both subframes arrived earlier.
            return canReturn(deviceId, entry);
        } else if (frameType != TELEMETRY_FRAME) {
            // not a frame we can handle,
            return null;
        }

        // parse device ID
        if (buf.remaining() < 9) {
            return null;
        }
        final byte[] deviceIdBytes = new byte[8];
        buf.get(deviceIdBytes);
        final DeviceId deviceId = DeviceId.fromBytes(deviceIdBytes);
        final int subframe = buf.get() & 0x03;
        // This keeps the reads in parseSubframeA and parseSubframeB inside the buffer. For
        // example, a version-2 subframe A needs 10 more bytes.
        if (buf.remaining() < subframeLength(subframe, version)) {
            return null;
        }

        // get record we're building for this deviceId
        TelemetryEntry entry = getTelemetry(deviceId);
        EstimoteTelemetry telemetry = entry.telemetry;

        // parse header
        telemetry.protocolVersion = version;
        telemetry.rssi = packet.rssi;
        // Current wall time minus elapsedRealtime gives the wall time at boot. Adding the scan
        // timestamp (milliseconds since boot) gives the receive time, the same conversion as
        // UnparsedScanRecord.getTime.
        telemetry.timestamp = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + packet.timestamp);

        if (subframe == TELEMETRY_SUBFRAME_A) {

            parseSubframeA(telemetry, buf);
            entry.hasFrameA = true;
            return canReturn(deviceId, entry);

        } else if (subframe == TELEMETRY_SUBFRAME_B) {

            parseSubframeB(telemetry, buf);
            entry.hasFrameB = true;
            return canReturn(deviceId, entry);
        }
        // not a frame we can handle
        return null;
    }

    /**
     * Removing the entry on completion means the next frames for this device start a new
     * EstimoteTelemetry instead of mutating the one just returned. checkNotNull covers the 16-byte
     * ID, which only ID frames set.
     */
    public EstimoteTelemetry canReturn(DeviceId deviceId, TelemetryEntry entry) {
        if (!entry.hasId || !entry.hasFrameA || !entry.hasFrameB) {
            return null;
        }

        // we have all the data we need, remove from the map and return
        telemetryPackets.remove(deviceId);
        Preconditions.checkNotNull(entry.telemetry.deviceId);
        return entry.telemetry;
    }


    /**
     * Subframe A needs 6 bytes (3 accelerometer, 2 durations, 1 flags), plus 1 error byte in
     * version 1 or 4 pressure bytes in version 2 and above. Subframe B and any other value need
     * 10. For example, version 1 gives 7.
     */
    private static int subframeLength(int subframe, int version) {
        if (subframe == TELEMETRY_SUBFRAME_A) {
            return 6 + (version == 1 ? 1 : (version >= 2 ? 4 : 0));
        }
        return 10;
    }

    /**
     * Each accelerometer axis is a signed byte scaled so that 127 gives 2.0. For example, -64
     * gives about -1.008.
     */
    private void parseSubframeA(EstimoteTelemetry telemetry, ByteBuffer buf) {
        // acceleration:signed byte, G | (127 = 2G)
        telemetry.accelerometer = new Vector(
                2.0 * buf.get() / 127, // X
                2.0 * buf.get() / 127, // Y
                2.0 * buf.get() / 127);// Z

        // previous motion duration
        telemetry.previousMotionDuration = parseDuration(buf.get());

        // current motion duration
        telemetry.motionDuration = parseDuration(buf.get());

        // read flag byte
        byte flagByte = buf.get();
        // Either of the low two bits means in motion, and bits 4 to 7 are the four GPIO states in
        // order. In version 2 and above, bits 2 and 3 of this same byte are the error flags.
        telemetry.motionState = ((flagByte & 0x03) > 0);
        telemetry.GPIO = new boolean[]{
                ((flagByte & 0x10) > 0),
                ((flagByte & 0x20) > 0),
                ((flagByte & 0x40) > 0),
                ((flagByte & 0x80) > 0)
        };

        // Version 1 has a separate error byte. In version 0 this method leaves the error flags
        // untouched, and parseSubframeB sets them instead.
        if (telemetry.protocolVersion == 1) {
            // version 1 errors byte
            byte errorsByte = buf.get();
            telemetry.applicationError = ((errorsByte & 0x01) > 0);
            telemetry.rtcError = ((errorsByte & 0x02) > 0);
        }
        if (telemetry.protocolVersion >= 2) {
            // application error flag
            telemetry.applicationError = (((flagByte & 0x04) >> 2) > 0);
            // clock error flag
            telemetry.rtcError = (((flagByte & 0x08) >> 3) > 0);
            // pressure - 32 bits little endian, lowest 8 bits are the fractional part
            byte[] pressureBytes = new byte[4];
            buf.get(pressureBytes);
            // The four bytes are little-endian. For example, 00 80 8B 01 is 0x018B8000 =
            // 25,919,488, which divided by 256 gives 101,248.0.
            long pressureLong = (pressureBytes[0] & 0xFF) + ((pressureBytes[1] & 0xFF) << 8) + ((pressureBytes[2] & 0xFF) << 16) + ((pressureBytes[3] & 0xFF) << 24);
            double pressure = pressureLong / 256.;
            telemetry.pressure = pressure;
        } else {
            telemetry.pressure = 0.0;
        }
    }

    /**
     * Each magnetometer axis is a signed byte divided by 128, so values run from -1.0 up to about
     * 0.992.
     */
    private void parseSubframeB(EstimoteTelemetry telemetry, ByteBuffer buf) {
        // magnetometer in Gauss
        telemetry.magnetometer = new Vector(
                buf.get() / 128., // X
                buf.get() / 128., // Y
                buf.get() / 128.);// Z

        // ambient light
        int lightByte = buf.get() & 0xff;
        int exponent = (lightByte & 0xf0) >>> 4;
        int mantissa = lightByte & 0x0f;
        // The high nibble is a power-of-two exponent and the low nibble a mantissa. For example,
        // 0x35 gives 2^3 * 5 * 0.72 = 28.8.
        telemetry.ambientLight = Math.pow(2, exponent) * mantissa * 0.72;

        // uptime and part of fractional temperature
        byte[] data = new byte[2];
        buf.get(data, 0, 2);
        // The two bytes are little-endian. Bits 12 and 13 give the uptime unit, and the top two
        // bits are the lowest temperature bits used below.
        short intvtemp = (short) ((data[0] & 0xff) + ((data[1] & 0xff) << 8));

        // uptime
        int interval = (intvtemp & 0x00003fff);
        interval = interval & 0x3000;
        interval = interval >> 12;
        // With positiveExtension false, unit 3 is read as plain days.
        telemetry.uptime = parseDuration((byte) (interval), (intvtemp & 0x0000fff), false);

        // part of fractional temperature
        long frac = (buf.get() & 0xff);

        // temperature in Celsius
        long cent = (buf.get() & 0xff);
        // The 12-bit temperature is assembled from the top 2 bits of intvtemp, all 8 bits of frac
        // and the low 2 bits of cent. Dividing by 16 gives 1/16-degree steps, and results of 128
        // or more wrap to negative. For example, raw 400 gives 25.0, and raw 4080 gives 255, which
        // becomes -1.0.
        double temperature = ((intvtemp & 0x0000c000) >>> 14) | ((frac) << 2) | ((cent & 0x03) << 10);
        temperature = temperature / 16;
        telemetry.temperature = temperature >= 128 ? temperature - 256 : temperature;

        // voltage
        short volt = (short) (((cent & 0x000000fc) >> 2) | (buf.get() << 6));
        telemetry.batteryVoltage = volt;

        // battery or errors
        if (telemetry.protocolVersion > 0) {
            // returns energy in percentage
            byte energy = buf.get();
            // A byte of 255 means no percentage, so the field is set to null.
            if (energy != (byte) 255) {
                telemetry.batteryPercentage = (int) energy;
            } else {
                telemetry.batteryPercentage = null;
            }
        } else {
            // read flag byte
            byte flagByte = buf.get();
            telemetry.applicationError = ((flagByte & 0x01) > 0);
            telemetry.rtcError = ((flagByte & 0x02) > 0);
        }
    }

    /**
     * The top two bits are the unit and the low six bits the count. For example, 0x45 is 5
     * minutes, and 0xE5 is unit 3 with 37, which is at least 32, giving 37 * 7 days.
     */
    public Duration parseDuration(byte data) {
        return parseDuration((byte) ((data & 0xc0) >> 6), data & 0x3f, true);
    }

    /**
     * Both callers pass a type of 0 to 3, because it comes from two masked bits, so the null
     * return is not reached from this class.
     */
    public Duration parseDuration(byte type, int duration, boolean positiveExtension) {
        switch (type) {
            case 0:
                return new Duration(TimeUnit.SECONDS, duration);
            case 1:
                return new Duration(TimeUnit.MINUTES, duration);
            case 2:
                return new Duration(TimeUnit.HOURS, duration);
            case 3:
                if (positiveExtension) {
                    if (duration < 32) {
                        return new Duration(TimeUnit.DAYS, duration);
                    } else {
                        return new Duration(TimeUnit.DAYS, duration * 7);
                    }
                } else {
                    return new Duration(TimeUnit.DAYS, duration);
                }
        }
        return null;
    }

    /**
     * Gets the entry for a device, creating and storing an empty one on the first frame from that
     * device.
     */
    private TelemetryEntry getTelemetry(DeviceId deviceId) {
        TelemetryEntry entry = telemetryPackets.get(deviceId);
        if (entry == null) {
            entry = new TelemetryEntry();
            telemetryPackets.put(deviceId, entry);
        }
        return entry;
    }
}

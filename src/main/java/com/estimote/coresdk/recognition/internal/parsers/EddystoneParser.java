/*
 * Parses Eddystone UID, URL and telemetry frames into Eddystone objects, and also encodes URLs
 * into the compressed byte form the decoder reads. parseEddystone first requires the 0xFEAA
 * service with non-empty data. It then tests UID, URL and telemetry in that order by the high
 * nibble of the frame's first byte. URL decoding and encoding share two lookup tables, a 4-entry
 * scheme-prefix table and a 14-entry suffix table, each mapping a byte code to text. RSSI is
 * passed through raw, and the RSSI cache is not used.
 */
package com.estimote.coresdk.recognition.internal.parsers;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.internal.estimators.caches.RssiCache;
import com.estimote.coresdk.recognition.packets.Eddystone;
import com.estimote.coresdk.recognition.packets.EddystoneTelemetry;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.coresdk.repackaged.android_21.ScanRecord;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Handles parsing of Eddystone data from nearby beacons
 */
public class EddystoneParser extends AbstractParser<Eddystone> {

    private static final ParcelUuid EDDYSTONE_SERVICE_UUID = new ParcelUuid(UUID.fromString("0000feaa-0000-1000-8000-00805f9b34fb"));

    /**
     * Suffix codes used inside the URL body. The slash and no-slash form of each domain has its
     * own code.
     */
    private static final Map<Byte, String> BYTE_EXPANSIONS;
    private static final Map<Byte, String> URL_SCHEMES;

    static {
        Map<Byte, String> map = new HashMap<>();
        map.put((byte) 0x00, ".com/");
        map.put((byte) 0x01, ".org/");
        map.put((byte) 0x02, ".edu/");
        map.put((byte) 0x03, ".net/");
        map.put((byte) 0x04, ".info/");
        map.put((byte) 0x05, ".biz/");
        map.put((byte) 0x06, ".gov/");
        map.put((byte) 0x07, ".com");
        map.put((byte) 0x08, ".org");
        map.put((byte) 0x09, ".edu");
        map.put((byte) 0x0a, ".net");
        map.put((byte) 0x0b, ".info");
        map.put((byte) 0x0c, ".biz");
        map.put((byte) 0x0d, ".gov");
        BYTE_EXPANSIONS = Collections.unmodifiableMap(map);
    }

    static {
        Map<Byte, String> map = new HashMap<>();
        map.put((byte) 0x00, "http://www.");
        map.put((byte) 0x01, "https://www.");
        map.put((byte) 0x02, "http://");
        map.put((byte) 0x03, "https://");
        URL_SCHEMES = Collections.unmodifiableMap(map);
    }

    public EddystoneParser(RssiCache rssiCache, Listener<Eddystone> listener) {
        super(rssiCache, listener);
    }

    @Override
    public Eddystone tryParse(UnparsedScanRecord unparsedScanRecord) {
        return parseEddystone(unparsedScanRecord.device, unparsedScanRecord.rssi, unparsedScanRecord.scanRecord, unparsedScanRecord.timestamp, unparsedScanRecord.getTime());
    }

    public static boolean isEddystone(ScanRecord scanRecord) {
        boolean result = scanRecord != null &&
                scanRecord.getServiceUuids() != null &&
                scanRecord.getServiceUuids().contains(EDDYSTONE_SERVICE_UUID) &&
                scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID) != null &&
                scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length > 0;
        return result;
    }

    public Eddystone parseEddystone(BluetoothDevice device, int rssi, ScanRecord scanRecord, long timestamp, Date parseTime) {
        if (!isEddystone(scanRecord)) {
            return null;
        }

        // Service data byte 1 is the measured power for UID and URL frames. Telemetry frames
        // ignore it and report 0.
        byte measuredPower = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)[1];

        if (isUidPacket(scanRecord)) {
            // UID frames take the 10 bytes at raw offsets 13..22 and the 6 bytes at 23..28, each
            // converted to a hex string.
            byte[] deviceIdBytes = ByteString.of(scanRecord.getBytes(), 13, 10).toByteArray();
            byte[] instanceIdBytes = ByteString.of(scanRecord.getBytes(), 23, 6).toByteArray();
            return new Eddystone(MacAddress.fromString(device.getAddress()), measuredPower, rssi, parseTime, ByteString.of(deviceIdBytes).hex(), ByteString.of(instanceIdBytes).hex(), null, null, null, null);
        } else if (isUrlPacket(scanRecord)) {
            return new Eddystone(MacAddress.fromString(device.getAddress()), measuredPower, rssi, parseTime, null, null, url(scanRecord), null, null, null);
        } else if (isTelemetryPacket(scanRecord)) {
            // Only telemetry frames carry the scan timestamp; UID and URL frames pass null.
            return new Eddystone(MacAddress.fromString(device.getAddress()), (byte) 0x00, rssi, parseTime, null, null, null, timestamp, extractTelemetry(scanRecord), null);
        }
        return null;
    }

    /**
     * Reads raw advertisement byte 11, while the UID and URL tests read service data byte 0. A
     * high nibble of 0x2 (32) marks telemetry.
     */
    private boolean isTelemetryPacket(ScanRecord scanRecord) {
        final int firstServiceDataByte = scanRecord.getBytes()[11] & 0xF0;
        return firstServiceDataByte == 32;
    }

    private boolean isUidPacket(ScanRecord scanRecord) {
        byte[] serviceData = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID);
        return (serviceData != null) ? (serviceData[0] & 0xf0) == 0 : false;
    }

    private boolean isUrlPacket(ScanRecord scanRecord) {
        byte[] serviceData = scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID);
        return (serviceData != null) ? (serviceData[0] & 0xf0) == 16 : false;
    }

    public static String url(ScanRecord scanRecord) {
        if (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID).length < 3) {
            return "";
        }
        return urlScheme((byte) (scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID)[2] & 0x0f)) + encodedUrl(scanRecord.getServiceData(EDDYSTONE_SERVICE_UUID), 3);
    }

    public static String urlScheme(byte addressType) {
        String scheme = URL_SCHEMES.get(addressType);
        return scheme == null ? "http://" : scheme;
    }

    /**
     * Each byte either expands through the suffix table or is appended as a single char, up to the
     * end of the array.
     */
    public static String encodedUrl(byte[] serviceData, int offset) {
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < serviceData.length; i++) {
            String url = urlExpansionsForByte(serviceData[i]);
            if (url != null) {
                builder.append(url);
            } else {
                builder.append((char) serviceData[i]);
            }
        }
        return builder.toString();
    }

    public static String urlExpansionsForByte(byte addressByte) {
        return BYTE_EXPANSIONS.get(addressByte);
    }

    /**
     * All fields are big-endian at raw offsets: voltage at 13..14, temperature at 15..16,
     * advertisement count at 17..20 and uptime at 21..24 (multiplied by 100). Temperature is
     * signed 8.8 fixed point, so 0x19 0x80 gives 6528/256 = 25.5.
     */
    private EddystoneTelemetry extractTelemetry(ScanRecord scanRecord) {
        int voltage = unsignedBytesToInt16(scanRecord.getBytes(), 13);
        double temperature = (double) ByteUtils.unsignedToSigned(unsignedBytesToInt16(scanRecord.getBytes(), 15), 16) / 256;
        long advertisementCount = unsignedBytesToInt32(scanRecord.getBytes(), 17) & 0xFFFFFFFFL;
        // A value with the top bit set comes back negative from the int helper, so it is masked
        // to its unsigned value after widening to long.
        long uptime = (unsignedBytesToInt32(scanRecord.getBytes(), 21) & 0xFFFFFFFFL) * 100L;
        return new EddystoneTelemetry(voltage, temperature, advertisementCount, uptime);
    }

    /**
     * Assembles four bytes big-endian, so 0x00 0x00 0x01 0x00 gives 256.
     */
    private int unsignedBytesToInt32(byte[] byteArray, int offset) {
        return (unsignedByteToInt(byteArray[offset]) << 24) +
                (unsignedByteToInt(byteArray[offset + 1]) << 16) +
                (unsignedByteToInt(byteArray[offset + 2]) << 8) +
                unsignedByteToInt(byteArray[offset + 3]);
    }

    /**
     * Big-endian two bytes, so 0x0B 0xB8 gives 3000.
     */
    private int unsignedBytesToInt16(byte[] byteArray, int offset) {
        return unsignedByteToInt(byteArray[offset + 1]) + (unsignedByteToInt(byteArray[offset]) << 8);
    }

    public static byte[] urlToBytes(String url) {
        Preconditions.checkNotNull(url, "Url cannot be null");
        Preconditions.checkArgument(doesStartWithValidScheme(url), "URL needs to start with " + URL_SCHEMES.values());

        for (Map.Entry<Byte, String> entry : URL_SCHEMES.entrySet()) {
            if (url.startsWith(entry.getValue())) {
                // Only the leading occurrence is substituted.
                url = String.valueOf((char) entry.getKey().byteValue()) + url.substring(entry.getValue().length());
            }
        }

        for (Map.Entry<Byte, String> entry : BYTE_EXPANSIONS.entrySet()) {
            url = url.replace(entry.getValue(), String.valueOf((char) entry.getKey().byteValue()));
        }

        Preconditions.checkArgument(url.length() <= 17, "URL cannot be bigger than 17 bytes.");

        byte[] result = new byte[url.length()];
        for (int i = 0; i < url.length(); i++) {
            result[i] = (byte) url.charAt(i);
        }
        return result;
    }

    public static byte[] urlToBytesForSticker(String url) {
        Preconditions.checkNotNull(url, "Url cannot be null");
        Preconditions.checkArgument(doesStartWithValidScheme(url), "URL needs to start with " + URL_SCHEMES.values());

        for (Map.Entry<Byte, String> entry : URL_SCHEMES.entrySet()) {
            if (url.startsWith(entry.getValue())) {
                url = String.valueOf((char) entry.getKey().byteValue()) + url.substring(entry.getValue().length());
            }
        }

        for (Map.Entry<Byte, String> entry : BYTE_EXPANSIONS.entrySet()) {
            url = url.replace(entry.getValue(), String.valueOf((char) entry.getKey().byteValue()));
        }

        Preconditions.checkArgument(url.length() <= 15, "URL for sticker cannot be bigger than 15 bytes.");

        byte[] result = new byte[1 + 15]; // 1 byte for size, 15 bytes for payload
        result[0] = (byte) url.length();
        for (int i = 1; i < result.length; i++) {
            int index = i - 1;
            if (index < url.length()) {
                result[i] = (byte) url.charAt(index);
            } else {
                result[i] = 0;
            }
        }
        return result;
    }

    /**
     * Guards both encoders: a URL without one of the four scheme prefixes is rejected by
     * checkArgument before any rewriting.
     */
    private static boolean doesStartWithValidScheme(String url) {
        for (String scheme : URL_SCHEMES.values()) {
            if (url.startsWith(scheme)) {
                return true;
            }
        }
        return false;
    }

    private int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }
}

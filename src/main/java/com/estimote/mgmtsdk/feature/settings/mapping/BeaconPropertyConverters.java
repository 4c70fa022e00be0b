/*
 * Converts between raw beacon characteristic bytes and typed setting values, with one
 * DeviceProperty.Converter instance per setting. Each converter pairs fromBytes for reads, toBytes
 * for writes, isValid as a pre-write check and expectFormatMessage as the text shown when that
 * check fails. Multi-byte numbers are read little-endian through the shared getUnsignedInt16 and
 * getUnsignedInt32 helpers, both built on unsignedByteToInt. Flag-style converters change only
 * their own bits inside the raw array they are handed and return that same array, so the caller
 * must supply the current bytes. Value-style converters ignore raw and build a fresh array, and
 * read-only or write-only settings throw UnsupportedOperationException from the unused direction.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.recognition.internal.parsers.EddystoneParser;
import com.estimote.coresdk.repackaged.android_21.ByteUtils;
import com.estimote.coresdk.repackaged.guava.HashCode;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.connection.protocol.characteristic.EstimoteService;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Class containing a set of converters between reading and writing to the beacon characteristics.
 */
public class BeaconPropertyConverters {

    /**
     * Anchored at both ends with +, so an empty string fails and every character must be a digit
     * or a letter a to f, in either case.
     */
    private static final Pattern HEXADECIMAL_PATTERN =
            Pattern.compile("^[0-9a-fA-F]+$");

    /**
     * Transmit power in dBm, carried in a single byte.
     */
    public static final DeviceProperty.Converter<BroadcastingPower> BROADCASTING_POWER = new DeviceProperty.Converter<BroadcastingPower>() {

        @Override
        public BroadcastingPower fromBytes(byte[] raw) {
            // The byte is used signed, so 0xE2 reads as -30 dBm; BroadcastingPower.fromDbm then
            // maps that number to a constant.
            return BroadcastingPower.fromDbm((int) raw[0]);
        }

        @Override
        public byte[] toBytes(byte[] raw, BroadcastingPower value) {
            // Encodes the constant's powerInDbm field; the incoming raw array is not read.
            return ByteUtils.toByteArray(value.powerInDbm, 17);
        }

        @Override
        public boolean isValid(BroadcastingPower value) {
            // Only null is rejected; any BroadcastingPower constant passes.
            return value != null;
        }

        @Override
        public String expectFormatMessage() {
            return "Broadcasting power must one of values: -30, -20, -16, -12, -8, -4, 0, 4";
        }
    };


    /**
     * Interval in milliseconds, stored as a count of 0.625 ms units and read as an unsigned 16-bit
     * little-endian number.
     */
    public static final DeviceProperty.Converter<Integer> ADVERTISING_INTERVAL = new DeviceProperty.Converter<Integer>() {

        @Override
        public boolean isValid(Integer value) {
            return value != null && 100 <= value && value <= 2000;
        }

        @Override
        public String expectFormatMessage() {
            return "Advertising interval needs to be between 100 and 2000ms.";
        }

        @Override
        public Integer fromBytes(byte[] raw) {
            // Example: bytes {0xA0, 0x00} give 160 units, and 160 × 0.625 = 100 ms; rounding turns
            // an odd count such as 161 (100.625) into a whole 101.
            return Math.round(getUnsignedInt16(raw) * 0.625f);
        }

        @Override
        public byte[] toBytes(byte[] raw, Integer value) {
            // The cast truncates, so 101 ms becomes 161 units, which reads back as 101 after
            // rounding, while 100 ms gives exactly 160; isValid must pass first because a null
            // value cannot be unboxed here.
            return ByteUtils.toByteArray((int) (value / 0.625), 18);
        }
    };

    public static final DeviceProperty.Converter<Integer> MAJOR_MINOR = new DeviceProperty.Converter<Integer>() {

        @Override
        public boolean isValid(Integer value) {
            // Zero is rejected even though fromBytes can return it; the upper bound is the largest
            // unsigned 16-bit value.
            return value != null && 1 <= value && value <= 65535;
        }

        @Override
        public String expectFormatMessage() {
            return "Major/minor must be between [1..65535]";
        }

        @Override
        public Integer fromBytes(byte[] raw) {
            // Example: {0x34, 0x12} reads as 0x1234 = 4660.
            return getUnsignedInt16(raw);
        }

        @Override
        public byte[] toBytes(byte[] raw, Integer value) {
            return ByteUtils.toByteArray(value, 18);
        }
    };

    /**
     * Byte 0 is the low byte and byte 1 the high byte; only the first two bytes are read, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private static int getUnsignedInt16(byte[] raw) {
        return unsignedByteToInt(raw[0]) + (unsignedByteToInt(raw[1]) << 8);
    }

    /**
     * Little-endian unsigned 32-bit read; the result is a long because values at or above 2^31
     * don't fit a signed int.
     */
    private static long getUnsignedInt32(byte[] raw) {
        // The top byte is widened to long before the 24-bit shift; as an int shift, {0, 0, 0,
        // 0x80} would give -2147483648 instead of 2147483648.
        return unsignedByteToInt(raw[0])
                + (unsignedByteToInt(raw[1]) << 8)
                + (unsignedByteToInt(raw[2]) << 16)
                + ((long) unsignedByteToInt(raw[3]) << 24);
    }

    /**
     * UUID stored as 16 raw bytes in the same order as its text.
     */
    public static final DeviceProperty.Converter<UUID> UUID_CONVERTER =
            new DeviceProperty.Converter<UUID>() {
                @Override
                public UUID fromBytes(byte[] raw) {
                    // uuidStringFromBytes rebuilds the 8-4-4-4-12 dashed form, which
                    // UUID.fromString then parses.
                    return UUID.fromString(uuidStringFromBytes(raw));
                }

                @Override
                public byte[] toBytes(byte[] raw, UUID value) {
                    // UUID.toString is always lowercase, so with the four dashes removed this
                    // leaves exactly 32 lowercase hex characters, the form HashCode.fromString
                    // accepts.
                    final String stringWithoutDashes = value.toString().replaceAll("-", "");
                    // Each pair of hex characters becomes one byte, giving 16 bytes in text order.
                    return HashCode.fromString(stringWithoutDashes).asBytes();
                }

                @Override
                public String expectFormatMessage() {
                    return "UUID must be 32 characters without dashes";
                }

                @Override
                public boolean isValid(UUID value) {
                    return value != null;
                }
            };


    /**
     * Flag held in bit 0 of byte 1.
     */
    public static final DeviceProperty.Converter<Boolean> BASIC_POWER_MODE = new DeviceProperty.Converter<Boolean>() {

        @Override
        public Boolean fromBytes(byte[] raw) {
            // Only bit 0 is tested; the other bits of byte 1, including the one SMART_POWER_MODE
            // uses, are ignored.
            return ((raw[1] & 1) == 1);
        }

        @Override
        public byte[] toBytes(byte[] raw, Boolean value) {
            if (value) {
                // Read-modify-write: setting or clearing bit 0 keeps the other seven bits of byte
                // 1 as they were in raw, so raw must hold the current characteristic value.
                raw[1] = (byte) (raw[1] | 1);
            } else {
                raw[1] = (byte) (raw[1] & 0xFE);
            }
            // The caller's array is changed in place and returned, not copied.
            return raw;
        }

        @Override
        public String expectFormatMessage() {
            return "Basic power mode is either enabled or disabled";
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }
    };

    /**
     * Flag held in bit 1 (mask 2) of the same byte 1 that BASIC_POWER_MODE uses.
     */
    public static final DeviceProperty.Converter<Boolean> SMART_POWER_MODE = new DeviceProperty.Converter<Boolean>() {

        @Override
        public Boolean fromBytes(byte[] raw) {
            return ((raw[1] & 2) == 2);
        }

        @Override
        public byte[] toBytes(byte[] raw, Boolean value) {
            if (value) {
                raw[1] = (byte) (raw[1] | 2);
            } else {
                // 0xFD clears only bit 1; for example 0x03 becomes 0x01, so basic power mode stays
                // on.
                raw[1] = (byte) (raw[1] & 0xFD);
            }
            return raw;
        }

        @Override
        public String expectFormatMessage() {
            return "Smart power mode is either enabled or disabled";
        }

        @Override
        public boolean isValid(Boolean value) {
            return value != null;
        }
    };

    /**
     * Scheme held in the two low bits of byte 3.
     */
    public static final DeviceProperty.Converter<BroadcastingScheme> BROADCASTING_SCHEME =
            new DeviceProperty.Converter<BroadcastingScheme>() {

                @Override
                public BroadcastingScheme fromBytes(byte[] raw) {
                    // Masking with 0b11 gives 0 to 3; the value 3 matches no case and falls
                    // through to ESTIMOTE_DEFAULT below.
                    switch (raw[3] & 0b11) {
                        case 0x00:
                            return BroadcastingScheme.ESTIMOTE_DEFAULT;
                        case 0x01:
                            return BroadcastingScheme.EDDYSTONE_UID;
                        case 0x02:
                            return BroadcastingScheme.EDDYSTONE_URL;
                    }
                    return BroadcastingScheme.ESTIMOTE_DEFAULT;
                }

                @Override
                public byte[] toBytes(byte[] raw, BroadcastingScheme value) {
                    // set last 2 bits to 0
                    raw[3] = (byte) (raw[3] & 0b11111100);

                    // The low bits are cleared first so that switching from EDDYSTONE_URL (2) to
                    // EDDYSTONE_UID (1) yields 1 rather than 2 | 1 = 3; the upper six bits are
                    // kept.
                    if (value == BroadcastingScheme.ESTIMOTE_DEFAULT) {
                        // OR with zero changes nothing, because the cleared bits already encode
                        // ESTIMOTE_DEFAULT.
                        raw[3] = (byte) (raw[3] | 0x00);
                    } else if (value == BroadcastingScheme.EDDYSTONE_UID) {
                        raw[3] = (byte) (raw[3] | 0x01);
                    } else if (value == BroadcastingScheme.EDDYSTONE_URL) {
                        raw[3] = (byte) (raw[3] | 0x02);
                    } else {
                        // Reached for null or any other constant, after bits 0 and 1 of raw[3]
                        // have already been cleared.
                        throw new RuntimeException(
                                "Broadcasting Scheme must be ESTIMOTE_DEFAULT, EDDYSTONE_UID or EDDYSTONE_URL");
                    }

                    return raw;
                }

                @Override
                public boolean isValid(BroadcastingScheme value) {
                    // Accepts exactly the three schemes toBytes can encode, so a value that passes
                    // here never reaches that exception.
                    return value == BroadcastingScheme.ESTIMOTE_DEFAULT ||
                            value == BroadcastingScheme.EDDYSTONE_UID ||
                            value == BroadcastingScheme.EDDYSTONE_URL;
                }

                @Override
                public String expectFormatMessage() {
                    return "Packet type must be one of the enum values: ESTIMOTE_DEFAULT, EDDYSTONE_UID, EDDYSTONE_URL";
                }
            };


    /**
     * Ten-byte namespace, exchanged as a 20-character hex string.
     */
    public static final DeviceProperty.Converter<String> EDDYSTONE_NAMESPACE =
            new DeviceProperty.Converter<String>() {

                @Override
                public String fromBytes(byte[] raw) {
                    // The bytes pass through EstimoteService.reverseBytes before okio's ByteString
                    // renders them as lowercase hex.
                    return ByteString.of(EstimoteService.reverseBytes(raw)).hex();
                }

                @Override
                public byte[] toBytes(byte[] raw, String value) {
                    // Lowercasing comes first because HashCode.fromString accepts only lowercase
                    // hex, while isValid lets uppercase through; the decoded bytes then go through
                    // reverseBytes, the same helper the read side uses.
                    return EstimoteService.reverseBytes(HashCode.fromString(value.toLowerCase()).asBytes());
                }

                @Override
                public boolean isValid(String value) {
                    // A length of 20 means ten bytes; the length check also rules out an odd count
                    // that could not decode into whole bytes.
                    return value.length() == 20 && isHexadecimal(value);
                }

                @Override
                public String expectFormatMessage() {
                    return "Namespace needs to be 20 hex characters";
                }
            };

    /**
     * Same encoding as EDDYSTONE_NAMESPACE, with a 12-character, six-byte value.
     */
    public static final DeviceProperty.Converter<String> EDDYSTONE_INSTANCE =
            new DeviceProperty.Converter<String>() {

                @Override
                public String fromBytes(byte[] raw) {
                    return ByteString.of(EstimoteService.reverseBytes(raw)).hex();
                }

                @Override
                public byte[] toBytes(byte[] raw, String value) {
                    return EstimoteService.reverseBytes(HashCode.fromString(value.toLowerCase()).asBytes());
                }

                @Override
                public boolean isValid(String value) {
                    return value.length() == 12 && isHexadecimal(value);
                }

                @Override
                public String expectFormatMessage() {
                    return "Instance needs to be 12 hex characters";
                }
            };

    /**
     * URL stored as a scheme-prefix byte followed by the encoded remainder, both handled by
     * EddystoneParser.
     */
    public static final DeviceProperty.Converter<String> EDDYSTONE_URL =
            new DeviceProperty.Converter<String>() {

                @Override
                public String fromBytes(byte[] raw) {
                    // An empty characteristic reads as an empty URL.
                    if (raw.length == 0) {
                        return "";
                    } else {
                        // Copies everything after the first byte, which holds the scheme code.
                        final byte[] noSchemeData = new byte[raw.length - 1];
                        System.arraycopy(raw, 1, noSchemeData, 0, raw.length - 1);
                        try {
                            final String urlScheme = EddystoneParser.urlScheme(raw[0]);
                            return urlScheme + EddystoneParser.encodedUrl(noSchemeData, 0);
                        } catch (Exception e) {
                            return "";
                        }

                    }
                }

                @Override
                public byte[] toBytes(byte[] raw, String value) {
                    // The whole encoding, scheme byte included, comes from EddystoneParser; raw is
                    // not used.
                    return EddystoneParser.urlToBytes(value);
                }

                @Override
                public boolean isValid(String value) {
                    try {
                        // Encodes the URL only to measure it, so the limit counts encoded bytes
                        // rather than characters; an IllegalArgumentException from the encoder
                        // counts as invalid.
                        return EddystoneParser.urlToBytes(value).length <= 17;
                    } catch (IllegalArgumentException e) {
                        return false;
                    }
                }

                @Override
                public String expectFormatMessage() {
                    return "URL cannot be bigger than 17 bytes and cannot be empty.";
                }
            };


    public static final DeviceProperty.Converter<List<Integer>> MAGNETOMETER_CALIBRATION_DATA_CONVERTER =
            new MagnetometerCalibrationDataConverter();

    /**
     * Bits 0 and 2 of byte 0; FLIP_TO_SLEEP requires both to be set.
     */
    public static DeviceProperty.Converter<ConditionalBroadcasting> CONDITIONAL_BROADCASTING =
            new DeviceProperty.Converter<ConditionalBroadcasting>() {
                @Override
                public ConditionalBroadcasting fromBytes(byte[] raw) {
                    final boolean on = (raw[0] & 1) == 1;
                    final boolean flipToSleep = (raw[0] & 4) == 4;
                    // Example: 0x05 reads as FLIP_TO_SLEEP, while 0x04 or 0x01 alone reads as OFF.
                    return (on && flipToSleep) ? ConditionalBroadcasting.FLIP_TO_SLEEP : ConditionalBroadcasting.OFF;
                }

                @Override
                public byte[] toBytes(byte[] raw, ConditionalBroadcasting value) {
                    if (value == ConditionalBroadcasting.OFF) {
                        // OFF clears only bit 2 (0xFB) and leaves bit 0, so 0x05 becomes 0x01,
                        // which already reads back as OFF.
                        raw[0] = (byte) (raw[0] & 0xFB);
                    } else {
                        // Any value other than OFF sets both bits with mask 5 (0b101).
                        raw[0] = (byte) (raw[0] | 5);
                    }
                    return raw;
                }

                @Override
                public String expectFormatMessage() {
                    return "Conditional broadcasting must be one of the enum values of ConditionalBroadcasting";
                }

                @Override
                public boolean isValid(ConditionalBroadcasting value) {
                    return value != null;
                }
            };

    /**
     * Boolean view of the same bits as CONDITIONAL_BROADCASTING: true means bits 0 and 2 of byte 0
     * are both set, and writing clears or sets them the same way.
     */
    public static DeviceProperty.Converter<Boolean> FLIP_TO_SLEEP_CONVERTER =
            new DeviceProperty.Converter<Boolean>() {
                @Override
                public Boolean fromBytes(byte[] raw) {
                    final boolean on = (raw[0] & 1) == 1;
                    final boolean flipToSleep = (raw[0] & 4) == 4;
                    return on && flipToSleep;
                }

                @Override
                public byte[] toBytes(byte[] raw, Boolean enabled) {
                    if (!enabled) {
                        raw[0] = (byte) (raw[0] & 0xFB);
                    } else {
                        raw[0] = (byte) (raw[0] | 5);
                    }
                    return raw;
                }

                @Override
                public String expectFormatMessage() {
                    return "Conditional broadcasting must be one of the enum values of ConditionalBroadcasting";
                }

                @Override
                public boolean isValid(Boolean value) {
                    return value != null;
                }
            };

    /**
     * Read-only temperature in degrees Celsius.
     */
    public static final DeviceProperty.Converter<Float> TEMPERATURE =
            new DeviceProperty.Converter<Float>() {

                @Override
                public Float fromBytes(byte[] raw) {
                    // The little-endian 16-bit value is passed through ByteUtils.unsignedToSigned
                    // over 16 bits and divided by 256, which leaves eight fractional bits; for
                    // example {0x80, 0x16} is 0x1680 = 5760, and 5760 / 256 = 22.5.
                    return ByteUtils.unsignedToSigned(getUnsignedInt16(raw), 16) / 256.0f;
                }

                @Override
                public byte[] toBytes(byte[] raw, Float value) {
                    throw new UnsupportedOperationException("Temperature is read-only");
                }

                @Override
                public boolean isValid(Float value) {
                    // Can only be checked against readings, since toBytes refuses every write.
                    return value != null && -30.0 <= value && value <= 200.0;
                }

                @Override
                public String expectFormatMessage() {
                    return "Temperature value should be between -30 and 200 deg C";
                }

            };


    /**
     * Write-only calibration temperature, sent on the same 256-per-degree scale that TEMPERATURE
     * reads.
     */
    public static final DeviceProperty.Converter<Float> TEMPERATURE_CALIBRATION =
            new DeviceProperty.Converter<Float>() {

                @Override
                public Float fromBytes(byte[] raw) {
                    throw new UnsupportedOperationException("Temperature calibration is write-only");
                }

                @Override
                public byte[] toBytes(byte[] raw, Float value) {
                    // Rounds to the nearest quarter degree: 22.6 / 0.25 = 90.4, which rounds to
                    // 90, and 90 × 0.25 = 22.5.
                    final double roundedTemp = Math.round(value / 0.25) * 0.25f;
                    // Scales by 256: 22.5 × 256 = 5760 (0x1680); within the accepted 5 to 45 range
                    // the largest result, 11520, still fits a short.
                    int val = (int) (roundedTemp * 0x100);
                    // Masking with 0xFFC0 clears the low six bits; a quarter degree is 64 units
                    // (0x40), so any rounded value already has them at zero, and 0x1680 passes
                    // unchanged.
                    val = (short) val & (short) 0xFFC0;
                    return ByteUtils.toByteArray((short) val, 18);
                }

                @Override
                public boolean isValid(Float value) {
                    // The range is narrower than the one TEMPERATURE accepts; null must be caught
                    // here because toBytes unboxes value.
                    return value != null && 5.0 <= value && value <= 45.0;
                }

                @Override
                public String expectFormatMessage() {
                    return "Temperature calibration value should be between 5 and 45 deg C";
                }

            };

    /**
     * Used by the Eddystone namespace and instance checks.
     */
    private static boolean isHexadecimal(String text) {
        return HEXADECIMAL_PATTERN.matcher(text).matches();
    }

    /**
     * Expects at least 16 bytes and splits them 4-2-2-2-6 into lowercase hex groups; for example,
     * 16 bytes of 0x01 give "01010101-0101-0101-0101-010101010101".
     */
    private static String uuidStringFromBytes(byte[] bytes) {
        return String.format("%s-%s-%s-%s-%s",
                ByteString.of(Arrays.copyOfRange(bytes, 0, 4)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 4, 6)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 6, 8)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 8, 10)).hex(),
                ByteString.of(Arrays.copyOfRange(bytes, 10, 16)).hex()
        );
    }


    /**
     * Flag held in bit 0 of byte 0.
     */
    public static final DeviceProperty.Converter<Boolean> ACCELEROMETER_ENABLED_CONVERTER =
            new DeviceProperty.Converter<Boolean>() {

                @Override
                public Boolean fromBytes(byte[] raw) {
                    return ((raw[0] & 0x01) == 1);
                }

                @Override
                public byte[] toBytes(byte[] raw, Boolean value) {
                    if (value) {
                        raw[0] = (byte) (raw[0] | 1);
                    } else {
                        // 0xFE clears bit 0 only and keeps the rest of byte 0 as it was in raw.
                        raw[0] = (byte) (raw[0] & 0xFE);
                    }
                    return raw;
                }

                @Override
                public String expectFormatMessage() {
                    return "Accelerometer is either enabled or disabled";
                }

                @Override
                public boolean isValid(Boolean value) {
                    return value != null;
                }
            };

    /**
     * Masking after widening removes sign extension, so the byte 0xE2 becomes 226 rather than -30.
     */
    private static int unsignedByteToInt(byte b) {
        return (int) b & 0xFF;
    }


    /**
     * Read-only motion flag taken from byte 0.
     */
    public static final DeviceProperty.Converter<MotionState> ACCELEROMETER_STATE_CONVERTER =
            new DeviceProperty.Converter<MotionState>() {

                @Override
                public MotionState fromBytes(byte[] raw) {
                    // Only the exact value 1 means MOVING; 0 and every other value, such as 2 or
                    // 0xFF, read as NOT_MOVING.
                    if (raw[0] == 1) {
                        return MotionState.MOVING;
                    }
                    return MotionState.NOT_MOVING;
                }

                @Override
                public byte[] toBytes(byte[] raw, MotionState value) {
                    throw new UnsupportedOperationException("Accelerometer state is read only");
                }

                @Override
                public String expectFormatMessage() {
                    return "Accelerometer state should not be null";
                }

                @Override
                public boolean isValid(MotionState value) {
                    return value != null;
                }
            };

    /**
     * Read-only counter, four bytes little-endian.
     */
    public static final DeviceProperty.Converter<Long> ACCELEROMETER_COUNTER_CONVERTER =
            new DeviceProperty.Converter<Long>() {

                @Override
                public Long fromBytes(byte[] raw) {
                    return getUnsignedInt32(raw);
                }

                @Override
                public byte[] toBytes(byte[] raw, Long value) {
                    throw new UnsupportedOperationException("Accelerometer counter is read only");
                }

                @Override
                public boolean isValid(Long value) {
                    // Zero passes; getUnsignedInt32 cannot produce a negative, so every value read
                    // from the device passes.
                    return value != null && 0 <= value;
                }

                @Override
                public String expectFormatMessage() {
                    return "Counter value must be greater than 0";
                }
            };

    /**
     * Flag held in bit 0 of byte 2, updated in place like the power-mode flags.
     */
    public static final DeviceProperty.Converter<Boolean> SECURITY_ENABLED_CONVERTER =
            new DeviceProperty.Converter<Boolean>() {

                @Override
                public Boolean fromBytes(byte[] raw) {
                    return ((raw[2] & 0x01) == 1);
                }

                @Override
                public byte[] toBytes(byte[] raw, Boolean value) {
                    if (value) {
                        raw[2] = (byte) (raw[2] | 1);
                    } else {
                        raw[2] = (byte) (raw[2] & 0xFE);
                    }
                    return raw;
                }

                @Override
                public String expectFormatMessage() {
                    return "Security is either enabled or disabled";
                }

                @Override
                public boolean isValid(Boolean value) {
                    return value != null;
                }
            };


    public static final DeviceProperty.Converter<Float> BATTERY_VOLTAGE_CONVERTER =
            new DeviceProperty.Converter<Float>() {

                @Override
                public Float fromBytes(byte[] raw) {
                    // Returns the unsigned 16-bit little-endian count as a float without scaling;
                    // for example {0xB8, 0x0B} gives 3000.0.
                    return (float) getUnsignedInt16(raw);
                }

                @Override
                public byte[] toBytes(byte[] raw, Float value) {
                    throw new UnsupportedOperationException("Battery voltage is read-only");
                }

                @Override
                public boolean isValid(Float value) {
                    return value != null && 0.0 <= value && value <= 8.0;
                }

                @Override
                public String expectFormatMessage() {
                    return "Battery value should be between 0.0V and 8V";
                }
            };


    public static final DeviceProperty.Converter<Float> BATTERY_CONVERTER =
            new DeviceProperty.Converter<Float>() {

                @Override
                public Float fromBytes(byte[] raw) {
                    // One unsigned byte scaled by 0.03: 100 gives 3.0, and the largest byte, 255,
                    // gives 7.65, which is inside the 0 to 8 range isValid checks.
                    return (float) unsignedByteToInt(raw[0]) * 0.03f;
                }

                @Override
                public byte[] toBytes(byte[] raw, Float value) {
                    throw new UnsupportedOperationException("Battery voltage is read-only");
                }

                @Override
                public boolean isValid(Float value) {
                    return value != null && 0.0 <= value && value <= 8.0;
                }

                @Override
                public String expectFormatMessage() {
                    return "Battery value should be between 0.0V and 8V";
                }
            };


    public static final DeviceProperty.Converter<Integer> BATTERY_PERCENTAGE_CONVERTER =
            new DeviceProperty.Converter<Integer>() {

                @Override
                public Integer fromBytes(byte[] raw) {
                    // The whole unsigned byte, 0 to 255; isValid accepts that full range, and the
                    // message names 255 as the unknown-state value.
                    return unsignedByteToInt(raw[0]);
                }

                @Override
                public byte[] toBytes(byte[] raw, Integer value) {
                    throw new UnsupportedOperationException("Battery percentage value is read-only");
                }

                @Override
                public boolean isValid(Integer value) {
                    return value != null && value >= 0 && value <= 255;
                }

                @Override
                public String expectFormatMessage() {
                    return "Battery percentage value should be between 0 - 100 or equal 255 in case of unknown state.";
                }
            };


    /**
     * Write-only; the id is encoded by ByteUtils.toByteArray, and nothing reads it back through
     * this converter.
     */
    public static final DeviceProperty.Converter<Integer> REAL_ID_CONVERTER =
            new DeviceProperty.Converter<Integer>() {

                @Override
                public Integer fromBytes(byte[] raw) {
                    throw new UnsupportedOperationException("This property is write-only");
                }

                @Override
                public byte[] toBytes(byte[] raw, Integer value) {
                    return ByteUtils.toByteArray(value, 51);
                }

                @Override
                public String expectFormatMessage() {
                    return "Real ID cannot be null";
                }

                @Override
                public boolean isValid(Integer value) {
                    return value != null;
                }
            };


}

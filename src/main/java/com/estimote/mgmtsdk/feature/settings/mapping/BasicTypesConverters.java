/*
 * Each converter pairs three steps. isValid is what DeviceSetting.validate runs when there is no
 * custom validator, and its format text becomes the refusal message. fromBytes decodes a register
 * read; toBytes encodes a value and also receives the register's current bytes, which only
 * bitFlipConverter uses. The unsigned, float32 and hex helpers build families of converters that
 * share one encoding and differ only in range or length. Every converter is a static instance with
 * no mutable state, shared by all settings.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.recognition.internal.parsers.EddystoneParser;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.okio_v1_3_0.okio.ByteString;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.nfc.internal.NfcUtils;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;
import com.estimote.mgmtsdk.feature.settings.api.ScheduledPeriod;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Converters of the register values of packet-protocol devices (and the plain types the other
 * protocols share): numbers are little-endian, texts ASCII/UTF-8, versions their text form
 * ("4.13.2"). It extends BeaconPropertyConverters, so the converters both protocols use (such as
 * UUID_CONVERTER) are one and the same field under either name.
 */
public class BasicTypesConverters extends BeaconPropertyConverters {

  private static final Charset UTF_8 = Charset.forName("UTF-8");
  /**
   * One or more whole pairs of hex digits in either case; an empty string never matches.
   */
  private static final Pattern HEX = Pattern.compile("^([0-9a-fA-F]{2})+$");
  /**
   * Cap on the encoded NDEF message, used both for validation and for wrapping on write.
   */
  private static final int NFC_MAX_SIZE = 256;

  /**
   * Holds the refusal text that expectFormatMessage returns for every converter built on it.
   */
  private abstract static class Converter<T> implements DeviceProperty.Converter<T> {
    private final String format;

    Converter(String format) {
      this.format = format;
    }

    @Override
    public String expectFormatMessage() {
      return format;
    }
  }

  /**
   * Wraps the given array without copying and reads it little-endian.
   */
  private static ByteBuffer le(byte[] bytes) {
    return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
  }

  private static ByteBuffer le(int size) {
    return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  /**
   * Drops trailing zero padding, then trims whitespace; for example, the bytes "4.1" followed by
   * two zero bytes give "4.1".
   */
  private static String text(byte[] bytes) {
    int end = bytes.length;
    while (end > 0 && bytes[end - 1] == 0) {
      end--;
    }
    return new String(bytes, 0, end, UTF_8).trim();
  }

  /**
   * A negative byte count allows any number of whole pairs; 16 demands exactly 32 digits.
   */
  private static boolean isHex(String value, int bytes) {
    return value != null && HEX.matcher(value).matches() && (bytes < 0 || value.length() == 2 * bytes);
  }

  /**
   * Unsigned little-endian integer of 1, 2 or 4 bytes, with a lower bound min.
   */
  private static Converter<Integer> unsigned(final int size, final long min, final String format) {
    return new Converter<Integer>(format) {
      @Override
      public boolean isValid(Integer value) {
        // The upper bound is 2^(8*size), exclusive: 256 for one byte, 65536 for two. A 4-byte
        // value has no upper check because every non-negative int fits.
        return value != null && value >= min && (size == 4 || value < (1L << (8 * size)));
      }

      @Override
      public Integer fromBytes(byte[] bytes) {
        // Reads at most size bytes, starting from the highest. For size 2 and {0x34, 0x12}, the
        // value becomes 0x12 and then 0x1234, which is 4660. A 4-byte value with its top bit set
        // comes back negative after the int cast.
        long value = 0;
        for (int i = Math.min(size, bytes.length) - 1; i >= 0; i--) {
          value = (value << 8) | (bytes[i] & 0xFF);
        }
        return (int) value;
      }

      @Override
      public byte[] toBytes(byte[] currentBytes, Integer value) {
        // Always emits exactly size bytes, least significant first: 4660 becomes {0x34, 0x12}.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
          bytes[i] = (byte) (value >>> (8 * i));
        }
        return bytes;
      }
    };
  }

  /**
   * 4-byte little-endian IEEE float accepted within [min, max]; fromBytes reads the first four
   * bytes.
   */
  private static Converter<Float> float32(final float min, final float max, String format) {
    return new Converter<Float>(format) {
      @Override
      public boolean isValid(Float value) {
        return value != null && value >= min && value <= max;
      }

      @Override
      public Float fromBytes(byte[] bytes) {
        return le(bytes).getFloat();
      }

      @Override
      public byte[] toBytes(byte[] currentBytes, Float value) {
        return le(4).putFloat(value).array();
      }
    };
  }

  /**
   * Hex text of a fixed byte length (negative size means any length); reads give lowercase digits.
   */
  private static Converter<String> hex(final int size, String format) {
    return new Converter<String>(format) {
      @Override
      public boolean isValid(String value) {
        return isHex(value, size);
      }

      @Override
      public String fromBytes(byte[] bytes) {
        return ByteString.of(bytes).hex();
      }

      @Override
      public byte[] toBytes(byte[] currentBytes, String value) {
        // Validation accepts either case; the text is lowercased before decoding.
        return ByteString.decodeHex(value.toLowerCase()).toByteArray();
      }
    };
  }

  public static final DeviceProperty.Converter<Boolean> BOOLEAN_CONVERTER = new Converter<Boolean>("Value must be true or false") {
    @Override
    public boolean isValid(Boolean value) {
      return value != null;
    }

    @Override
    public Boolean fromBytes(byte[] bytes) {
      // An empty register reads as false; any non-zero first byte reads as true.
      return bytes.length > 0 && bytes[0] != 0;
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Boolean value) {
      return new byte[]{(byte) (value ? 1 : 0)};
    }
  };

  public static final DeviceProperty.Converter<Byte> BYTE_CONVERTER = new Converter<Byte>("Value must be a byte") {
    @Override
    public boolean isValid(Byte value) {
      return value != null;
    }

    @Override
    public Byte fromBytes(byte[] bytes) {
      // Returns the raw signed first byte.
      return bytes[0];
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Byte value) {
      return new byte[]{value};
    }
  };

  public static final DeviceProperty.Converter<Integer> UINT8_CONVERTER = unsigned(1, 0, "Value must be in range [0, 255]");
  public static final DeviceProperty.Converter<Integer> UINT16_CONVERTER = unsigned(2, 0, "Value must be in range [0, 65535]");
  /**
   * Minimum 1, so zero is refused here; UINT32_ZERO_CONVERTER allows it.
   */
  public static final DeviceProperty.Converter<Integer> UINT32_CONVERTER = unsigned(4, 1, "Value must be a positive number");
  public static final DeviceProperty.Converter<Integer> UINT32_ZERO_CONVERTER = unsigned(4, 0, "Value must not be negative");
  public static final DeviceProperty.Converter<Integer> EVENTLOG_COUNT = unsigned(2, 0, "Value must be in range [0, 65535]");

  public static final DeviceProperty.Converter<Integer> ADVERTISING_INTERVAL_CONVERTER =
      new Converter<Integer>("Advertising interval must be in range [100, 10000] ms") {
        // Used only for its byte encoding, so its empty format text is never shown; the range
        // check above replaces it.
        private final DeviceProperty.Converter<Integer> uint16 = unsigned(2, 0, "");

        @Override
        public boolean isValid(Integer value) {
          return value != null && value >= 100 && value <= 10000;
        }

        @Override
        public Integer fromBytes(byte[] bytes) {
          return uint16.fromBytes(bytes);
        }

        @Override
        public byte[] toBytes(byte[] currentBytes, Integer value) {
          return uint16.toBytes(currentBytes, value);
        }
      };

  /**
   * Rotation period scaler: the period is 2^k seconds.
   */
  public static final DeviceProperty.Converter<Integer> ROTATION_PERIOD = new Converter<Integer>("Rotation period scaler must be in range [0, 15]") {
    @Override
    public boolean isValid(Integer value) {
      return value != null && value >= 0 && value <= 15;
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
      return bytes[0] & 0xFF;
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Integer value) {
      return new byte[]{value.byteValue()};
    }
  };

  /**
   * Signed dBm in one byte; only the powers the radio has are accepted.
   */
  public static final DeviceProperty.Converter<Integer> TRANSMIT_POWER = new Converter<Integer>("Transmit power must be one of -30, -20, -16, -12, -8, -4, 0, 4 dBm") {
    @Override
    public boolean isValid(Integer value) {
      if (value == null) {
        return false;
      }
      // Valid only if some BroadcastingPower constant has exactly this dBm value.
      for (BroadcastingPower power : BroadcastingPower.values()) {
        if (power.powerInDbm == value) {
          return true;
        }
      }
      return false;
    }

    @Override
    public Integer fromBytes(byte[] bytes) {
      // The byte is signed, so 0xE2 reads as -30, and writing -30 gives back 0xE2.
      return (int) bytes[0];
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Integer value) {
      return new byte[]{value.byteValue()};
    }
  };

  /**
   * Signed 16 bits in hundredths of a degree Celsius.
   */
  public static final DeviceProperty.Converter<Float> TEMPERATURE_OFFSET = new Converter<Float>("Temperature offset must be in range [-100, 100]") {
    @Override
    public boolean isValid(Float value) {
      return value != null && value >= -100 && value <= 100;
    }

    @Override
    public Float fromBytes(byte[] bytes) {
      // Reads a signed short, so 0xFF6A (-150) gives -1.5.
      return le(bytes).getShort() / 100f;
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Float value) {
      // Rounds to hundredths: -1.5 becomes -150, stored as {0x6A, 0xFF}. The range [-100, 100]
      // maps to ±10000, which fits in a short.
      return le(2).putShort((short) Math.round(value * 100)).array();
    }
  };

  public static final DeviceProperty.Converter<Float> AMBIENT_LIGHT = float32(0, Float.MAX_VALUE, "Light must not be negative");
  public static final DeviceProperty.Converter<Float> AMBIENT_LIGHT_THRESHOLD = float32(0, Float.MAX_VALUE, "Threshold must not be negative");
  public static final DeviceProperty.Converter<Float> PRESSURE_VALUE_CONVERTER = float32(0, Float.MAX_VALUE, "Pressure must not be negative");

  public static final DeviceProperty.Converter<String> STRING_CONVERTER = new Converter<String>("Value must be a text") {
    @Override
    public boolean isValid(String value) {
      return value != null;
    }

    @Override
    public String fromBytes(byte[] bytes) {
      return text(bytes);
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, String value) {
      // Encoded as UTF-8 with no length limit or terminator; reading strips any zero padding the
      // device adds.
      return value.getBytes(UTF_8);
    }
  };

  /**
   * A version as the device spells it, e.g. "D3.4" for a hardware revision.
   */
  public static final DeviceProperty.Converter<String> VERSION_STRING_CONVERTER = STRING_CONVERTER;

  public static final DeviceProperty.Converter<Version> VERSION_CONVERTER = new Converter<Version>("Version must be major.minor.patch") {
    @Override
    public boolean isValid(Version value) {
      return value != null;
    }

    @Override
    public Version fromBytes(byte[] bytes) {
      // Parses the trimmed text, so zero padding and surrounding spaces do not reach
      // Version.fromString.
      return Version.fromString(text(bytes));
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Version value) {
      return value.toString().getBytes(UTF_8);
    }
  };

  public static final DeviceProperty.Converter<byte[]> DATA_CONVERTER = new Converter<byte[]>("Data must not be empty") {
    @Override
    public boolean isValid(byte[] value) {
      return value != null && value.length > 0;
    }

    @Override
    public byte[] fromBytes(byte[] bytes) {
      // Arrays pass through as they are, in both directions.
      return bytes;
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, byte[] value) {
      return value;
    }
  };

  public static final DeviceProperty.Converter<MacAddress> MAC_ADDRESS_CONVERTER = new Converter<MacAddress>("MAC address must have 6 bytes") {
    @Override
    public boolean isValid(MacAddress value) {
      // Checks the length of the encoded address, not of the text.
      return value != null && value.toBytes().length == 6;
    }

    @Override
    public MacAddress fromBytes(byte[] bytes) {
      return MacAddress.fromBytes(bytes);
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, MacAddress value) {
      return value.toBytes();
    }
  };

  public static final DeviceProperty.Converter<String> IDENTITY_KEY_CONVERTER = hex(16, "Identity key must be 32 hexadecimal digits");
  public static final DeviceProperty.Converter<String> ECS_LOCK_CODE_CONVERTER = hex(16, "Lock code must be 32 hexadecimal digits");
  /**
   * Any even number of hex digits, at least two.
   */
  public static final DeviceProperty.Converter<String> MESH_KEY_CONVERTER = hex(-1, "Mesh key must be hexadecimal");

  /**
   * Each list entry (hexadecimal) is stored as its length byte and its bytes.
   */
  public static final DeviceProperty.Converter<List<String>> MESH_SETTINGS_LIST_CONVERTER = new Converter<List<String>>("Entries must be hexadecimal, at most 255 bytes each") {
    @Override
    public boolean isValid(List<String> value) {
      if (value == null) {
        return false;
      }
      for (String entry : value) {
        // Each entry must be non-empty hex, and 510 digits (255 bytes) is the most its length byte
        // can record.
        if (!isHex(entry, -1) || entry.length() > 510) {
          return false;
        }
      }
      return true;
    }

    @Override
    public List<String> fromBytes(byte[] bytes) {
      List<String> entries = new ArrayList<>();
      // Walks length-prefixed entries: {0x02, 0x0a, 0x0b, 0x01, 0xff} gives ["0a0b", "ff"]. Empty
      // bytes give an empty list.
      for (int i = 0; i < bytes.length; ) {
        int length = bytes[i] & 0xFF;
        entries.add(ByteString.of(Arrays.copyOfRange(bytes, i + 1, i + 1 + length)).hex());
        i += 1 + length;
      }
      return entries;
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, List<String> value) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (String entry : value) {
        byte[] bytes = ByteString.decodeHex(entry.toLowerCase()).toByteArray();
        // ByteArrayOutputStream.write(int) keeps only the low byte, which isValid has already
        // limited to 255.
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
      }
      return out.toByteArray();
    }
  };

  public static final DeviceProperty.Converter<String> STICKER_EDDYSTONE_URL_CONVERTER = new Converter<String>("URL must start with a known scheme and be at most 15 bytes once encoded") {
    @Override
    public boolean isValid(String value) {
      // A value is valid exactly when the encoder used by toBytes accepts it without a
      // RuntimeException.
      try {
        EddystoneParser.urlToBytesForSticker(value);
        return true;
      } catch (RuntimeException e) {
        return false;
      }
    }

    @Override
    public String fromBytes(byte[] bytes) {
      // Byte 0 is the length of what follows, capped by the bytes actually present. Byte 1 is the
      // scheme code and the rest is the encoded URL.
      int length = Math.min(bytes[0] & 0xFF, bytes.length - 1);
      if (length == 0) {
        return "";
      }
      // The encoded part runs from index 2 up to index 1+length, exclusive.
      return EddystoneParser.urlScheme(bytes[1]) + EddystoneParser.encodedUrl(Arrays.copyOfRange(bytes, 2, 1 + length), 0);
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, String value) {
      return EddystoneParser.urlToBytesForSticker(value);
    }
  };

  public static final DeviceProperty.Converter<Gpio.PinConfig> GPIO_CONFIG = new Converter<Gpio.PinConfig>("Pin configuration must be given") {
    @Override
    public boolean isValid(Gpio.PinConfig value) {
      return value != null;
    }

    @Override
    public Gpio.PinConfig fromBytes(byte[] bytes) {
      // The stored byte is the enum ordinal, so reordering PinConfig constants changes the meaning
      // of values already on devices.
      return Gpio.PinConfig.values()[bytes[0]];
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Gpio.PinConfig value) {
      return new byte[]{(byte) value.ordinal()};
    }
  };

  public static final DeviceProperty.Converter<EstimoteNdefMessage> NFC_DATA_CONVERTER = new Converter<EstimoteNdefMessage>("NDEF message must be at most " + NFC_MAX_SIZE + " bytes") {
    @Override
    public boolean isValid(EstimoteNdefMessage value) {
      // Measures the message as NDEF bytes before writing; anything over 256 bytes is refused.
      return value != null && value.toNdefMessage().getByteArrayLength() <= NFC_MAX_SIZE;
    }

    @Override
    public EstimoteNdefMessage fromBytes(byte[] bytes) {
      return NfcUtils.toEstimoteNdefMessage(NfcUtils.toNdefMessage(bytes));
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, EstimoteNdefMessage value) {
      // The NDEF message is wrapped by NfcUtils with 256 as the size limit.
      return NfcUtils.wrapNdefMessage(value.toNdefMessage(), NFC_MAX_SIZE);
    }
  };

  /**
   * Start and end of the period, seconds since midnight, 32 bits each.
   */
  public static final DeviceProperty.Converter<ScheduledPeriod> SCHEDULED_ADVERTISING_CONVERTER = new Converter<ScheduledPeriod>("Period must be given") {
    @Override
    public boolean isValid(ScheduledPeriod value) {
      return value != null;
    }

    @Override
    public ScheduledPeriod fromBytes(byte[] bytes) {
      ByteBuffer buffer = le(bytes);
      // Masked to long so that values of 2^31 and above stay positive.
      long start = buffer.getInt() & 0xFFFFFFFFL;
      long end = buffer.getInt() & 0xFFFFFFFFL;
      return new ScheduledPeriod(start, end);
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, ScheduledPeriod value) {
      return value.toBytes();
    }
  };

  /**
   * Seconds since 1970, 32 bits.
   */
  public static final DeviceProperty.Converter<Date> UTC_TIME_CONVERTER = new Converter<Date>("Time must be given") {
    @Override
    public boolean isValid(Date value) {
      return value != null;
    }

    @Override
    public Date fromBytes(byte[] bytes) {
      // Unsigned seconds multiplied by 1000 give Date milliseconds.
      return new Date((le(bytes).getInt() & 0xFFFFFFFFL) * 1000);
    }

    @Override
    public byte[] toBytes(byte[] currentBytes, Date value) {
      // Sub-second parts are dropped: 1500 ms is stored as 1 s.
      return le(4).putInt((int) (value.getTime() / 1000)).array();
    }
  };

  /**
   * One flag of a little-endian bit field (bit 16 is bit 0 of byte 2); writing keeps the other
   * bits of the current value.
   */
  public static DeviceProperty.Converter<Boolean> bitFlipConverter(final int bit) {
    return new Converter<Boolean>("Value must be true or false") {
      @Override
      public boolean isValid(Boolean value) {
        return value != null;
      }

      @Override
      public Boolean fromBytes(byte[] bytes) {
        // A register too short to hold the bit reads as false; bit 10, for example, tests mask
        // 0x04 of byte 1.
        return bit / 8 < bytes.length && (bytes[bit / 8] & (1 << (bit % 8))) != 0;
      }

      @Override
      public byte[] toBytes(byte[] currentBytes, Boolean value) {
        // Works on a copy of the current bytes, zero-extended when too short. For example, {0x01}
        // with bit 10 set becomes {0x01, 0x04}. currentBytes must not be null.
        byte[] bytes = Arrays.copyOf(currentBytes, Math.max(currentBytes.length, bit / 8 + 1));
        if (value) {
          bytes[bit / 8] |= (byte) (1 << (bit % 8));
        } else {
          bytes[bit / 8] &= (byte) ~(1 << (bit % 8));
        }
        return bytes;
      }
    };
  }
}

/*
 * Holds a set of public static Function instances, each turning one raw beacon, nearable, cloud or
 * settings value into display text. Every apply reads only its argument and keeps no state, so one
 * instance can be shared. Many converters map null to a placeholder such as "-", "N/A", "Unknown"
 * or "Off". The switch-based, unboxing and iterating ones need non-null input instead. Numeric
 * ones pick a unit or bucket by threshold and format with String.format, so decimal separators
 * follow the default locale.
 */
package com.estimote.apps.main.details;

import com.estimote.apps.main.utils.Function;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.recognition.packets.Nearable;
import com.estimote.coresdk.recognition.utils.EstimoteBeacons;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefApplicationRecord;
import com.estimote.mgmtsdk.feature.nfc.internal.EstimoteNdefUriRecord;
import com.estimote.mgmtsdk.feature.settings.api.Gpio;
import com.estimote.mgmtsdk.feature.settings.api.MotionState;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Converters {

  public static Function<String, String> STRING = new Function<String, String>() {
    @Override
    public String apply(String input) {
      return input == null ? "-" : input;
    }
  };

  public static Function<String, String> UNKNOWN_STRING = new Function<String, String>() {
    @Override
    public String apply(String input) {
      // The comparison is case-sensitive, so only the exact lowercase "unknown" becomes a single
      // space; "Unknown" passes through unchanged.
      return input == null ? "-" : (input.equals("unknown") ? " " : input);
    }
  };

  public static Function<Boolean, String> ENABLED = new Function<Boolean, String>() {
    @Override
    public String apply(Boolean input) {
      // Null counts as disabled, so a missing value shows "Off" rather than a dash.
      if (input == null || input == Boolean.FALSE) {
        return "Off";
      } else {
        return "On";
      }
    }
  };

  public static Function<Boolean, String> DEVELOPMENT_MODE = new Function<Boolean, String>() {
    @Override
    public String apply(Boolean input) {
      // A null flag shows the deployed label, not "Development".
      if (input == null || input == Boolean.FALSE) {
        return "Deployed & protected";
      } else {
        return "Development";
      }
    }
  };

  public static Function<Integer, String> INTEGER = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      // Unlike most converters here, null yields an empty string, not "-".
      return input != null ? input.toString() : "";
    }
  };

  public static Function<UUID, String> PROXIMITY_UUID = new Function<UUID, String>() {
    @Override
    public String apply(UUID input) {
      return input != null ? input.toString() : "N/A";
    }
  };

  public static Function<MacAddress, String> MAC_ADDRESS = new Function<MacAddress, String>() {
    @Override
    public String apply(MacAddress input) {
      return input != null ? input.toStandardString() : "N/A";
    }
  };

  public static Function<Integer, String> SIGNAL_STRENGTH = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      // Buckets: at or below -12 is weak, -11 through -1 is normal, and 0 or above is strong; for
      // example, -12 gives "Weak (-12 dBm)". MEASURED_POWER below uses the same thresholds.
      if (input == null) {
        return "-";
      } else if (input <= -12) {
        return String.format("Weak (%d dBm)", input);
      } else if (input > -12 && input < 0) {
        return String.format("Normal (%d dBm)", input);
      } else {
        return String.format("Strong (%d dBm)", input);
      }
    }
  };

  public static Function<Integer, String> MEASURED_POWER = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      if (input == null) {
        return "-";
      } else if (input <= -12) {
        return String.format("Weak (%d dBm)", input);
      } else if (input > -12 && input < 0) {
        return String.format("Normal (%d dBm)", input);
      } else {
        return String.format("Strong (%d dBm)", input);
      }
    }
  };

  public static Function<BroadcastingScheme, String> BROADCASTING_SCHEME = new Function<BroadcastingScheme, String>() {
    @Override
    public String apply(BroadcastingScheme input) {
      // Switching on a null enum throws NullPointerException, so the caller must pass a value.
      switch (input) {
        case ESTIMOTE_DEFAULT:
          return "Estimote Default";
        case EDDYSTONE_URL:
          return "Eddystone-URL";
        case EDDYSTONE_UID:
          return "Eddystone-UID";
        case EDDYSTONE_EID:
          return "Eddystone-EID";
        case NEARABLE:
          return "Nearable";
        default:
          return "Unknown";
      }
    }
  };

  public static Function<NearableMode, String> NEARABLE_BROADCASTING_SCHEME = new Function<NearableMode, String>() {
    @Override
    public String apply(NearableMode input) {
      switch (input) {
        case NEARABLE:
          return "Nearable";
        case IBEACON:
          // The IBEACON nearable mode is labelled "Estimote Default", matching
          // BROADCASTING_SCHEME's ESTIMOTE_DEFAULT text.
          return "Estimote Default";
        case EDDYSTONE_URL:
          return "Eddystone-URL";
        default:
          return "Unknown";
      }
    }
  };

  public static Function<String, String> HARDWARE_VERSION = new Function<String, String>() {
    @Override
    public String apply(String input) {
      if (input == null) return "Unknown";

      return input;
    }
  };

  public static Function<Version, String> FIRMWARE_VERSION = new Function<Version, String>() {
    @Override
    public String apply(Version input) {
      if (input == null) return "Unknown";

      return "Estimote OS " + input.toString();
    }
  };

  public static Function<String, String> SOFTWARE_VERSION = new Function<String, String>() {
    @Override
    public String apply(String input) {
      if (input == null) return "Unknown";

      return "Estimote OS " + input;
    }
  };

  public static Function<Integer, String> ADVERTISING_INTERVAL = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      if (input == null) {
        return "-";
      } else {
        return input + " ms";
      }
    }
  };

  public static Function<Integer, String> ADVERTISING_INTERVAL_MOTION = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      // Any interval under 200 is shown as the fixed "100 ms". Otherwise the shown value is half
      // the input, using integer division, so 950 gives "475 ms" and 951 also gives "475 ms".
      if (input == null) {
        return "-";
      } else if (input < 200) {
        return "100 ms";
      } else {
        return input / 2 + " ms";
      }
    }
  };

  public static Function<Number, String> TEMPERATURE = new Function<Number, String>() {
    @Override
    public String apply(Number input) {
      // Accepts any Number and prints one decimal, so 21 and 21.04f both show "21.0°C".
      return input == null ? "-" : String.format("%.1f°C", input.doubleValue());
    }
  };

  public static Function<Number, String> LIGHT = new Function<Number, String>() {
    @Override
    public String apply(Number input) {
      return input == null ? "-" : String.format("%.1f lux", input.doubleValue());
    }
  };

  public static Function<Float, String> NEW_TEMPERATURE = new Function<Float, String>() {
    @Override
    public String apply(Float input) {
      return input == null ? "-" : String.format("%.1f°C", input.doubleValue());
    }
  };

  public static Function<Set<String>, String> TAGS = new Function<Set<String>, String>() {
    @Override
    public String apply(Set<String> input) {
      StringBuilder sb = new StringBuilder();
      // A null set throws NullPointerException here; an empty set skips the loop and returns "".
      for (String s : input) {
        sb.append(s);
        sb.append(",");
      }

      //Remove the last , character.
      if (sb.length() != 0) {
        sb.deleteCharAt(sb.length() - 1);
      }

      return sb.toString();
    }
  };

  public static Function<BeaconInfo, String> BATTERY_LIFE = new Function<BeaconInfo, String>() {
    @Override
    public String apply(BeaconInfo input) {
      // The null check covers only the estimate itself; input.settings is read unguarded below.
      if (input == null || input.batteryLifeExpectancyInDays == null) {
        return "-";
      }

      String expectedBatteryLife;
      Double batteryLifeExpectancyInDays = input.batteryLifeExpectancyInDays;

      // Units are chosen by thresholds. At 64 days or more it rounds days/31, so 100 gives "3
      // months". At 15 or more it rounds days/7, so 20 gives "3 weeks". Exactly 1.0 gives the
      // singular "1 day", and anything else rounds to whole days, so 10.4 gives "10 days".
      if ((batteryLifeExpectancyInDays >= 64)) {
        expectedBatteryLife = Math.round(batteryLifeExpectancyInDays / 31) + " months";
      } else if ((batteryLifeExpectancyInDays >= 15)) {
        expectedBatteryLife = Math.round(batteryLifeExpectancyInDays / 7) + " weeks";
      } else if (batteryLifeExpectancyInDays == 1) {
        expectedBatteryLife = Math.round(batteryLifeExpectancyInDays) + " day";
      } else {
        expectedBatteryLife = Math.round(batteryLifeExpectancyInDays) + " days";
      }

      // A true smart power flag appends " +" to the estimate; false or null leaves it unchanged.
      if (input.settings.smartPowerMode != null) {
        expectedBatteryLife += input.settings.smartPowerMode ? " +" : "";
      }

      return expectedBatteryLife;
    }
  };

  public static Function<Integer, String> BATTERY_LIFE_YEAR_MONTH_DAY = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      if (input == null) {
        return "-";
      }

      String expectedLifetime = "";
      Integer left = null;

      // The value is split into years, 30-day months and days by successive remainders. For
      // example, 800 gives 2 years, leaving 70; 70/30 gives 2 months, leaving 10, so the result is
      // "2 years 2 months 10 days".
      if (input >= 2 * 365) {
        expectedLifetime += (input / 365) + " years ";
      } else if (input >= 365) {
        expectedLifetime += (input / 365) + " year ";
      }

      left = input % 365;

      // A singular or plural unit is chosen for each part. Parts that come to zero are omitted
      // entirely, so an input of 0 returns "", and 30 returns "1 month " with a trailing space.
      if ((left / 30) == 1) {
        expectedLifetime += (left / 30) + " month ";
      } else if ((left / 30) > 1) {
        expectedLifetime += (left / 30) + " months ";
      }

      left = left % 30;

      if (left == 1) {
        expectedLifetime += left + " day";
      } else if (left > 1) {
        expectedLifetime += (left) + " days";
      }

      return expectedLifetime;
    }
  };

  public static Function<Beacon, String> IBEACON_UUID = new Function<Beacon, String>() {
    @Override
    public String apply(Beacon input) {
      // Major and minor both equal to -1 is tested first, so it wins over the randomized check
      // below.
      if (input.getMajor() == -1 && input.getMinor() == -1) {
        return "Bootloader";
      } else if (EstimoteBeacons.isSecureUUID(input)) {
        return "Randomized";
      } else {
        return input.getProximityUUID().toString();
      }
    }
  };

  public static Function<Beacon, String> IBEACON_MAJOR = new Function<Beacon, String>() {
    @Override
    public String apply(Beacon input) {
      if (input.getMajor() == -1 && input.getMinor() == -1) {
        return "-";
      } else if (EstimoteBeacons.isSecureUUID(input)) {
        return "Randomized";
      } else {
        return String.valueOf(input.getMajor());
      }
    }
  };
  public static Function<Beacon, String> IBEACON_MINOR = new Function<Beacon, String>() {
    @Override
    public String apply(Beacon input) {
      if (input.getMajor() == -1 && input.getMinor() == -1) {
        return "-";
      } else if (EstimoteBeacons.isSecureUUID(input)) {
        return "Randomized";
      } else {
        return String.valueOf(input.getMinor());
      }
    }
  };

  public static Function<Long, String> MOTION_STATE_DURATION = new Function<Long, String>() {
    @Override
    public String apply(Long input) {
      // The input is seconds and is unboxed, so null throws. toHours and toMinutes truncate, so
      // 7300 gives "2h" and 90 gives "1m".
      if (input >= 3600) {
        return TimeUnit.SECONDS.toHours(input) + "h";
      } else if (input >= 60) {
        return TimeUnit.SECONDS.toMinutes(input) + "m";
      } else {
        return input + "s";
      }
    }
  };

  public static Function<Double[], String> MOTION_DATA = new Function<Double[], String>() {
    @Override
    public String apply(Double[] values) {
      // The length is validated before indexing so a short array fails here rather than with an
      // index error.
      Preconditions.checkArgument(values.length == 3, "Motion data array should contain 3 double values");
      // %.0f rounds each axis to a whole number, so 9.6 prints as 10.
      return String.format("x: %.0f   y: %.0f   z: %.0f", values[0], values[1], values[2]);
    }
  };

  public static Function<Nearable.BatteryLevel, String> BATTERY_STATUS = new Function<Nearable.BatteryLevel, String>() {
    @Override
    public String apply(Nearable.BatteryLevel input) {
      // Needs a non-null level; any constant other than the three listed shows "Unknown".
      switch (input) {
        case HIGH:
          return "High";
        case MEDIUM:
          return "Medium";
        case LOW:
          return "Low";
        default:
          return "Unknown";
      }
    }
  };

  public static Function<Integer, String> BATTERY_LEVEL = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      return input == null ? "-" : String.format("%d%%", input);
    }
  };

  public static Function<Float, String> BATTERY_VOLTAGE = new Function<Float, String>() {
    @Override
    public String apply(Float input) {
      // The input is divided by 1000 and printed as volts with two decimals, so 3012 gives "3.01
      // V". BATTERY_VOLTAGE_FP prints the same kind of value undivided, in mV.
      return input == null ? "-" : String.format("%.2f V", ((double) input) / 1000);
    }
  };

  public static Function<Float, String> BATTERY_VOLTAGE_FP = new Function<Float, String>() {
    @Override
    public String apply(Float input) {
      return input == null ? "-" : String.format("%.1f mV", input);
    }
  };

  public static Function<Integer, String> BATTERY_LIFETIME = new Function<Integer, String>() {
    @Override
    public String apply(Integer input) {
      return input == null ? "-" : input.toString() + " days";
    }
  };

  public static Function<Long, String> UPTIME = new Function<Long, String>() {
    @Override
    public String apply(Long milliseconds) {
      if (milliseconds == null) return "-";

      // Each branch picks the largest unit that is at least 1 and converts only the remainder left
      // after subtracting the larger units. For example, 3725000 ms has 0 days, so hours is 1,
      // minutes is toMinutes(125000), which is 2, and seconds is toSeconds(5000), which is 5,
      // giving "1h 2m 5s".
      if (TimeUnit.MILLISECONDS.toMinutes(milliseconds) < 1) {
        return TimeUnit.MILLISECONDS.toSeconds(milliseconds) + "s";
      }

      if (TimeUnit.MILLISECONDS.toHours(milliseconds) < 1) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - (minutes * 1000 * 60));

        return minutes + "m " + seconds + "s";
      }

      if (TimeUnit.MILLISECONDS.toDays(milliseconds) < 1) {
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds - (hours * 1000 * 60 * 60));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - (hours * 1000 * 60 * 60 + minutes * 1000 * 60));

        return hours + "h " + minutes + "m " + seconds + "s";
      }

      // Beyond a day, all four parts are shown, e.g. 90061000 ms gives "1d 1h 1m 1s".
      long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
      long hours = TimeUnit.MILLISECONDS.toHours(milliseconds - (days * 1000 * 60 * 60 * 24));
      long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds - (days * 1000 * 60 * 60 * 24 + hours * 1000 * 60 * 60));
      long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds - (days * 1000 * 60 * 60 * 24 + hours * 1000 * 60 * 60 + minutes * 1000 * 60));

      return days + "d " + hours + "h " + minutes + "m " + seconds + "s";
    }
  };

  public static Function<Long, String> PACKETS_SENT = new Function<Long, String>() {
    @Override
    public String apply(Long number) {
      if (number == null) return "-";

      char[] suffixes = new char[]{'\0', 'k', 'M', 'G'};
      // The suffix index is floor(log base 1000 of number), clamped to 0..3. For example, 1500000
      // gives 2.058, truncated to 2, so the output is "1M". Zero gives log = -Infinity, which
      // casts to Integer.MIN_VALUE and is clamped to 0.
      int i = Math.max(Math.min((int) (Math.log(number) / Math.log(1000)), suffixes.length - 1), 0);

      // Math.floor truncates rather than rounds, so 1999 gives "1k". When the index is 0, the
      // appended suffix is the NUL character.
      return String.format("%.0f%c", Math.floor(number / Math.pow(1000, i)), suffixes[i]);
    }
  };

  public static Function<MotionState, String> MOTION_STATUS = new Function<MotionState, String>() {
    @Override
    public String apply(MotionState input) {
      // The null guard keeps the switch from throwing, and null or any unlisted state falls
      // through to "Off".
      if (input != null) {
        switch (input) {
          case MOVING:
            return "Moving";
          case NOT_MOVING:
            return "Not moving";
        }
      }
      return "Off";
    }
  };

  public static Function<Boolean, String> MOTION_STATE = new Function<Boolean, String>() {
    @Override
    public String apply(Boolean input) {
      // The nested ternary gives three outcomes: null gives "Off", true gives "Moving", and false
      // gives "Not moving".
      return input != null ? input ? "Moving" : "Not moving" : "Off";
    }
  };

  public static Function<EstimoteNdefMessage, String> NFC_ANDROID_APLICATION_RECORD = new Function<EstimoteNdefMessage, String>() {
    @Override
    public String apply(EstimoteNdefMessage input) {
      if (input == null) return "-";

      // Only the first record of the matching type is used, and the cast relies on that record
      // type implying the application record class. NFC_URI follows the same pattern for URI
      // records.
      for (EstimoteNdefRecord record : input.getRecords()) {
        if (record.getRecordType() == NfcRecordType.ANDROID_PACKAGE) {
          return ((EstimoteNdefApplicationRecord) record).getPackageName();
        }
      }

      return "-";
    }
  };

  public static Function<EstimoteNdefMessage, String> NFC_URI = new Function<EstimoteNdefMessage, String>() {
    @Override
    public String apply(EstimoteNdefMessage input) {
      if (input == null) return "-";

      for (EstimoteNdefRecord record : input.getRecords()) {
        if (record.getRecordType() == NfcRecordType.URI) {
          return ((EstimoteNdefUriRecord) record).getUriString();
        }
      }

      return "-";
    }
  };

  public static Function<ConditionalBroadcasting, String> NEARABLE_MOTION_ONLY = new Function<ConditionalBroadcasting, String>() {
    @Override
    public String apply(ConditionalBroadcasting input) {
      // Compared by identity, so null or any other mode shows "No".
      return input == ConditionalBroadcasting.MOTION_ONLY ? "Yes" : "No";
    }
  };

  public static Function<Byte, String> GPIO = new Function<Byte, String>() {
    @Override
    public String apply(Byte input) {
      return "";
    }
  };

  public static Function<Gpio.PinConfig, String> GPIO_PIN_CONFIG = new Function<Gpio.PinConfig, String>() {
    @Override
    public String apply(Gpio.PinConfig input) {
      // The input must be non-null for the switch; unlisted pin configs show "Unknown".
      switch (input) {
        case INPUT_NO_PULL:
          return "Input no pull";
        case INPUT_PULL_UP:
          return "Input pull up";
        case INPUT_PULL_DOWN:
          return "Input pull down";
        case OUTPUT:
          return "Output";
        default:
          return "Unknown";
      }
    }
  };

  public static Function<Boolean, String> GPIO_STATE_BOOL = new Function<Boolean, String>() {
    @Override
    public String apply(Boolean input) {
      // Unboxing requires a non-null input; true means the pin is shown as "High".
      return input ? "High" : "Low";
    }
  };

  public static Function<Float, String> PRESSURE = new Function<Float, String>() {
    @Override
    public String apply(Float input) {
      // The raw value is divided by 100 to print hectopascals, so 101325 gives "1013.3 hPa".
      return input != null ? String.format("%.1f hPa", (double) input / 100) : "-";
    }
  };
}

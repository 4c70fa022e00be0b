// Stand-in for an older configurable beacon of the vendor (a device the project can't have), for
// Robolectric tests of the management SDK. A GattPeripheral that speaks the characteristic protocol:
// one readable and writable characteristic per setting, its versions as text, authentication
// through the cloud's challenges in its application and with a fixed key in its bootloader, and a
// firmware upload over its OTA service (Intel HEX records, each confirmed). Service and
// characteristic UUIDs are the project's own (mgmtsdk's EstimoteUuid).
package standin.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class CharacteristicBeacon extends GattPeripheral {

  private static final String BASE = "-7d1e-4b6f-9a3e-c25d8f0b417a";
  public static final UUID ESTIMOTE_SERVICE = uuid("3a1c0000");
  public static final UUID PROXIMITY_UUID = uuid("3a1c0001");
  public static final UUID MAJOR = uuid("3a1c0003");
  public static final UUID MINOR = uuid("3a1c0004");
  public static final UUID POWER = uuid("3a1c0005");
  public static final UUID ADVERTISING_INTERVAL = uuid("3a1c0006");
  public static final UUID BATTERY = uuid("3a1c0007");
  /** Measured on a write of ffff, read as signed 8.8 little-endian C; any other write calibrates it to that value. */
  public static final UUID TEMPERATURE = uuid("3a1c0008");
  public static final UUID MOTION_STATE = uuid("3a1c0009");
  /** Flags (bit 0 motion detection, ...) and, in the low two bits of byte 3, the packet it sends: 0 iBeacon, 1 Eddystone UID, 2 URL. */
  public static final UUID SERVICE_CONFIGURATION = uuid("3a1c000b");
  private static final UUID AUTH_SERVICE = uuid("3a2c0000");
  private static final UUID AUTH_SEED = uuid("3a2c0001");
  private static final UUID AUTH_VECTOR = uuid("3a2c0002");
  private static final UUID VERSION_SERVICE = uuid("3a3c0000");
  private static final UUID SOFTWARE_VERSION = uuid("3a3c0001");
  private static final UUID HARDWARE_VERSION = uuid("3a3c0002");
  private static final UUID CLOUD_AUTH_SERVICE = uuid("3a4c0000");
  private static final UUID CLOUD_AUTH_LEVEL = uuid("3a4c0001");
  private static final UUID CLOUD_AUTH_CHALLENGE = uuid("3a4c0002");
  private static final UUID CLOUD_AUTH_VECTOR_CHANGE = uuid("3a4c0003");
  private static final UUID OTA_SERVICE = uuid("3a5c0000");
  private static final UUID OTA_COMMAND = uuid("3a5c0001");
  private static final UUID OTA_DATA = uuid("3a5c0002");
  private static final UUID OTA_RESPONSE = uuid("3a5c0003");

  private static final int READ_WRITE = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
  /** AuthMath's mask, a value of the project's own. */
  private static final long FIRST_STEP_MASK = 0x8d509eafL;
  private static final SecureRandom RANDOM = new SecureRandom();
  /** What its iBeacon packet gives as the signal at 1 m, in dBm. */
  private static final byte MEASURED_POWER = -59;

  private final String macAddress;
  private final byte[] mac;
  private final byte[] key;
  private final byte[] bootloaderKey;
  private final String bootloaderVersion;
  private final BluetoothGattCharacteristic software;
  private final BluetoothGattCharacteristic otaResponse;
  private final BluetoothGattCharacteristic motion;
  private String applicationVersion;
  private boolean inBootloader;
  private int temperature = 21 * 256;
  private int temperatureOffset;

  // authentication of the current connection
  private boolean authenticated;
  private byte[] challenge;
  private long aAuth;
  private long bAuth;

  // firmware upload
  private final ByteArrayOutputStream image = new ByteArrayOutputStream();
  private boolean imageEnded;

  /**
   * @param key           the device's secret, as the cloud stand-in's `keys` table holds it
   * @param bootloaderKey the fixed key its bootloader shares with the app
   */
  public CharacteristicBeacon(String macAddress, byte[] key, byte[] bootloaderKey, String applicationVersion,
                              String bootloaderVersion, String hardware) {
    super(macAddress);
    this.macAddress = macAddress;
    this.mac = macBytes(macAddress);
    this.key = key.clone();
    this.bootloaderKey = bootloaderKey.clone();
    this.applicationVersion = applicationVersion;
    this.bootloaderVersion = bootloaderVersion;
    for (UUID setting : new UUID[]{PROXIMITY_UUID, MAJOR, MINOR, POWER, ADVERTISING_INTERVAL, BATTERY, TEMPERATURE, SERVICE_CONFIGURATION}) {
      addCharacteristic(ESTIMOTE_SERVICE, setting, READ_WRITE);
    }
    motion = addCharacteristic(ESTIMOTE_SERVICE, MOTION_STATE, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    motion.setValue(new byte[]{0});
    setting(SERVICE_CONFIGURATION, new byte[4]);
    addCharacteristic(AUTH_SERVICE, AUTH_SEED, READ_WRITE);
    addCharacteristic(AUTH_SERVICE, AUTH_VECTOR, READ_WRITE);
    software = addCharacteristic(VERSION_SERVICE, SOFTWARE_VERSION, BluetoothGattCharacteristic.PROPERTY_READ);
    addCharacteristic(VERSION_SERVICE, HARDWARE_VERSION, BluetoothGattCharacteristic.PROPERTY_READ)
        .setValue(hardware.getBytes(StandardCharsets.US_ASCII));
    addCharacteristic(CLOUD_AUTH_SERVICE, CLOUD_AUTH_LEVEL, BluetoothGattCharacteristic.PROPERTY_READ);
    addCharacteristic(CLOUD_AUTH_SERVICE, CLOUD_AUTH_CHALLENGE, READ_WRITE);
    addCharacteristic(CLOUD_AUTH_SERVICE, CLOUD_AUTH_VECTOR_CHANGE, BluetoothGattCharacteristic.PROPERTY_WRITE);
    addCharacteristic(OTA_SERVICE, OTA_COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE);
    addCharacteristic(OTA_SERVICE, OTA_DATA,
        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    otaResponse = addCharacteristic(OTA_SERVICE, OTA_RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
  }

  /** Sets a setting's value (little-endian, as the app writes it). */
  public CharacteristicBeacon setting(UUID characteristic, byte[] value) {
    characteristic(ESTIMOTE_SERVICE, characteristic).setValue(value.clone());
    return this;
  }

  /** The setting's value as it keeps it. */
  public synchronized byte[] setting(UUID characteristic) {
    return characteristic(ESTIMOTE_SERVICE, characteristic).getValue().clone();
  }

  /** The temperature around it (C), which its next measurement reads. */
  public synchronized CharacteristicBeacon temperature(float celsius) {
    temperature = Math.round(celsius * 256);
    return this;
  }

  /** Picked up (true) or put down: its motion state changes and a subscribed central is told. */
  public synchronized CharacteristicBeacon moving(boolean moving) {
    motion.setValue(new byte[]{(byte) (moving ? 1 : 0)});
    notify(motion, motion.getValue());
    return this;
  }

  /**
   * Starts advertising its iBeacon packet (manufacturer data 0x004C: 0x02 0x15, proximity UUID,
   * major and minor big-endian, measured power) under the name "EST", connectible.
   */
  public void advertise(int rssi) {
    byte[] uuid = setting(PROXIMITY_UUID);
    byte[] major = setting(MAJOR);
    byte[] minor = setting(MINOR);
    byte[] data = ByteBuffer.allocate(2 + uuid.length + 5).put((byte) 0x02).put((byte) 0x15).put(uuid)
        .put(major[1]).put(major[0]).put(minor[1]).put(minor[0]).put(MEASURED_POWER).array();
    NearbyDevices.advertise(macAddress, rssi, NearbyDevices.advertisement(NearbyDevices.manufacturerData(0x004C, data),
        NearbyDevices.name("EST")));
  }

  /** The version the application reports ("A3.2.1"), or null while it is erased. */
  public synchronized String applicationVersion() {
    return applicationVersion;
  }

  @Override
  protected synchronized byte[] onRead(BluetoothGattCharacteristic characteristic) {
    UUID uuid = characteristic.getUuid();
    if (uuid.equals(SOFTWARE_VERSION)) {
      return (inBootloader ? bootloaderVersion : applicationVersion).getBytes(StandardCharsets.US_ASCII);
    } else if (uuid.equals(CLOUD_AUTH_CHALLENGE)) {
      challenge = new byte[16];
      RANDOM.nextBytes(challenge);
      return challenge;
    } else if (uuid.equals(CLOUD_AUTH_LEVEL)) {
      return new byte[]{(byte) (authenticated ? 0xFF : 0)};
    } else if (uuid.equals(AUTH_SEED)) {
      bAuth = RANDOM.nextInt() & 0xffffffffL;
      return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) bAuth).array();
    } else if (characteristic.getService().getUuid().equals(ESTIMOTE_SERVICE) && (inBootloader || !authenticated)) {
      return null;
    }
    return super.onRead(characteristic);
  }

  @Override
  protected synchronized int onWrite(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    UUID uuid = characteristic.getUuid();
    if (uuid.equals(CLOUD_AUTH_CHALLENGE)) {
      authenticated = !inBootloader && challenge != null && Arrays.equals(value, sign(key, challenge, challenge.length));
      return BluetoothGatt.GATT_SUCCESS;
    } else if (uuid.equals(AUTH_SEED)) {
      aAuth = (ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt() ^ FIRST_STEP_MASK) & 0xffffffffL;
      return BluetoothGatt.GATT_SUCCESS;
    } else if (uuid.equals(AUTH_VECTOR)) {
      byte[] message = ByteBuffer.allocate(8 + mac.length).order(ByteOrder.LITTLE_ENDIAN)
          .putInt((int) aAuth).putInt((int) bAuth).put(mac).array();
      authenticated = inBootloader && Arrays.equals(value, sign(bootloaderKey, message, 16));
      return BluetoothGatt.GATT_SUCCESS;
    } else if (!authenticated) {
      return 5; // GATT_INSUFFICIENT_AUTHENTICATION
    } else if (uuid.equals(OTA_COMMAND)) {
      otaCommand(value.length > 0 ? value[0] : 0);
      return BluetoothGatt.GATT_SUCCESS;
    } else if (uuid.equals(OTA_DATA)) {
      otaRecord(value);
      return BluetoothGatt.GATT_SUCCESS;
    } else if (uuid.equals(TEMPERATURE) && !inBootloader && value.length == 2) {
      int written = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort();
      if (written == -1) {
        characteristic.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (temperature + temperatureOffset)).array());
      } else {
        temperatureOffset = written - temperature;
      }
      return BluetoothGatt.GATT_SUCCESS;
    }
    return uuid.equals(CLOUD_AUTH_VECTOR_CHANGE) || inBootloader ? BluetoothGatt.GATT_SUCCESS : super.onWrite(characteristic, value, withResponse);
  }

  @Override
  protected synchronized void onDisconnected() {
    authenticated = false;
    challenge = null;
  }

  /** 1: erase the application and restart in the bootloader; 3: restart into the uploaded application. */
  private void otaCommand(int command) {
    if (command == 1) {
      inBootloader = true;
      applicationVersion = null;
      image.reset();
      imageEnded = false;
      disconnect();
    } else if (command == 3 && inBootloader && imageEnded) {
      // the image names its version: NUL-terminated ASCII at its start ("A3.2.1")
      byte[] bytes = image.toByteArray();
      int end = 0;
      while (end < bytes.length && bytes[end] != 0) {
        end++;
      }
      applicationVersion = new String(bytes, 0, end, StandardCharsets.US_ASCII);
      inBootloader = false;
      disconnect();
    }
  }

  /**
   * An Intel HEX record (length, address, type, data; the checksum when it fits in 20 bytes),
   * answered on OTA_RESPONSE with 0 (kept) or 1 (malformed) as uint16.
   */
  private void otaRecord(byte[] record) {
    int status = 1;
    if (inBootloader && record.length >= 4 && record.length >= 4 + (record[0] & 0xFF)) {
      int length = record[0] & 0xFF;
      int sum = 0;
      for (int i = 0; i < Math.min(record.length, 5 + length); i++) {
        sum += record[i];
      }
      if (record.length < 5 + length || (sum & 0xFF) == 0) {
        status = 0;
        if (record[3] == 0) {
          image.write(record, 4, length);
        } else if (record[3] == 1) {
          imageEnded = true;
        }
      }
    }
    notify(otaResponse, new byte[]{(byte) status, 0});
  }

  private static byte[] sign(byte[] key, byte[] data, int length) {
    try {
      Mac hmac = Mac.getInstance("HmacSHA256");
      hmac.init(new SecretKeySpec(key, "HmacSHA256"));
      return Arrays.copyOf(hmac.doFinal(data), Math.min(length, 32));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] macBytes(String macAddress) {
    String[] parts = macAddress.split(":");
    byte[] bytes = new byte[parts.length];
    for (int i = 0; i < parts.length; i++) {
      bytes[i] = (byte) Integer.parseInt(parts[i], 16);
    }
    return bytes;
  }

  private static UUID uuid(String prefix) {
    return UUID.fromString(prefix + BASE);
  }
}

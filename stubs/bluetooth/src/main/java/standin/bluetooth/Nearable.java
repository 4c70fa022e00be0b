// Stand-in for a nearable (sticker) of the vendor (a device the project can't have), for Robolectric
// tests of the management SDK. A GattPeripheral that speaks the nearable protocol: its registers
// (versions, radio and iBeacon settings, modes) are read and written through one characteristic of
// service B9405000-…: a request [opcode][register, LE16][length][data] (opcode 0x80 read, 0x00
// write) is answered with an indication, [0x80][value] or [0x00], or one error byte. Register access
// needs the offline authentication with the fixed key its firmware shares with the app (seed and
// vector characteristics of mgmtsdk's EstimoteUuid auth service, the project's own values).
package standin.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Nearable extends GattPeripheral {

  static final UUID GENERIC_SERVICE = UUID.fromString("B9405000-F5F8-466E-AFF9-25556B57FE6D");
  static final UUID READ_WRITE = UUID.fromString("B9405001-F5F8-466E-AFF9-25556B57FE6D");
  private static final UUID AUTH_SERVICE = UUID.fromString("3a2c0000-7d1e-4b6f-9a3e-c25d8f0b417a");
  private static final UUID AUTH_SEED = UUID.fromString("3a2c0001-7d1e-4b6f-9a3e-c25d8f0b417a");
  private static final UUID AUTH_VECTOR = UUID.fromString("3a2c0002-7d1e-4b6f-9a3e-c25d8f0b417a");

  /** Its registers (id, size in bytes); the versions, hash and hardware revision are read-only text. */
  public static final int APP_COMMIT_HASH = 0x0050;
  public static final int APP_SOFTWARE_VERSION = 0x0064;
  public static final int HARDWARE_REVISION = 0x00a0;
  public static final int TX_POWER = 0x0114;
  public static final int ADVERTISING_INTERVAL = 0x0119;
  public static final int PROXIMITY_UUID = 0x011f;
  public static final int MAJOR = 0x0133;
  public static final int MINOR = 0x0139;
  public static final int MOTION_ONLY = 0x013f;
  public static final int MODE = 0x0144;
  public static final int EDDYSTONE_URL = 0x0149;
  private static final int[][] SIZES = {{0x0000, 16}, {0x0014, 16}, {APP_COMMIT_HASH, 16}, {APP_SOFTWARE_VERSION, 16},
      {HARDWARE_REVISION, 16}, {TX_POWER, 1}, {ADVERTISING_INTERVAL, 2}, {PROXIMITY_UUID, 16}, {MAJOR, 2}, {MINOR, 2},
      {MOTION_ONLY, 1}, {MODE, 1}, {EDDYSTONE_URL, 16}};
  private static final int READ_ONLY_BELOW = TX_POWER;

  private static final byte OP_READ = (byte) 0x80;
  private static final byte OP_WRITE = 0x00;
  /** Error answers: an unknown register or a length not its size, a read-only register, no authentication. */
  public static final byte ERROR_REGISTER = 0x01;
  public static final byte ERROR_READ_ONLY = 0x02;
  public static final byte ERROR_NOT_AUTHENTICATED = 0x03;
  /** AuthMath's mask, a value of the project's own. */
  private static final long FIRST_STEP_MASK = 0x8d509eafL;
  private static final SecureRandom RANDOM = new SecureRandom();

  private final byte[] identity;
  private final byte[] key;
  private final Map<Integer, byte[]> registers = new HashMap<>();
  private final BluetoothGattCharacteristic readWrite;

  // authentication of the current connection
  private boolean authenticated;
  private long aAuth;
  private long bAuth;

  /**
   * @param deviceId the 8-byte identifier the nearable advertises (and the cloud knows it by)
   * @param key      the fixed key its firmware shares with the app
   */
  public Nearable(String macAddress, byte[] deviceId, byte[] key, String application, String hardware) {
    super(macAddress);
    // the authentication signs the identifier last byte first, as the firmware keeps it
    identity = new byte[deviceId.length];
    for (int i = 0; i < deviceId.length; i++) {
      identity[i] = deviceId[deviceId.length - 1 - i];
    }
    this.key = key.clone();
    int readWriteProperties = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
    // the auth service comes first: the app takes it only when listed before the generic one
    addCharacteristic(AUTH_SERVICE, AUTH_SEED, readWriteProperties);
    addCharacteristic(AUTH_SERVICE, AUTH_VECTOR, readWriteProperties);
    readWrite = addCharacteristic(GENERIC_SERVICE, READ_WRITE,
        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE);
    for (int[] register : SIZES) {
      registers.put(register[0], new byte[register[1]]);
    }
    register(APP_SOFTWARE_VERSION, application.getBytes(StandardCharsets.US_ASCII));
    register(HARDWARE_REVISION, hardware.getBytes(StandardCharsets.US_ASCII));
  }

  /** Sets a register (little-endian numbers, text padded with zeros), as its firmware would. */
  public synchronized Nearable register(int id, byte[] value) {
    byte[] kept = registers.get(id);
    if (kept == null || value.length > kept.length) {
      throw new IllegalArgumentException("no register " + id + " of " + value.length + " bytes");
    }
    Arrays.fill(kept, (byte) 0);
    System.arraycopy(value, 0, kept, 0, value.length);
    return this;
  }

  /** A register's current value. */
  public synchronized byte[] register(int id) {
    return registers.get(id).clone();
  }

  @Override
  protected synchronized byte[] onRead(BluetoothGattCharacteristic characteristic) {
    if (characteristic.getUuid().equals(AUTH_SEED)) {
      bAuth = RANDOM.nextInt() & 0xffffffffL;
      return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) bAuth).array();
    }
    return null;
  }

  @Override
  protected synchronized int onWrite(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    UUID uuid = characteristic.getUuid();
    if (uuid.equals(AUTH_SEED)) {
      authenticated = false;
      aAuth = (ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt() ^ FIRST_STEP_MASK) & 0xffffffffL;
    } else if (uuid.equals(AUTH_VECTOR)) {
      byte[] message = ByteBuffer.allocate(8 + identity.length).order(ByteOrder.LITTLE_ENDIAN)
          .putInt((int) aAuth).putInt((int) bAuth).put(identity).array();
      authenticated = Arrays.equals(value, sign(message));
    } else if (uuid.equals(READ_WRITE)) {
      // the answer follows the write's confirmation, as an indication
      notify(readWrite, request(value));
    }
    return BluetoothGatt.GATT_SUCCESS;
  }

  @Override
  protected synchronized void onDisconnected() {
    authenticated = false;
  }

  private byte[] request(byte[] value) {
    if (value.length < 4) {
      return new byte[]{ERROR_REGISTER};
    }
    int id = (value[1] & 0xFF) | (value[2] & 0xFF) << 8;
    int length = value[3] & 0xFF;
    byte[] kept = registers.get(id);
    if (kept == null || kept.length != length || (value[0] == OP_WRITE && value.length != 4 + length)) {
      return new byte[]{ERROR_REGISTER};
    } else if (!authenticated) {
      return new byte[]{ERROR_NOT_AUTHENTICATED};
    } else if (value[0] == OP_READ) {
      byte[] answer = new byte[1 + length];
      answer[0] = OP_READ;
      System.arraycopy(kept, 0, answer, 1, length);
      return answer;
    } else if (value[0] == OP_WRITE) {
      if (id < READ_ONLY_BELOW) {
        return new byte[]{ERROR_READ_ONLY};
      }
      System.arraycopy(value, 4, kept, 0, length);
      return new byte[]{OP_WRITE};
    }
    return new byte[]{ERROR_REGISTER};
  }

  private byte[] sign(byte[] message) {
    try {
      Mac hmac = Mac.getInstance("HmacSHA256");
      hmac.init(new SecretKeySpec(key, "HmacSHA256"));
      return Arrays.copyOf(hmac.doFinal(message), 16);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }
}

// Stand-in for a configurable beacon of the vendor (a device the project can't have), for Robolectric
// tests of the management SDK. A GattPeripheral that speaks the packet protocol: registers written
// and read in chunked packets on one write and one notifying characteristic, authenticated with the
// cloud's challenges (the cloud stand-in keeps the same per-device key in its `keys` table). It
// keeps every register value written to it and answers reads from them, keeps a key-value storage,
// takes a firmware upload over the legacy DFU service (after which it restarts with the version the
// init packet names), and advertises the connectivity packet (service data 0xFE9A) the scanner
// finds it by (with the shake flag while it is shaken) and, when asked, its location packet.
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ManagedBeacon extends GattPeripheral {

  static final UUID PACKET_SERVICE = UUID.fromString("6C371000-D2CC-11E4-9A1F-0002A5D5C51B");
  static final UUID PACKET_WRITE = UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B");
  static final UUID PACKET_READ = UUID.fromString("6C371002-D2CC-11E4-9A1F-0002A5D5C51B");
  static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcde23");
  static final UUID DFU_CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcde23");
  static final UUID DFU_PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcde23");

  /** Registers with a meaning to the beacon itself. */
  public static final int BOOTLOADER_VERSION = 0x0001;
  public static final int APPLICATION_VERSION = 0x0002;
  public static final int HARDWARE_VERSION = 0x0003;
  private static final int AUTH_LEVEL = 0x8000;
  private static final int AUTH_LEVEL_REQUEST = 0x8001;
  private static final int LOCAL_CHALLENGE = 0x8002;
  private static final int LOCAL_CHALLENGE_RESPONSE = 0x8003;
  private static final int REMOTE_CHALLENGE = 0x8004;
  private static final int REMOTE_CHALLENGE_RESPONSE = 0x8005;
  private static final int STORAGE_COMMAND = 0x3040;
  private static final int STORAGE_POINTER = 0x3043;
  private static final int STORAGE_CHUNK = 0x3044;

  private static final int TYPE_READ = 0;
  private static final int TYPE_WRITE = 1;
  private static final int STATUS_OK = 0x0;
  private static final int STATUS_INVALID_CRC = 0x1;
  private static final int STATUS_INVALID_REGISTER = 0x7;
  private static final int STATUS_TOO_LOW_AUTH_LEVEL = 0x9;
  private static final int MAX_DATA_PER_PACKET = 16;
  private static final int STORAGE_CHUNK_SIZE = 64;
  private static final int FULL_ACCESS = 0xFF;
  private static final SecureRandom RANDOM = new SecureRandom();

  /** The measured power at 1 m its location packet gives, in dBm. */
  public static final byte MEASURED_POWER = -70;

  private final String macAddress;
  private Integer advertisedRssi;
  private boolean shaken;
  private final byte[] deviceId;
  private final byte[] key;
  private final Map<Integer, byte[]> registers = new HashMap<>();
  private final Map<Integer, ByteArrayOutputStream> incoming = new HashMap<>();
  private final BluetoothGattCharacteristic readCharacteristic;
  private final BluetoothGattCharacteristic dfuControlPoint;
  private final ByteArrayOutputStream storage = new ByteArrayOutputStream();
  private int storagePointer;

  // authentication of the current connection
  private int requestedLevel;
  private int authLevel;
  private byte[] localChallenge;
  private byte[] remoteChallenge;

  // firmware upload
  private int imageType;
  private int expectedSize;
  private boolean receivingInit;
  private boolean receivingImage;
  private final ByteArrayOutputStream initPacket = new ByteArrayOutputStream();
  private final ByteArrayOutputStream image = new ByteArrayOutputStream();

  /**
   * @param deviceId the 16-byte device identifier the beacon advertises (and the cloud knows it by)
   * @param key      the device's secret, as the cloud stand-in's `keys` table holds it
   */
  public ManagedBeacon(String macAddress, byte[] deviceId, byte[] key) {
    super(macAddress);
    this.macAddress = macAddress;
    this.deviceId = deviceId.clone();
    this.key = key.clone();
    addCharacteristic(PACKET_SERVICE, PACKET_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
    readCharacteristic = addCharacteristic(PACKET_SERVICE, PACKET_READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    dfuControlPoint = addCharacteristic(DFU_SERVICE, DFU_CONTROL_POINT,
        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    addCharacteristic(DFU_SERVICE, DFU_PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
  }

  /** The versions the beacon reports, as text ("4.13.2", "D3.4"). */
  public ManagedBeacon versions(String application, String bootloader, String hardware) {
    register(APPLICATION_VERSION, application.getBytes(StandardCharsets.US_ASCII));
    register(BOOTLOADER_VERSION, bootloader.getBytes(StandardCharsets.US_ASCII));
    register(HARDWARE_VERSION, hardware.getBytes(StandardCharsets.US_ASCII));
    return this;
  }

  /** Sets a register, as the beacon's firmware would. */
  public synchronized ManagedBeacon register(int id, byte[] value) {
    registers.put(id, value.clone());
    return this;
  }

  /** A register's current value, or null. */
  public synchronized byte[] register(int id) {
    byte[] value = registers.get(id);
    return value == null ? null : value.clone();
  }

  public String applicationVersion() {
    return new String(register(APPLICATION_VERSION), StandardCharsets.US_ASCII);
  }

  /**
   * Starts advertising the connectivity packet: frame 0, the device id, version bytes (a nibble
   * each: application minor and patch, bootloader patch and application major, bootloader major
   * and minor).
   */
  public void advertise(int rssi) {
    byte[] frame = new byte[20];
    System.arraycopy(deviceId, 0, frame, 1, 16);
    int[] app = numbers(register(APPLICATION_VERSION));
    int[] boot = numbers(register(BOOTLOADER_VERSION));
    frame[17] = (byte) (app[1] << 4 | app[2] & 0xF);
    frame[18] = (byte) (boot[2] << 4 | app[0] & 0xF);
    frame[19] = (byte) (boot[0] << 4 | boot[1] & 0xF);
    advertisedRssi = rssi;
    byte[] serviceData = NearbyDevices.serviceData(0xFE9A, frame);
    NearbyDevices.advertise(macAddress, rssi, shaken
        ? NearbyDevices.advertisement(serviceData, NearbyDevices.manufacturerData(0x015D, (byte) 0x00, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00))
        : NearbyDevices.advertisement(serviceData));
  }

  /**
   * Shaken (true) or put down: while shaken, its connectivity packet carries the shake flag
   * (manufacturer data 0x015D, bit 0 of byte 1); a beacon that advertises sends the new packet
   * at once.
   */
  public void shake(boolean shaken) {
    this.shaken = shaken;
    if (advertisedRssi != null) {
      advertise(advertisedRssi);
    }
  }

  /**
   * Starts advertising its location packet (service data fe9a: 0x21, the device id, measured power
   * at 1 m {@value #MEASURED_POWER} dBm, channel 37) at this signal strength, beside its
   * connectivity packet: from its own address here, since an address advertises one packet. A
   * stronger or weaker rssi moves the beacon nearer or farther.
   */
  public void advertiseLocation(String locationAddress, int rssi) {
    byte[] frame = new byte[19];
    frame[0] = 0x21;
    System.arraycopy(deviceId, 0, frame, 1, 16);
    frame[17] = MEASURED_POWER;
    frame[18] = 0x01;
    NearbyDevices.advertise(locationAddress, rssi, NearbyDevices.advertisement(NearbyDevices.serviceData(0xFE9A, frame)));
  }

  /** "4.13.2" as {4, 13, 2} (zeros when absent). */
  private static int[] numbers(byte[] text) {
    int[] numbers = new int[3];
    String[] parts = text == null ? new String[0] : new String(text, StandardCharsets.US_ASCII).split("\\.");
    for (int i = 0; i < 3 && i < parts.length; i++) {
      numbers[i] = Integer.parseInt(parts[i].replaceAll("[^0-9]", "")) & 0xF;
    }
    return numbers;
  }

  @Override
  protected synchronized int onWrite(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    UUID uuid = characteristic.getUuid();
    if (uuid.equals(PACKET_WRITE)) {
      packetReceived(value);
    } else if (uuid.equals(DFU_CONTROL_POINT)) {
      dfuCommand(value);
    } else if (uuid.equals(DFU_PACKET)) {
      dfuData(value);
    }
    return BluetoothGatt.GATT_SUCCESS;
  }

  @Override
  protected synchronized void onDisconnected() {
    requestedLevel = 0;
    authLevel = 0;
    localChallenge = null;
    remoteChallenge = null;
    incoming.clear();
  }

  // ============================================================================================
  // Packet protocol
  // ============================================================================================

  private void packetReceived(byte[] packet) {
    if (packet.length < 4) {
      return;
    }
    int type = (packet[0] >> 6) & 0x3;
    int register = (packet[1] & 0xFF) | ((packet[2] & 0xFF) << 8);
    int chunk = (packet[3] >> 4) & 0xF;
    int last = packet[3] & 0xF;
    byte[] data = Arrays.copyOfRange(packet, 4, packet.length);
    if (type == TYPE_READ) {
      read(register);
      return;
    }
    if (type != TYPE_WRITE) {
      return;
    }
    ByteArrayOutputStream buffer = incoming.get(register);
    if (chunk == 0 || buffer == null) {
      buffer = new ByteArrayOutputStream();
      incoming.put(register, buffer);
    }
    buffer.write(data, 0, data.length);
    if (chunk < last) {
      return;
    }
    incoming.remove(register);
    byte[] whole = buffer.toByteArray();
    if (whole.length < 2) {
      answer(TYPE_WRITE, register, STATUS_INVALID_CRC, null);
      return;
    }
    byte[] payload = Arrays.copyOf(whole, whole.length - 2);
    int crc = (whole[whole.length - 2] & 0xFF) | ((whole[whole.length - 1] & 0xFF) << 8);
    if (crc != crc16(payload)) {
      answer(TYPE_WRITE, register, STATUS_INVALID_CRC, null);
      return;
    }
    answer(TYPE_WRITE, register, write(register, payload), null);
  }

  /** The status of the write. */
  private int write(int register, byte[] value) {
    switch (register) {
      case AUTH_LEVEL_REQUEST:
        requestedLevel = value.length > 0 ? value[0] & 0xFF : 0;
        return STATUS_OK;
      case LOCAL_CHALLENGE_RESPONSE:
        authLevel = localChallenge != null && Arrays.equals(value, sign(localChallenge)) ? requestedLevel : 0;
        return STATUS_OK;
      case REMOTE_CHALLENGE:
        remoteChallenge = value;
        return STATUS_OK;
      default:
        break;
    }
    if (authLevel != FULL_ACCESS) {
      return STATUS_TOO_LOW_AUTH_LEVEL;
    }
    if (register == STORAGE_COMMAND) {
      if (value.length > 0 && value[0] == 1) {
        storage.reset();
        storagePointer = 0;
      }
    } else if (register == STORAGE_POINTER) {
      storagePointer = value.length >= 4 ? ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt() : 0;
    } else if (register == STORAGE_CHUNK) {
      storage.write(value, 0, value.length);
    } else {
      registers.put(register, value);
    }
    return STATUS_OK;
  }

  private void read(int register) {
    byte[] value;
    switch (register) {
      case AUTH_LEVEL:
        value = new byte[]{(byte) authLevel};
        break;
      case LOCAL_CHALLENGE:
        localChallenge = new byte[16];
        RANDOM.nextBytes(localChallenge);
        value = localChallenge;
        break;
      case REMOTE_CHALLENGE_RESPONSE:
        value = remoteChallenge == null ? null : sign(remoteChallenge);
        break;
      case STORAGE_CHUNK:
        byte[] stored = storage.toByteArray();
        int from = Math.min(storagePointer, stored.length);
        int to = Math.min(from + STORAGE_CHUNK_SIZE, stored.length);
        storagePointer = to;
        value = Arrays.copyOfRange(stored, from, to);
        break;
      default:
        value = registers.get(register);
        break;
    }
    if (value == null) {
      answer(TYPE_READ, register, STATUS_INVALID_REGISTER, null);
    } else {
      answer(TYPE_READ, register, STATUS_OK, value);
    }
  }

  /**
   * Sends the response: with data, chunks of at most 16 bytes, the last one followed by the CRC
   * (in a chunk of its own when it has no room); without, the header alone.
   */
  private void answer(int type, int register, int status, byte[] data) {
    byte header = (byte) ((type << 6) | status);
    if (data == null) {
      notify(readCharacteristic, new byte[]{header, (byte) register, (byte) (register >> 8), 0});
      return;
    }
    int chunks = (data.length + MAX_DATA_PER_PACKET - 1) / MAX_DATA_PER_PACKET;
    if (chunks * MAX_DATA_PER_PACKET - data.length < 2) {
      chunks++;
    }
    int crc = crc16(data);
    for (int i = 0; i < chunks; i++) {
      int from = Math.min(i * MAX_DATA_PER_PACKET, data.length);
      int to = Math.min(from + MAX_DATA_PER_PACKET, data.length);
      ByteArrayOutputStream packet = new ByteArrayOutputStream();
      packet.write(header);
      packet.write(register);
      packet.write(register >> 8);
      packet.write((i << 4) | (chunks - 1));
      packet.write(data, from, to - from);
      if (i == chunks - 1) {
        packet.write(crc);
        packet.write(crc >> 8);
      }
      notify(readCharacteristic, packet.toByteArray());
    }
  }

  /** HMAC-SHA256 under the device key, cut to the challenge's length (as the cloud computes it). */
  private byte[] sign(byte[] challenge) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return Arrays.copyOf(mac.doFinal(challenge), Math.min(challenge.length, 32));
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** CRC-16, polynomial 0x1021, start 0xFFFF. */
  static int crc16(byte[] data) {
    int crc = 0xFFFF;
    for (byte b : data) {
      for (int i = 0; i < 8; i++) {
        boolean dataBit = ((b >> (7 - i)) & 1) == 1;
        boolean crcBit = ((crc >> 15) & 1) == 1;
        crc = (crc << 1) & 0xFFFF;
        if (dataBit ^ crcBit) {
          crc ^= 0x1021;
        }
      }
    }
    return crc;
  }

  // ============================================================================================
  // Firmware upload (legacy DFU service)
  // ============================================================================================

  private void dfuCommand(byte[] command) {
    if (command.length == 0) {
      return;
    }
    switch (command[0]) {
      case 0x01: // start: image type; the sizes follow on the packet characteristic
        imageType = command.length > 1 ? command[1] : 0x04;
        expectedSize = -1;
        image.reset();
        initPacket.reset();
        break;
      case 0x02: // init packet: begins (0) or ends (1)
        if (command.length > 1 && command[1] == 0) {
          receivingInit = true;
        } else {
          receivingInit = false;
          dfuResponse(0x02, initPacket.size() >= 12 ? 0x01 : 0x04);
        }
        break;
      case 0x03: // receive the image
        receivingImage = true;
        break;
      case 0x04: // validate
        byte[] init = initPacket.toByteArray();
        int crc = (init[init.length - 2] & 0xFF) | ((init[init.length - 1] & 0xFF) << 8);
        dfuResponse(0x04, image.size() == expectedSize && crc16(image.toByteArray()) == crc ? 0x01 : 0x05);
        break;
      case 0x05: // activate and reset: restart with the new firmware
        int version = ByteBuffer.wrap(initPacket.toByteArray(), 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        String text = ((version >> 16) & 0xFF) + "." + ((version >> 8) & 0xFF) + "." + (version & 0xFF);
        registers.put(imageType == 0x02 ? BOOTLOADER_VERSION : APPLICATION_VERSION, text.getBytes(StandardCharsets.US_ASCII));
        disconnect();
        break;
      default:
        break;
    }
  }

  private void dfuData(byte[] data) {
    if (expectedSize < 0) {
      ByteBuffer sizes = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
      expectedSize = sizes.getInt() + sizes.getInt() + sizes.getInt();
      dfuResponse(0x01, 0x01);
    } else if (receivingInit) {
      initPacket.write(data, 0, data.length);
    } else if (receivingImage) {
      image.write(data, 0, data.length);
      if (image.size() >= expectedSize) {
        receivingImage = false;
        dfuResponse(0x03, image.size() == expectedSize ? 0x01 : 0x04);
      }
    }
  }

  private void dfuResponse(int opCode, int status) {
    notify(dfuControlPoint, new byte[]{0x10, (byte) opCode, (byte) status});
  }
}

// Stand-in for a Mirror display (what sdk.mirror's connection talks to), for Robolectric tests. It
// advertises its Mirror frame (service data fe9a: 0x16, the 16-byte device id, measured power, bit 7
// of the last byte = access control) and serves the vendor service 1000 (characteristic 1001: the
// protocol version 0.2) and the Mirror service 1005, whose characteristic 1006 carries the messages:
// a read hands out a pipe number; the central writes chunks [pipe][bytes...] and gets notifications
// [pipe][bytes...] of at most MTU - 3 bytes. Chunks add up to frames [meta][length, int32 BE, only
// without the single flag][data]; meta = flags (8 single, 4 compressed, 2 encrypted) << 4 | channel
// (0 system, 1 user, 2 key, 15 control). Every frame is confirmed on channel 15 with one status byte
// (0 ok, 1 bad format, 2 bad compression, 4 bad CRC, 5 bad encryption key, 8 encryption required).
// Messages on the user and system channels are MessagePack maps, deflated when flagged, followed by
// their CRC-16 (0x1021, start 0xFFFF, big-endian); encrypted ones are [3 << 4][IV 12][AES-GCM of that]
// under the session key. The session key comes on the key channel as [1 << 4][IV][AES-GCM of the
// key] under the device's own key, the key the cloud stand-in seals it with (its "keys" table). The
// Mirror keeps the dictionaries it was asked to display and answers each on the user channel with
// {"Id": "Template", "Success": true} or, with no template in it or one it doesn't hold (templates()),
// Success false, Code and Error. The RSSI its link reports is the one it advertises at.
// With access control on, user and system messages must come encrypted.
// System messages: {"Type": "TimeSync", "timestamp": seconds} sets its clock; an encrypted one,
// [1 << 4][IV][AES-GCM under the device key of {"settings": {...}} as JSON], replaces its settings and
// is answered the same way with the settings it now has. A one-byte 0xFF control message ends the
// session (its session key is forgotten).
package standin.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

public final class Mirror extends GattPeripheral {

  public static final UUID VENDOR_SERVICE = UUID.fromString("6c371000-d2cc-11e4-9a1f-0002a5d5c51b");
  public static final UUID PROTOCOL = UUID.fromString("6c371001-d2cc-11e4-9a1f-0002a5d5c51b");
  public static final UUID MIRROR_SERVICE = UUID.fromString("6c371005-d2cc-11e4-9a1f-0002a5d5c51b");
  public static final UUID PIPE = UUID.fromString("6c371006-d2cc-11e4-9a1f-0002a5d5c51b");
  /** The RSSI at 1 m the frame announces. */
  public static final int MEASURED_POWER = -60;

  private static final int SYSTEM = 0, USER = 1, KEY = 2, CONTROL = 15;
  private static final int SINGLE = 0x8, COMPRESSED = 0x4, ENCRYPTED = 0x2;
  private static final int OK = 0, BAD_FORMAT = 1, BAD_COMPRESSION = 2, BAD_CRC = 4, BAD_ENCRYPTION_KEY = 5,
      ENCRYPTION_REQUIRED = 8;
  private static final int DEVICE_KEY = 1, SESSION_KEY = 3;
  private static final int IV_SIZE = 12;
  private static final SecureRandom RANDOM = new SecureRandom();

  private final String macAddress;
  private final byte[] deviceId;
  private final byte[] deviceKey;
  private final boolean accessControl;
  private final BluetoothGattCharacteristic pipe;
  private final List<Map<String, Object>> dictionaries = new ArrayList<>();
  private JSONObject settings = new JSONObject();
  private Set<String> templates;
  private long time;
  private byte[] sessionKey;
  private int pipes;
  private byte pipeNumber;
  private ByteArrayOutputStream frame;
  private int frameMeta;
  private int frameSize;

  /** deviceId and deviceKey in hex; with access control it takes user and system messages only encrypted. */
  public Mirror(String macAddress, String deviceId, String deviceKey, boolean accessControl) {
    super(macAddress);
    this.macAddress = macAddress;
    this.deviceId = unhex(deviceId);
    this.deviceKey = unhex(deviceKey);
    this.accessControl = accessControl;
    addCharacteristic(VENDOR_SERVICE, PROTOCOL, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[] {0, 2});
    pipe = addCharacteristic(MIRROR_SERVICE, PIPE, BluetoothGattCharacteristic.PROPERTY_READ
        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
  }

  /** Comes in range: connectable, and advertising its frame at this signal strength, which its link has too. */
  public void advertise(int rssi) {
    inRange();
    setRssi(rssi);
    byte[] frame = new byte[19];
    frame[0] = 0x16;
    System.arraycopy(deviceId, 0, frame, 1, 16);
    frame[17] = (byte) MEASURED_POWER;
    frame[18] = (byte) (accessControl ? 0x80 : 0);
    NearbyDevices.advertise(macAddress, rssi, NearbyDevices.advertisement(NearbyDevices.serviceData(0xFE9A, frame)));
  }

  /** It holds only these templates: a dictionary naming another one is refused (by default it holds any). */
  public synchronized Mirror templates(String... names) {
    templates = new HashSet<>(Arrays.asList(names));
    return this;
  }

  /** The dictionaries it was asked to display, oldest first (MessagePack maps as Java maps). */
  public synchronized List<Map<String, Object>> dictionaries() {
    return new ArrayList<>(dictionaries);
  }

  /** The session key of the session going on (hex), or null. */
  public synchronized String sessionKey() {
    return sessionKey == null ? null : hex(sessionKey);
  }

  /** Drops the session key, as a Mirror whose session expired: encrypted messages get "bad encryption key". */
  public synchronized void forgetSessionKey() {
    sessionKey = null;
  }

  public synchronized JSONObject settings() {
    try {
      return new JSONObject(settings.toString());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Its clock as last set by a time sync (Unix seconds), 0 if never. */
  public synchronized long time() {
    return time;
  }

  @Override
  protected synchronized byte[] onRead(BluetoothGattCharacteristic characteristic) {
    if (characteristic == pipe) {
      pipeNumber = (byte) ++pipes;
      frame = null;
      return new byte[] {pipeNumber};
    }
    return super.onRead(characteristic);
  }

  @Override
  protected synchronized int onWrite(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    if (characteristic == pipe && value.length > 1 && value[0] == pipeNumber) {
      receive(value);
    }
    return BluetoothGatt.GATT_SUCCESS;
  }

  @Override
  protected synchronized void onDisconnected() {
    frame = null;
    sessionKey = null;
  }

  private void receive(byte[] chunk) {
    if (frame == null) {
      frameMeta = chunk[1] & 0xFF;
      if ((frameMeta >> 4 & SINGLE) != 0) {
        // a single-packet frame is the rest of this write
        handle(frameMeta, Arrays.copyOfRange(chunk, 2, chunk.length));
        return;
      }
      if (chunk.length < 6) {
        confirm(BAD_FORMAT);
        return;
      }
      frameSize = ByteBuffer.wrap(chunk, 2, 4).getInt();
      frame = new ByteArrayOutputStream();
      frame.write(chunk, 6, chunk.length - 6);
    } else {
      frame.write(chunk, 1, chunk.length - 1);
    }
    if (frame.size() >= frameSize) {
      byte[] data = Arrays.copyOf(frame.toByteArray(), frameSize);
      frame = null;
      handle(frameMeta, data);
    }
  }

  private void handle(int meta, byte[] data) {
    boolean compressed = (meta >> 4 & COMPRESSED) != 0;
    boolean encrypted = (meta >> 4 & ENCRYPTED) != 0;
    try {
      switch (meta & 0x0F) {
        case CONTROL:
          confirm(OK);
          if (data.length == 1 && data[0] == (byte) 0xFF) {
            sessionKey = null;
          }
          break;
        case KEY:
          byte[] key = open(DEVICE_KEY, deviceKey, data, compressed);
          if (key.length != 16 && key.length != 24 && key.length != 32) {
            throw new Refused(BAD_ENCRYPTION_KEY);
          }
          sessionKey = key;
          confirm(OK);
          break;
        case USER:
          if (accessControl && !encrypted) {
            throw new Refused(ENCRYPTION_REQUIRED);
          }
          Map<String, Object> dictionary = unpack(encrypted ? open(SESSION_KEY, sessionKey, data, false) : data, compressed);
          dictionaries.add(dictionary);
          confirm(OK);
          send(USER, packed(templateResult(dictionary)), encrypted);
          break;
        case SYSTEM:
          if (encrypted) {
            takeSettings(new String(open(DEVICE_KEY, deviceKey, data, compressed), StandardCharsets.UTF_8));
          } else {
            if (accessControl) {
              throw new Refused(ENCRYPTION_REQUIRED);
            }
            Map<String, Object> command = unpack(data, compressed);
            if ("TimeSync".equals(command.get("Type")) && command.get("timestamp") instanceof Number) {
              time = ((Number) command.get("timestamp")).longValue();
            }
            confirm(OK);
          }
          break;
        default:
          throw new Refused(BAD_FORMAT);
      }
    } catch (Refused refused) {
      confirm(refused.code);
    }
  }

  private void takeSettings(String json) throws Refused {
    JSONObject report = new JSONObject();
    try {
      settings = new JSONObject(json).getJSONObject("settings");
      report.put("settings", settings);
    } catch (JSONException e) {
      throw new Refused(BAD_FORMAT);
    }
    confirm(OK);
    ByteArrayOutputStream sealed = new ByteArrayOutputStream();
    sealed.write(DEVICE_KEY << 4);
    byte[] body = seal(deviceKey, report.toString().getBytes(StandardCharsets.UTF_8));
    sealed.write(body, 0, body.length);
    sendFrame(SYSTEM, ENCRYPTED, sealed.toByteArray());
  }

  private Map<String, Object> templateResult(Map<String, Object> dictionary) {
    Map<String, Object> result = new LinkedHashMap<>();
    result.put("Id", "Template");
    Object template = dictionary.get("template");
    if (template instanceof String && !((String) template).isEmpty() && (templates == null || templates.contains(template))) {
      result.put("Success", true);
    } else {
      result.put("Success", false);
      result.put("Code", 1);
      result.put("Error", template instanceof String && !((String) template).isEmpty() ? "Unknown template " + template : "No template to display");
    }
    return result;
  }

  /** [key type << 4][IV][AES-GCM ciphertext and tag] opened with the key, then inflated if flagged. */
  private static byte[] open(int keyType, byte[] key, byte[] data, boolean compressed) throws Refused {
    if (key == null || data.length < 1 + IV_SIZE || (data[0] >> 4 & 0x0F) != keyType) {
      throw new Refused(BAD_ENCRYPTION_KEY);
    }
    byte[] plain;
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, data, 1, IV_SIZE));
      plain = cipher.doFinal(data, 1 + IV_SIZE, data.length - 1 - IV_SIZE);
    } catch (GeneralSecurityException e) {
      throw new Refused(BAD_ENCRYPTION_KEY);
    }
    return compressed ? inflate(plain) : plain;
  }

  /** [IV][AES-GCM ciphertext and tag]. */
  private static byte[] seal(byte[] key, byte[] plain) {
    try {
      byte[] iv = new byte[IV_SIZE];
      RANDOM.nextBytes(iv);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
      byte[] sealed = cipher.doFinal(plain);
      byte[] out = Arrays.copyOf(iv, IV_SIZE + sealed.length);
      System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
      return out;
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] inflate(byte[] data) throws Refused {
    Inflater inflater = new Inflater();
    inflater.setInput(data);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[256];
    try {
      while (!inflater.finished()) {
        int n = inflater.inflate(buffer);
        if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
          throw new Refused(BAD_COMPRESSION);
        }
        out.write(buffer, 0, n);
      }
    } catch (DataFormatException e) {
      throw new Refused(BAD_COMPRESSION);
    } finally {
      inflater.end();
    }
    return out.toByteArray();
  }

  /** A message [payload][CRC]: the CRC is checked, the payload inflated if flagged and read as a map. */
  private static Map<String, Object> unpack(byte[] message, boolean compressed) throws Refused {
    if (message.length < 2) {
      throw new Refused(BAD_FORMAT);
    }
    byte[] payload = Arrays.copyOf(message, message.length - 2);
    int crc = (message[message.length - 2] & 0xFF) << 8 | message[message.length - 1] & 0xFF;
    if (crc != crc16(payload)) {
      throw new Refused(BAD_CRC);
    }
    try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(compressed ? inflate(payload) : payload)) {
      Object value = unpacker.hasNext() ? javaValue(unpacker.unpackValue()) : null;
      if (!(value instanceof Map)) {
        throw new Refused(BAD_FORMAT);
      }
      @SuppressWarnings("unchecked")
      Map<String, Object> map = (Map<String, Object>) value;
      return map;
    } catch (IOException | RuntimeException e) {
      throw new Refused(BAD_FORMAT);
    }
  }

  private static Object javaValue(Value value) {
    switch (value.getValueType()) {
      case NIL: return null;
      case BOOLEAN: return value.asBooleanValue().getBoolean();
      case INTEGER: return value.asIntegerValue().toLong();
      case FLOAT: return value.asFloatValue().toDouble();
      case STRING: return value.asStringValue().asString();
      case BINARY: return value.asBinaryValue().asByteArray();
      case ARRAY: {
        List<Object> list = new ArrayList<>();
        for (Value item : value.asArrayValue()) {
          list.add(javaValue(item));
        }
        return list;
      }
      case MAP: {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<Value, Value> entry : value.asMapValue().entrySet()) {
          map.put(entry.getKey().toString(), javaValue(entry.getValue()));
        }
        return map;
      }
      default: throw new IllegalArgumentException("unsupported " + value.getValueType());
    }
  }

  /** The map as MessagePack followed by its CRC. */
  private static byte[] packed(Map<String, Object> map) {
    try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
      packer.packMapHeader(map.size());
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        packer.packString(entry.getKey());
        Object value = entry.getValue();
        if (value instanceof Boolean) {
          packer.packBoolean((Boolean) value);
        } else if (value instanceof Integer) {
          packer.packInt((Integer) value);
        } else {
          packer.packString(String.valueOf(value));
        }
      }
      byte[] payload = packer.toByteArray();
      int crc = crc16(payload);
      byte[] message = Arrays.copyOf(payload, payload.length + 2);
      message[payload.length] = (byte) (crc >> 8);
      message[payload.length + 1] = (byte) crc;
      return message;
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  private void send(int channel, byte[] message, boolean encrypt) {
    if (!encrypt) {
      sendFrame(channel, 0, message);
      return;
    }
    byte[] sealed = seal(sessionKey, message);
    byte[] data = new byte[1 + sealed.length];
    data[0] = (byte) (SESSION_KEY << 4);
    System.arraycopy(sealed, 0, data, 1, sealed.length);
    sendFrame(channel, ENCRYPTED, data);
  }

  private void confirm(int status) {
    sendFrame(CONTROL, 0, new byte[] {(byte) status});
  }

  /**
   * One notification [pipe][meta][data] when it fits, else a first one [pipe][meta][length] and the
   * data in notifications [pipe][bytes...].
   */
  private void sendFrame(int channel, int flags, byte[] data) {
    int room = mtu() - 3 - 1;
    if (1 + data.length <= room) {
      byte[] single = new byte[2 + data.length];
      single[0] = pipeNumber;
      single[1] = (byte) ((flags | SINGLE) << 4 | channel);
      System.arraycopy(data, 0, single, 2, data.length);
      notify(pipe, single);
      return;
    }
    notify(pipe, ByteBuffer.allocate(6).put(pipeNumber).put((byte) (flags << 4 | channel)).putInt(data.length).array());
    for (int from = 0; from < data.length; from += room) {
      byte[] chunk = new byte[1 + Math.min(room, data.length - from)];
      chunk[0] = pipeNumber;
      System.arraycopy(data, from, chunk, 1, chunk.length - 1);
      notify(pipe, chunk);
    }
  }

  static int crc16(byte[] data) {
    int crc = 0xFFFF;
    for (byte b : data) {
      crc ^= (b & 0xFF) << 8;
      for (int i = 0; i < 8; i++) {
        crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
      }
    }
    return crc & 0xFFFF;
  }

  private static byte[] unhex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  private static String hex(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b & 0xFF));
    }
    return hex.toString();
  }

  private static final class Refused extends Exception {
    final int code;

    Refused(int code) {
      super(null, null, false, false);
      this.code = code;
    }
  }
}

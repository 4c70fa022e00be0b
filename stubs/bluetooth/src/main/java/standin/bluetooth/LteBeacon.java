// Stand-in for an LTE beacon's RexIO-over-GATT server (what the connectivity package talks to), for
// Robolectric tests. Info tells protocol version 1 over GATT and the receive buffer size; each read
// of Control hands out a new channel. A central writes [channel][bytes...] chunks to Tx; once they
// add up to a frame [type][payload size, int32 little-endian][payload] the beacon confirms on Tx with
// [channel][status] (0 = taken, 1 = rejected), gives the payload to its Responder and sends the reply
// framed the same way (with the request's type byte) as [channel][bytes...] notifications on Rx, at
// most MTU - 3 bytes each. It sends the next frame only after the central has acknowledged the last
// one by writing 0x00 to Rx (0x01 makes it send that frame again).
package standin.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class LteBeacon extends GattPeripheral {

  public static final UUID SERVICE = UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb");
  public static final UUID INFO = UUID.fromString("6c371006-d2cc-11e4-9a1f-0002a5d5c51b");
  public static final UUID CONTROL = UUID.fromString("6c371007-d2cc-11e4-9a1f-0002a5d5c51b");
  public static final UUID RX = UUID.fromString("6c371008-d2cc-11e4-9a1f-0002a5d5c51b");
  public static final UUID TX = UUID.fromString("6c371009-d2cc-11e4-9a1f-0002a5d5c51b");
  private static final int HEADER = 1 + 4;

  /** What the beacon's firmware does with a received payload: the reply payload, or null for none. */
  public interface Responder {
    byte[] reply(byte[] payload);
  }

  private final int maxBufferSize;
  private final Responder responder;
  private final BluetoothGattCharacteristic rx;
  private final BluetoothGattCharacteristic tx;
  private final Map<Byte, ByteArrayOutputStream> incoming = new HashMap<>();
  private final Deque<byte[]> unacknowledged = new ArrayDeque<>();
  private final List<byte[]> frames = new ArrayList<>();
  private int channels;

  public LteBeacon(String macAddress, int maxBufferSize, Responder responder) {
    super(macAddress);
    this.maxBufferSize = maxBufferSize;
    this.responder = responder;
    addCharacteristic(SERVICE, INFO, BluetoothGattCharacteristic.PROPERTY_READ).setValue(
        ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).put((byte) 0x01).putInt(maxBufferSize).array());
    addCharacteristic(SERVICE, CONTROL, BluetoothGattCharacteristic.PROPERTY_READ);
    int duplex = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    rx = addCharacteristic(SERVICE, RX, duplex);
    tx = addCharacteristic(SERVICE, TX, duplex);
  }

  /** The complete frames received so far, header included. */
  public synchronized List<byte[]> frames() {
    return new ArrayList<>(frames);
  }

  @Override
  protected synchronized byte[] onRead(BluetoothGattCharacteristic characteristic) {
    if (characteristic.getUuid().equals(CONTROL)) {
      byte channel = (byte) ++channels;
      incoming.put(channel, new ByteArrayOutputStream());
      return new byte[] {channel};
    }
    return super.onRead(characteristic);
  }

  @Override
  protected synchronized int onWrite(BluetoothGattCharacteristic characteristic, byte[] value, boolean withResponse) {
    if (value.length == 0) {
      return BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
    }
    if (characteristic == tx) {
      receive(value[0], Arrays.copyOfRange(value, 1, value.length));
    } else if (characteristic == rx && !unacknowledged.isEmpty()) {
      if (value[0] == 0x00) {
        unacknowledged.removeFirst();
      }
      if (!unacknowledged.isEmpty()) {
        send(unacknowledged.peekFirst());
      }
    }
    return BluetoothGatt.GATT_SUCCESS;
  }

  @Override
  protected synchronized void onDisconnected() {
    incoming.clear();
    unacknowledged.clear();
  }

  private void receive(byte channel, byte[] chunk) {
    ByteArrayOutputStream buffer = incoming.get(channel);
    if (buffer == null) {
      notify(tx, new byte[] {channel, 1});
      return;
    }
    buffer.write(chunk, 0, chunk.length);
    byte[] received = buffer.toByteArray();
    if (received.length < HEADER) {
      return;
    }
    int size = ByteBuffer.wrap(received, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    if (size < 0 || HEADER + size > maxBufferSize) {
      buffer.reset();
      notify(tx, new byte[] {channel, 1});
      return;
    }
    if (received.length < HEADER + size) {
      return;
    }
    buffer.reset();
    frames.add(Arrays.copyOf(received, HEADER + size));
    notify(tx, new byte[] {channel, 0});
    byte[] reply = responder.reply(Arrays.copyOfRange(received, HEADER, HEADER + size));
    if (reply != null) {
      byte[] frame = ByteBuffer.allocate(HEADER + reply.length).order(ByteOrder.LITTLE_ENDIAN)
          .put(received[0]).putInt(reply.length).put(reply).array();
      unacknowledged.addLast(withChannel(channel, frame));
      if (unacknowledged.size() == 1) {
        send(unacknowledged.peekFirst());
      }
    }
  }

  /** Sends a queued [channel][frame] as notifications of at most MTU - 3 bytes, each led by the channel. */
  private void send(byte[] channelAndFrame) {
    int room = mtu() - 3 - 1;
    for (int from = 1; from < channelAndFrame.length; from += room) {
      byte[] chunk = new byte[1 + Math.min(room, channelAndFrame.length - from)];
      chunk[0] = channelAndFrame[0];
      System.arraycopy(channelAndFrame, from, chunk, 1, chunk.length - 1);
      notify(rx, chunk);
    }
  }

  private static byte[] withChannel(byte channel, byte[] frame) {
    byte[] both = new byte[1 + frame.length];
    both[0] = channel;
    System.arraycopy(frame, 0, both, 1, frame.length);
    return both;
  }
}

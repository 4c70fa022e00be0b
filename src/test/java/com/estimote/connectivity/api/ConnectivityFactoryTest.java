/*
 * Drives a full round trip through the connectivity layer against a simulated LTE beacon under
 * Robolectric. The factory connects to the beacon by MAC, a framed 40-byte payload is written, and
 * the beacon's reply, the payload reversed, comes back as one notification. Work posted to the
 * main looper is drained by idle(), so each asynchronous step is started, then idle() runs, then
 * its result is checked, in that order.
 */
package com.estimote.connectivity.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import io.reactivex.observers.TestObserver;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.bluetooth.LteBeacon;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityFactoryTest {
  private static final String MAC = "D4:7A:3F:00:12:34";

  @Test
  public void dataWrittenReachesLteBeaconAndItsReplyComesBack() {
    LteBeacon beacon = new LteBeacon(MAC, 256, ConnectivityFactoryTest::reversed);
    // The framed 40-byte payload is 45 bytes long, which goes out as 20 + 20 + 5.
    beacon.setMaxMtu(23); // 20-byte chunks and notifications: both frames span three
    beacon.inRange();
    ConnectivityFactory factory = new ConnectivityBuilder(BluetoothAdapter.getDefaultAdapter(), RuntimeEnvironment.getApplication())
        .buildFactory();

    // test() subscribes at once; the connection completes during the following idle().
    TestObserver<ConnectivityDevice> connecting = factory.getDevice(() -> MAC).test();
    idle();
    ConnectivityDevice device = connecting.assertComplete().values().get(0);
    // Subscribed before the write, so the observer is already attached when the reply is delivered
    // during the next idle().
    TestObserver<byte[]> replies = device.notificationStream().test();
    TestObserver<Void> written = device.writeData(frame(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
        21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40})).test();
    idle();

    written.assertComplete();
    assertArrayEquals(frame(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
        21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40}), beacon.frames().get(0));
    replies.assertValueCount(1);
    assertArrayEquals(frame(new byte[] {40, 39, 38, 37, 36, 35, 34, 33, 32, 31, 30, 29, 28, 27, 26, 25, 24, 23, 22, 21,
        20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1}), replies.values().get(0));
    assertArrayEquals(new byte[] {0x00}, beacon.written(LteBeacon.RX).get(0)); // the app acknowledged the reply
    device.finish();
    idle();
    assertFalse(beacon.isConnected());
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static byte[] frame(byte[] payload) {
    // Frame layout: a type byte 2, then the payload length as a little-endian int, then the
    // payload. For 40 bytes the header is 02 28 00 00 00 and the frame is 45 bytes long.
    return ByteBuffer.allocate(5 + payload.length).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2).putInt(payload.length).put(payload).array();
  }

  /** The beacon's firmware answers a payload with its bytes in reverse order. */
  private static byte[] reversed(byte[] payload) {
    byte[] reversed = new byte[payload.length];
    for (int i = 0; i < payload.length; i++) {
      // Position i takes the byte at length − 1 − i, so a payload of 1..40 becomes 40..1.
      reversed[i] = payload[payload.length - 1 - i];
    }
    return reversed;
  }
}

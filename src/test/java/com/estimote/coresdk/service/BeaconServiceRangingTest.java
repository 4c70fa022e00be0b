package com.estimote.coresdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import standin.bluetooth.NearbyDevices;

/**
 * BeaconManager bound to a real BeaconService; the Bluetooth stand-in's advertisements reach the
 * LE scanner the service starts. A plain Application keeps the app's own start (and its
 * service bindings) out of this SDK test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeaconServiceRangingTest {

  private static final UUID REGION_UUID = UUID.fromString("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6");

  private Application app;
  private BluetoothAdapter adapter;
  private ServiceController<BeaconService> service;
  private BeaconManager beaconManager;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    adapter = BluetoothAdapter.getDefaultAdapter();
    shadowOf(adapter).setEnabled(true);
    shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    service = Robolectric.buildService(BeaconService.class).create();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, BeaconService.class), service.get().onBind(new Intent()));
    beaconManager = new BeaconManager(app);
  }

  @After
  public void tearDown() {
    beaconManager.disconnect();
    service.destroy();
  }

  @Test
  public void rangingAndMonitoringReportTheBeaconsOfTheRegion() throws Exception {
    BeaconRegion region = new BeaconRegion("desk", REGION_UUID, 7, null);
    final List<List<Beacon>> ranged = new ArrayList<>();
    final List<Beacon> entered = new ArrayList<>();
    final List<BeaconRegion> exited = new ArrayList<>();
    final boolean[] ready = new boolean[1];
    beaconManager.setRangingListener(new BeaconManager.RangingListener() {
      @Override
      public void onBeaconsDiscovered(BeaconRegion region, List<Beacon> beacons) {
        ranged.add(beacons);
      }
    });
    beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
      @Override
      public void onEnteredRegion(BeaconRegion region, List<Beacon> beacons) {
        entered.addAll(beacons);
      }

      @Override
      public void onExitedRegion(BeaconRegion region) {
        exited.add(region);
      }
    });
    beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
      @Override
      public void onServiceReady() {
        ready[0] = true;
      }
    });
    ShadowLooper.idleMainLooper();
    assertTrue(ready[0]);

    beaconManager.startRanging(region);
    beaconManager.startMonitoring(region);
    // Scan requests wait 1.5 s in the command buffer before the scanner starts.
    advance(2000);
    BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
    assertEquals(1, shadowOf(scanner).getActiveScans().size());
    NearbyDevices.advertise("D7:11:2A:0B:33:C4", -60, iBeacon(REGION_UUID, 7, 300));
    NearbyDevices.advertise("C2:55:01:9E:7A:10", -50, iBeacon(REGION_UUID, 8, 1));
    // The foreground scan cycle lasts 1 s; ranging reports at its end.
    advance(1500);

    assertEquals(1, entered.size());
    assertEquals(300, entered.get(0).getMinor());
    assertTrue(ranged.size() >= 1);
    List<Beacon> last = ranged.get(ranged.size() - 1);
    assertEquals(1, last.size());
    assertEquals(7, last.get(0).getMajor());
    assertEquals("D7:11:2A:0B:33:C4", last.get(0).getMacAddress().toStandardString());
    assertTrue(exited.isEmpty());

    // BeaconManager has no call for the exit expiration, so the request goes to the service's
    // Messenger directly. Monitors time sightings with the wall clock, which Robolectric does not
    // move for app classes: a 1 ms expiration and a short real pause stand in for 20 s of silence.
    Message expiration = Message.obtain(null, 406);
    expiration.getData().putLong("regionExitExpiration", 1);
    new Messenger(service.get().onBind(new Intent())).send(expiration);
    ShadowLooper.idleMainLooper();
    Thread.sleep(5);
    advance(1500);
    assertEquals(Collections.singletonList(region), exited);
  }

  /**
   * Moves the clock in 100 ms steps, running what falls due on the service's handler thread and on
   * the main thread, where the manager's listeners run.
   */
  private void advance(long millis) {
    for (long t = 0; t < millis; t += 100) {
      ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
      shadowOf(serviceLooper()).idle();
      ShadowLooper.idleMainLooper();
    }
  }

  private static Looper serviceLooper() {
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      if ("BeaconServiceThread".equals(looper.getThread().getName())) {
        return looper;
      }
    }
    throw new AssertionError("BeaconService handler thread not running");
  }

  private static byte[] iBeacon(UUID uuid, int major, int minor) {
    ByteBuffer data = ByteBuffer.allocate(30);
    data.put(new byte[]{0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15});
    data.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
    data.putShort((short) major).putShort((short) minor).put((byte) -59);
    return data.array();
  }
}

/*
 * Drives one bulk update end to end under Robolectric. A CloudStandIn owns the device and holds
 * its current and pending settings, a ManagedBeacon in range starts with its register at the
 * current value, and the connection service is bound before the updater starts. The test gives the
 * updater a single found device and pumps the main looper until a terminal status is recorded. It
 * then destroys the updater, the service and the cloud, and only after that checks the recorded
 * events and the beacon's register.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.api.Connections;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import local.stubs.cloud.CloudStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import standin.bluetooth.ManagedBeacon;

/**
 * The bulk updater, given the beacons found nearby, asks the cloud which of them are owned and
 * have settings pending, connects to each and leaves the pending settings on the beacon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BulkUpdaterTest {

  static final String MAC = "D1:E2:F3:04:05:08";
  static final String ID = "00112233445566778899aabbccddeef0";
  static final String KEY = "0f0e0d0c0b0a09080706050403020100";

  @Test
  public void writesTheCloudsPendingSettingsToAnOwnedBeaconInRange() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The fragment carries both settings and pending_settings with different major values, so the
    // final register check can tell the pending value apart from the current one.
    CloudStandIn cloud = Connections.cloudOwning(ID, KEY, "4.13.2", ", settings: {advertisers: {ibeacon: [{index: 1, major: 1000}]}}, "
        + "pending_settings: {advertisers: {ibeacon: [{index: 1, major: 4242}]}}");
    ManagedBeacon beacon = new ManagedBeacon(MAC, DeviceId.fromString(ID).toBytes(), DeviceId.fromString(KEY).toBytes())
        .versions("4.13.2", "4.1.0", "D3.4")
        .register(0x2006, new byte[]{(byte) 0xE8, 0x03});
    beacon.inRange();
    ServiceController<DeviceConnectionProviderService> service = Connections.bound(DeviceConnectionProviderService.class);

    // A retry count of zero fits the assertion below, which expects a single pass with no repeated
    // UPDATING entry.
    BulkUpdater updater = new BulkUpdaterBuilder(app).withRetryCount(0).build();
    final List<String> statuses = new ArrayList<>();
    // Every callback appends a string to one list, so status changes, the finish call and errors
    // all keep their arrival order.
    updater.start(new BulkUpdater.BulkUpdaterCallback() {
      @Override
      public void onDeviceStatusChange(ConfigurableDevice device, BulkUpdater.Status status, String message) {
        statuses.add(status.name());
      }

      @Override
      public void onFinished() {
        statuses.add("finished");
      }

      @Override
      public void onError(EstimoteException exception) {
        statuses.add("error " + exception.getMessage());
      }
    });
    // One idle before any device is found lets the work posted by start run first.
    idle();
    // The found device repeats the ID, MAC and firmware strings that the beacon and the cloud
    // hold.
    updater.onDevicesFound(Collections.singletonList(new ConfigurableDevice(DeviceType.LOCATION_BEACON,
        DeviceId.fromString(ID), MacAddress.fromString(MAC), "4.13.2", "4.1.0", false, false, false, -50, -4, null)));
    // Each round moves the looper clock 100 ms, so 500 rounds allow 50 s of looper time. The loop
    // stops only on SUCCEED or FAILED, not on onFinished or onError.
    for (int i = 0; i < 500 && !statuses.contains("SUCCEED") && !statuses.contains("FAILED"); i++) {
      idle();
    }
    updater.destroy();
    service.destroy();
    cloud.close();

    // The whole list is compared, so a "finished" entry or an error string recorded by this point
    // also fails the test.
    assertEquals("[PENDING_UPDATE, UPDATING, SUCCEED]", statuses.toString());
    assertArrayEquals(new byte[]{(byte) 0x92, 0x10}, beacon.register(0x2006));
  }

  /** Runs the main looper 100 ms on, giving the cloud stand-in's threads time to answer. */
  static void idle() throws InterruptedException {
    // idleFor advances the looper's own clock and runs what falls due without waiting in real
    // time, which is why the short real sleep comes first.
    Thread.sleep(2);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}

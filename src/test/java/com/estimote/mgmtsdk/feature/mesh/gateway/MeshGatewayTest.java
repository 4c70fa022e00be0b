/*
 * Builds a cloud holding mesh 7 with the device as a member, a ManagedBeacon that is in range and
 * advertising, and bound scanning and connection services. It then starts the gateway and waits
 * for proof of a read of the beacon's settings version register among the packets written to it.
 * Each waiting round advances the system clock and drains every looper, not only the main one. The
 * gateway handler, both services and the cloud are shut down before the final check.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.service.BeaconService;
import com.estimote.mgmtsdk.connection.api.Connections;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import local.stubs.cloud.CloudStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import standin.bluetooth.ManagedBeacon;

/**
 * The mesh gateway, started with the simple scanner, takes the cloud's meshes and their settings
 * versions, finds a member beacon nearby among the configurable devices, connects to it and reads
 * the mesh settings version the beacon holds (what the connection itself syncs is MeshManagerTest's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeshGatewayTest {

  static final String MAC = "D1:E2:F3:04:05:09";
  static final String ID = "00112233445566778899aabbccddeef1";
  static final String KEY = "0f0e0d0c0b0a09080706050403020101";

  @Test
  public void readsTheSettingsVersionOfACloudMeshMemberInRange() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    CloudStandIn cloud = Connections.cloudOwning(ID, KEY, "4.13.2", "");
    // The mesh message carries settingsVersion 5. Register 0x3084 on the beacon starts as four
    // zero bytes.
    cloud.put("mesh", "7", json("{mesh_identifier: 7, devices: ['" + ID + "'], "
        + "mesh_message: {data: [1, 2, 3, 4], settingsVersion: 5}}"));
    ManagedBeacon beacon = new ManagedBeacon(MAC, DeviceId.fromString(ID).toBytes(), DeviceId.fromString(KEY).toBytes())
        .versions("4.13.2", "4.1.0", "D3.4")
        .register(0x308a, new byte[]{64, 0})
        .register(0x3084, new byte[]{0, 0, 0, 0});
    beacon.inRange();
    // The beacon both accepts connections and advertises at -50, so the scanner has something to
    // report.
    beacon.advertise(-50);
    ServiceController<BeaconService> scanning = Connections.bound(BeaconService.class);
    ServiceController<DeviceConnectionProviderService> service = Connections.bound(DeviceConnectionProviderService.class);

    MeshGateway.MeshGatewayHandler handler = new MeshGateway(app).startWithSimpleScanner();
    // Each round sleeps 5 ms, moves the system clock 100 ms and idles every looper. The 600 rounds
    // therefore allow up to 60 s of device time, and the loop exits as soon as the read appears.
    for (int i = 0; i < 600 && !settingsVersionRead(beacon); i++) {
      Thread.sleep(5);
      ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        shadowOf(looper).idle();
      }
    }
    // The handler, both services and the cloud are shut down before the assertion.
    handler.stop();
    scanning.destroy();
    service.destroy();
    cloud.close();

    assertTrue(settingsVersionRead(beacon));
  }

  /** Whether a central asked the beacon for its mesh settings version (a read packet of register 0x3084). */
  static boolean settingsVersionRead(ManagedBeacon beacon) {
    // Every packet the beacon received on that characteristic is checked, in the order written.
    for (byte[] packet : beacon.written(UUID.fromString("6C371001-D2CC-11E4-9A1F-0002A5D5C51B"))) {
      // A packet counts when its first byte has the top two bits clear and bytes 1 and 2 hold the
      // register number low byte first: 0x84 then 0x30 for 0x3084.
      if (packet.length >= 3 && (packet[0] & 0xC0) == 0 && packet[1] == (byte) 0x84 && packet[2] == 0x30) {
        return true;
      }
    }
    return false;
  }

  /**
   * The parser accepts the unquoted keys and single-quoted strings used in the test texts.
   */
  static JsonObject json(String text) {
    return new JsonParser().parse(text).getAsJsonObject();
  }
}

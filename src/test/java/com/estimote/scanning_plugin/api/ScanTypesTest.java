/*
 * Checks that each scan type of the simple scanner picks its own packet out of thirteen
 * advertising devices and decodes the values it carries. The @Before method resets ScanningGraph,
 * builds the scanner and advertises one device per packet kind, with addresses ending 01 to 0D and
 * RSSI from -60 down to -72, so a packet's origin can be proven by address and RSSI alone. Tests
 * run scans through only(), which starts and at once stops a scan and demands exactly one packet,
 * then assert decoded values and origin. Tests that add or re-advertise a device do so before they
 * scan.
 */
package com.estimote.scanning_plugin.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.bluetooth.NearbyDevices.advertise;
import static standin.bluetooth.NearbyDevices.advertisement;
import static standin.bluetooth.NearbyDevices.manufacturerData;
import static standin.bluetooth.NearbyDevices.serviceData;
import static standin.bluetooth.NearbyDevices.serviceUuids;

import android.app.Application;
import com.estimote.internal_plugins_api.scanning.Beacon;
import com.estimote.internal_plugins_api.scanning.BluetoothScanner;
import com.estimote.internal_plugins_api.scanning.DeviceType;
import com.estimote.internal_plugins_api.scanning.EddystoneUid;
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity;
import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.internal_plugins_api.scanning.EstimoteMesh;
import com.estimote.internal_plugins_api.scanning.EstimoteMirror;
import com.estimote.internal_plugins_api.scanning.EstimoteNearable;
import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation;
import com.estimote.internal_plugins_api.scanning.EstimoteRescue;
import com.estimote.internal_plugins_api.scanning.EstimoteSecure;
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull;
import com.estimote.internal_plugins_api.scanning.EstimoteUwb;
import com.estimote.internal_plugins_api.scanning.Packet;
import com.estimote.internal_plugins_api.scanning.ScanHandler;
import com.estimote.scanning_plugin.dagger.ScanningGraph;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every kind of device advertises at once; each scan type must pick out its own packet and read
 * the values it carries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanTypesTest {
  /**
   * Service-data id used by devices 03, 04, 05, 06 and 08 to 0D.
   */
  private static final int ESTIMOTE = 0xFE9A;
  /**
   * Equal to the first eight bytes of CONNECTIVITY_ID; the telemetry test expects the full 16-byte
   * CONNECTIVITY_ID as the identifier.
   */
  private static final byte[] TELEMETRY_ID = bytes(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88);
  private static final byte[] CONNECTIVITY_ID =
      bytes(0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, 0x88, 0x99, 0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF, 0x00);
  /**
   * The secure test expects getPayload to return exactly these bytes;
   * EstimoteBluetoothScannerFactoryTest advertises the same bytes as a frame that must not trigger
   * a location scan.
   */
  private static final byte[] SECURE = bytes(0x1E, 0x05, 0x06, 0x07);

  private BluetoothScanner scanner;

  @Before
  public void everyKindOfDeviceAdvertises() throws Exception {
    ScanningGraph.reset();
    scanner = new EstimoteBluetoothScannerFactory(RuntimeEnvironment.getApplication()).getSimpleScanner();
    // Device 01: manufacturer data under 0x004C; the 16 bytes after the two-byte prefix become the
    // proximity UUID, 0x00 0x01 the major 1, 0x01 0x02 the minor 258 (1 × 256 + 2), and 0xC5 as a
    // signed byte the measured power -59.
    advertise("00:00:00:00:00:01", -60, advertisement(manufacturerData(0x004C, concat(bytes(0x02, 0x15),
        bytes(0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF, 0x01, 0x23, 0x45, 0x67, 0x89, 0xAB, 0xCD, 0xEF),
        bytes(0x00, 0x01, 0x01, 0x02, 0xC5)))));
    // Device 02: a service UUID and service data under 0xFEAA; the ten bytes 01 to 0A become
    // namespace 0102030405060708090A and the six bytes A1 to A6 instance A1A2A3A4A5A6.
    advertise("00:00:00:00:00:02", -61, advertisement(serviceUuids(0xFEAA),
        serviceData(0xFEAA, concat(bytes(0x00, 0xEE), range(0x01, 10), range(0xA1, 6), bytes(0x00, 0x00)))));
    // Device 03: 0xBA as a signed byte is -70, the measured power the location test expects; the
    // 16 bytes 01 to 10 become the device id.
    advertise("00:00:00:00:00:03", -62, advertisement(serviceData(ESTIMOTE,
        concat(bytes(0x21), range(0x01, 16), bytes(0xBA, 0x01)))));
    // Device 04: carries CONNECTIVITY_ID in service data and also manufacturer data under 0x015D,
    // the same id device 07 uses, yet the nearable scan must still find only one device.
    advertise("00:00:00:00:00:04", -63, advertisement(
        serviceData(ESTIMOTE, concat(bytes(0x20), CONNECTIVITY_ID, bytes(0x06, 0x00, 0x00))),
        manufacturerData(0x015D, bytes(0x00, 0x06))));
    // Device 05: DEADBEEF becomes the device id and 01020304 the report hash; 0x07 reads as mesh
    // id 7 and 0x2A as settings version 42.
    advertise("00:00:00:00:00:05", -64, advertisement(serviceData(ESTIMOTE, bytes(
        0x05, 0xDE, 0xAD, 0xBE, 0xEF, 0x01, 0x02, 0x03, 0x04, 0x07, 0, 0, 0, 0x2A, 0, 0, 0, 0x23, 0x01, 0x00))));
    // Device 06: bytes A0 to AF become the device id; 0xBF as a signed byte is -65, the measured
    // power the mirror test expects.
    advertise("00:00:00:00:00:06", -65, advertisement(serviceData(ESTIMOTE,
        concat(bytes(0x16), range(0xA0, 16), bytes(0xBF, 0x80)))));
    // Device 07: found by manufacturer data rather than service data; the eight bytes D0 to D7
    // become device id D0D1D2D3D4D5D6D7.
    advertise("00:00:00:00:00:07", -66, advertisement(manufacturerData(0x015D, concat(bytes(0x01),
        range(0xD0, 8), bytes(0x03, 0x81, 0x90, 0x01, 0x40, 0x40, 0x00, 0xC0, 0x45, 0x02, 0x16)))));
    // Device 08: the byte after TELEMETRY_ID is 0x00 here and 0x01 at device 09; the telemetry
    // test expects one packet, reported from 08's address and RSSI.
    advertise("00:00:00:00:00:08", -67, advertisement(serviceData(ESTIMOTE, concat(bytes(0x22), TELEMETRY_ID,
        bytes(0x00, 0x7F, 0x00, 0x81, 0x45, 0x0A, 0x91, 0x00, 0xA0, 0x86, 0x01)))));
    advertise("00:00:00:00:00:09", -68, advertisement(serviceData(ESTIMOTE, concat(bytes(0x22), TELEMETRY_ID,
        bytes(0x01, 0x40, 0x00, 0xC0, 0x35, 0x2C, 0x21, 0x64, 0xFC, 0x2E, 0x58)))));
    // Device 0A: ABCDEF becomes the device id; the test expects ranging in progress and a 1.5
    // distance estimate for 010203.
    advertise("00:00:00:00:00:0A", -69, advertisement(serviceData(ESTIMOTE, bytes(
        0x04, 0xAB, 0xCD, 0xEF, 0x01, 0x02, 0x03, 0x80, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x01))));
    // Device 0B: the secure scan hands this payload back as it is.
    advertise("00:00:00:00:00:0B", -70, advertisement(serviceData(ESTIMOTE, SECURE)));
    // Device 0C: 01020304 is read as the rescue frame's own id and 05060708 as the neighbour id.
    advertise("00:00:00:00:00:0C", -71, advertisement(serviceData(ESTIMOTE,
        bytes(0x07, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x01))));
    // Device 0D: the test only checks that the remote-location scan reports this address and RSSI.
    advertise("00:00:00:00:00:0D", -72, advertisement(serviceData(ESTIMOTE, bytes(0x08, 0x00))));
  }

  @Test
  public void iBeacon() {
    Beacon beacon = only(scanner.beaconScan());
    assertEquals(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"), beacon.getProximityUUID());
    assertEquals(1, beacon.getMajor());
    assertEquals(258, beacon.getMinor());
    assertEquals(-59, beacon.getMeasuredPower());
    assertPacket("00:00:00:00:00:01", -60, beacon);
  }

  @Test
  public void eddystoneUid() {
    EddystoneUid eddystone = only(scanner.eddystoneUidScan());
    assertEquals("0102030405060708090A", eddystone.getNamespace());
    assertEquals("A1A2A3A4A5A6", eddystone.getInstance());
    assertPacket("00:00:00:00:00:02", -61, eddystone);
  }

  @Test
  public void anEddystoneUrlFrameIsNoUid() {
    // Device 0E uses the same service UUID and 0xFEAA id but starts with 0x10 instead of 0x00; the
    // UID scan must still report only device 02.
    advertise("00:00:00:00:00:0E", -73, advertisement(serviceUuids(0xFEAA),
        serviceData(0xFEAA, concat(bytes(0x10, 0xEE, 0x03), "example-domain-x".getBytes()))));
    assertPacket("00:00:00:00:00:02", -61, only(scanner.eddystoneUidScan()));
  }

  @Test
  public void location() {
    EstimoteLocation location = only(scanner.estimoteLocationScan());
    assertEquals("0102030405060708090A0B0C0D0E0F10", location.getDeviceId());
    assertEquals(2, location.getProtocolVersion());
    assertEquals(-70, location.getMeasuredPower());
    assertEquals(37, location.getChannel());
    assertPacket("00:00:00:00:00:03", -62, location);
  }

  @Test
  public void connectivity() {
    EstimoteConnectivity connectivity = only(scanner.estimoteConnectivityScan());
    assertEquals("112233445566778899AABBCCDDEEFF00", connectivity.getDeviceId());
    assertEquals(DeviceType.LTE_BEACON, connectivity.getDeviceType());
    assertTrue(connectivity.isButtonPressed());
    assertTrue(connectivity.getNearToConnect());
    assertFalse(connectivity.getShakeToConnect());
    assertPacket("00:00:00:00:00:04", -63, connectivity);
  }

  @Test
  public void mesh() {
    EstimoteMesh mesh = only(scanner.estimoteMeshScan());
    assertEquals("DEADBEEF", mesh.getDeviceId());
    assertEquals("01020304", mesh.getMeshReportHash());
    assertEquals(7, mesh.getMeshId());
    assertEquals(42, mesh.getSettingsVersion());
    assertEquals("1.2.3", mesh.getAppVersion());
    assertPacket("00:00:00:00:00:05", -64, mesh);
  }

  @Test
  public void mirror() {
    EstimoteMirror mirror = only(scanner.estimoteMirrorScan());
    assertEquals("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF", mirror.getDeviceId());
    assertEquals(1, mirror.getProtocolVersion());
    assertEquals(-65, mirror.getMeasuredPower());
    assertTrue(mirror.getAccessControl());
    assertPacket("00:00:00:00:00:06", -65, mirror);
  }

  @Test
  public void nearable() {
    EstimoteNearable nearable = only(scanner.estimoteNearableScan());
    assertEquals("D0D1D2D3D4D5D6D7", nearable.getDeviceId());
    assertEquals("D3.4", nearable.getHardwareVersion());
    assertEquals("Main app 1.0.0", nearable.getSoftwareVersion());
    assertEquals(25.0, nearable.getTemperature(), 0.001);
    assertTrue(nearable.isMoving());
    assertEquals(1.0, nearable.getXAcceleration(), 0.001);
    assertEquals(-1.0, nearable.getZAcceleration(), 0.001);
    assertEquals(300, nearable.getCurrentMotionStateSeconds());
    assertEquals(0, nearable.getTxPower());
    assertEquals(37, nearable.getAdvertisingChannel());
    assertPacket("00:00:00:00:00:07", -66, nearable);
  }

  /**
   * Devices 08 and 09 both carry TELEMETRY_ID, yet only() demands a single telemetry packet, so
   * the two frames must come out as one.
   */
  @Test
  public void telemetryFramesJoinWithTheirConnectivityPacket() {
    EstimoteTelemetryFull telemetry = only(scanner.estimoteTelemetryFullScan());
    assertEquals("112233445566778899AABBCCDDEEFF00", telemetry.getIdentifier());
    assertEquals(2.0, telemetry.getAcceleration().getXAxis(), 0.001);
    assertEquals(-2.0, telemetry.getAcceleration().getZAxis(), 0.001);
    assertTrue(telemetry.getMotionState());
    assertEquals(10, telemetry.getCurrentMotionDuration().getValue());
    assertEquals(TimeUnit.MINUTES, telemetry.getPreviousMotionDuration().getTimeUnit());
    assertTrue(telemetry.getGpio().getPin0());
    assertFalse(telemetry.getGpio().getPin1());
    assertTrue(telemetry.getGpio().getPin3());
    assertEquals(100000.0, telemetry.getPressure(), 0.001);
    assertEquals(0.5, telemetry.getMagnetometer().getXAxis(), 0.001);
    assertEquals(28.8, telemetry.getAmbientLightInLux(), 0.001);
    assertEquals(300, telemetry.getUptime().getValue());
    assertEquals(TimeUnit.HOURS, telemetry.getUptime().getTimeUnit());
    assertEquals(25.0, telemetry.getTemperatureInCelsiusDegrees(), 0.001);
    assertEquals(3007, telemetry.getBatteryVoltageInMilliVolts());
    assertEquals(88, telemetry.getBatteryLevelPercentage());
    assertPacket("00:00:00:00:00:08", -67, telemetry);
  }

  @Test
  public void aTemperatureBelowZeroIsNegative() {
    // Re-advertises device 09 with 0x64 0xFC changed to 0xF0 0xFF; the single telemetry packet
    // must then show a negative temperature of -4.
    advertise("00:00:00:00:00:09", -68, advertisement(serviceData(ESTIMOTE, concat(bytes(0x22), TELEMETRY_ID,
        bytes(0x01, 0x40, 0x00, 0xC0, 0x35, 0x2C, 0x21, 0xF0, 0xFF, 0x2E, 0x58)))));
    assertEquals(-4.0, only(scanner.estimoteTelemetryFullScan()).getTemperatureInCelsiusDegrees(), 0.001);
  }

  @Test
  public void uwb() {
    EstimoteUwb uwb = only(scanner.estimoteUwbScan());
    assertEquals("ABCDEF", uwb.getDeviceId());
    assertTrue(uwb.getRangingInProgress());
    assertEquals(1.5f, uwb.getDistanceEstimates().get("010203"), 0.001f);
    assertPacket("00:00:00:00:00:0A", -69, uwb);
  }

  /**
   * Three scans run in turn on one scanner; each must find exactly one packet of its own type
   * among the same devices.
   */
  @Test
  public void secureRescueAndRemoteLocation() {
    EstimoteSecure secure = only(scanner.estimoteSecureScan());
    assertArrayEquals(SECURE, secure.getPayload());
    assertPacket("00:00:00:00:00:0B", -70, secure);
    EstimoteRescue rescue = only(scanner.estimoteRescueScan());
    assertEquals("01020304", rescue.getOwnId());
    assertEquals("05060708", rescue.getNeighbourDeviceId());
    assertTrue(rescue.getNeighbourUpToDateStatus());
    EstimoteRemoteLocation remoteLocation = only(scanner.estimoteRemoteLocationScan());
    assertPacket("00:00:00:00:00:0D", -72, remoteLocation);
  }

  /**
   * Packets are checked right after stop() with no looper idling, so a scan must deliver them
   * before stop() returns; the found list goes into the failure message to show any extra matches.
   */
  private static <P> P only(BluetoothScanner.ScannerScanLauncher<P> launcher) {
    List<P> found = new ArrayList<>();
    ScanHandler handler = launcher.withLowLatencyPowerMode()
        .withOnPacketFoundAction(packet -> {
          found.add(packet);
          return Unit.INSTANCE;
        })
        .start();
    handler.stop();
    assertEquals(found.toString(), 1, found.size());
    return found.get(0);
  }

  /**
   * The address and RSSI given to advertise are how each test proves which device a packet came
   * from.
   */
  private static void assertPacket(String macAddress, int rssi, Packet packet) {
    assertEquals(macAddress, packet.getMacAddress().getAddress());
    assertEquals(rssi, packet.getRssi());
  }

  /**
   * Narrows each int to a byte so tables can be written as 0xFF-style literals without casts;
   * values above 0x7F become negative bytes.
   */
  private static byte[] bytes(int... values) {
    byte[] bytes = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      bytes[i] = (byte) values[i];
    }
    return bytes;
  }

  /**
   * Bytes first, first + 1 and so on, count of them; range(0xA0, 16) gives A0 to AF.
   */
  private static byte[] range(int first, int count) {
    byte[] bytes = new byte[count];
    for (int i = 0; i < count; i++) {
      bytes[i] = (byte) (first + i);
    }
    return bytes;
  }

  /**
   * Joins the parts in order; ByteArrayOutputStream.write with an explicit range throws no
   * IOException, so nothing needs handling.
   */
  private static byte[] concat(byte[]... parts) {
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.write(part, 0, part.length);
    }
    return out.toByteArray();
  }
}

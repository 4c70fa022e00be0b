/*
 * Runs an older beacon that speaks the characteristic protocol through the same provider and
 * connection path as DeviceConnectionTest. Each test seeds the cloud with the device, its key and
 * a beacons record at firmware A3.2.0. It then puts a CharacteristicBeacon in range and connects
 * with a ConfigurableDevice built directly from the MAC, without a scan. The firmware test adds an
 * A3.2.1 record whose images are embedded as Intel HEX text and waits for updateDevice to finish;
 * the settings test reads back transmit power and battery voltage. Waits here use this file's
 * idle, which moves the main looper's clock 100 ms per call.
 */
package com.estimote.mgmtsdk.connection.api;

import static com.estimote.mgmtsdk.connection.api.DeviceConnectionTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;

import java.time.Duration;
import java.util.Locale;
import java.util.Random;

import local.stubs.cloud.CloudStandIn;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import standin.bluetooth.CharacteristicBeacon;

/**
 * An older beacon (characteristic protocol) connected through DeviceConnectionProvider is found
 * behind the cloud's firmware and updated over its OTA service: reboot and erase, then the HEX file
 * the cloud serves, record by record, in its bootloader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OlderBeaconFirmwareTest {

  /**
   * The MAC also gives the device id: colons dropped and lower-cased it becomes d1e2f3040507, the
   * key of the cloud records.
   */
  static final String MAC = "D1:E2:F3:04:05:07";
  static final String KEY = "8899aabbccddeeff0011223344556677";

  CloudStandIn cloud;
  ServiceController<DeviceConnectionProviderService> service;
  DeviceConnectionProvider provider;

  @After
  public void tearDown() {
    provider.destroy();
    service.destroy();
    cloud.close();
  }

  @Test
  public void findsANewerFirmwareAndFlashesItOverOta() throws Exception {
    String id = MAC.replace(":", "").toLowerCase(Locale.ROOT);
    // Cloud firmware A3.2.0 equals the beacon's, so only the A3.2.1 record below is newer.
    cloud = Connections.cloudOwning(id, KEY, "A3.2.0", "");
    // The beacons record under the same id, with hardware D3.4, which the firmware record below
    // also names.
    cloud.put("beacons", id, json("{mac: '" + id + "', settings: {hardware: 'D3.4', firmware: 'A3.2.0'}}"));
    byte[] image = new byte[100];
    new Random(7).nextBytes(image);
    // The image starts with the NUL-ended version text A3.2.1; the last assertion expects the
    // beacon to report that version after flashing.
    System.arraycopy("A3.2.1\0".getBytes("US-ASCII"), 0, image, 0, 7);
    // App and rescue images are both given as HEX text; the rescue image is 16 zero bytes.
    cloud.put("firmwares", "A3.2.1", json("{software: 'A3.2.1', hardware: 'D3.4', "
        + "url: '" + cloud.url() + "/v1/firmwares/A3.2.1/app.hex', rescue_url: '" + cloud.url()
        + "/v1/firmwares/A3.2.1/rescue.hex', app_hex: '" + hex(image) + "', rescue_hex: '" + hex(new byte[16]) + "'}"));
    CharacteristicBeacon beacon = beaconInRange((byte) 87);
    DeviceConnection connection = connect();

    assertEquals("A3.2.1", Connections.newerFirmware(connection, OlderBeaconFirmwareTest::idle).software);

    Connections.Update update = new Connections.Update();
    connection.updateDevice(update);
    // Up to 2000 idles, each moving the looper 100 ms, for the reboot, erase and record-by-record
    // write to finish.
    for (int i = 0; i < 2000 && update.outcome == null; i++) {
      idle();
    }

    assertEquals("success", update.outcome);
    // Only a last progress value above 0.9 is required, not exactly 1.0.
    assertTrue(update.progress.get(update.progress.size() - 1) > 0.9f);
    assertEquals("A3.2.1", beacon.applicationVersion());
  }

  @Test
  public void readsANegativeTransmitPowerAndABatteryAbove3Point8Volts() throws Exception {
    String id = MAC.replace(":", "").toLowerCase(Locale.ROOT);
    cloud = Connections.cloudOwning(id, KEY, "A3.2.0", "");
    cloud.put("beacons", id, json("{mac: '" + id + "', settings: {hardware: 'D3.4', firmware: 'A3.2.0'}}"));
    // The test expects battery byte 130 to read as 3.9 V.
    beaconInRange((byte) 130);
    DeviceConnection connection = connect();

    // The single byte -4 must come back as -4, so the power is read as signed.
    assertEquals(Integer.valueOf(-4), DeviceConnectionTest.read(connection.settings.beacon.transmitPower()));
    assertEquals(3.9f, DeviceConnectionTest.read(connection.settings.power.batteryVoltage()), 0.001f);
  }

  /** The user's older beacon (A3.2.0, transmit power -4 dBm), advertising near the phone. */
  private static CharacteristicBeacon beaconInRange(byte battery) {
    // The two version strings match the ConfigurableDevice built in connect; the interval bytes E0
    // 01 are 0x01E0 = 480 little-endian.
    CharacteristicBeacon beacon = new CharacteristicBeacon(MAC, DeviceConnectionTest.unhex(KEY), AuthMath.FIXED_KEY,
        "A3.2.0", "B2.1.0", "D3.4")
        .setting(CharacteristicBeacon.MAJOR, new byte[]{(byte) 0xE8, 0x03})
        .setting(CharacteristicBeacon.MINOR, new byte[]{(byte) 0xD0, 0x07})
        .setting(CharacteristicBeacon.POWER, new byte[]{-4})
        .setting(CharacteristicBeacon.ADVERTISING_INTERVAL, new byte[]{(byte) 0xE0, 0x01})
        .setting(CharacteristicBeacon.BATTERY, new byte[]{battery});
    beacon.inRange();
    return beacon;
  }

  private DeviceConnection connect() throws InterruptedException {
    // Binds the service and only then creates the provider, as DeviceConnectionTest's setUp does.
    service = Connections.bound(DeviceConnectionProviderService.class);
    provider = new DeviceConnectionProvider(RuntimeEnvironment.getApplication());
    MacAddress mac = MacAddress.fromString(MAC);
    // The device id is built from the MAC's own bytes, matching the hex id the cloud records were
    // stored under.
    return Connections.connect(provider, new ConfigurableDevice(DeviceType.PROXIMITY_BEACON,
        DeviceId.fromBytes(mac.toBytes()), mac, "A3.2.0", "B2.1.0", false, false, false, -50, -4, null),
        OlderBeaconFirmwareTest::idle);
  }

  /** Intel HEX: 16-byte data records, then the end record. */
  static String hex(byte[] image) {
    StringBuilder hex = new StringBuilder();
    // Records of 16 bytes at addresses 0, 16, 32 and so on; a 100-byte image gives six full
    // records and a last one of 4 bytes at 0x60.
    for (int at = 0; at < image.length; at += 16) {
      int length = Math.min(16, image.length - at);
      // The checksum covers length, both address bytes and the data; at + (at >> 8) equals those
      // two bytes modulo 256, and signed data bytes are harmless because only the low byte is
      // kept.
      int sum = length + (at >> 8) + at;
      hex.append(String.format(Locale.ROOT, ":%02X%04X00", length, at));
      for (int i = at; i < at + length; i++) {
        hex.append(String.format(Locale.ROOT, "%02X", image[i]));
        sum += image[i];
      }
      // Two's complement of the sum's low byte; the backslash and n written after it form a JSON
      // escape, so each record ends in a newline once json parses the text.
      hex.append(String.format(Locale.ROOT, "%02X\\n", -sum & 0xFF));
    }
    // End-of-file record: no data, type 01, checksum FF.
    return hex.append(":00000001FF\\n").toString();
  }

  /** Runs the main looper 100 ms on, giving the cloud stand-in's threads time to answer. */
  static void idle() throws InterruptedException {
    // The 2 ms sleep gives the cloud server's threads time to answer; idleFor then runs the main
    // looper with its clock moved 100 ms forward, so delayed steps come due.
    Thread.sleep(2);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }
}

/*
 * Drives the management API end to end against a ManagedBeacon whose registers the test sets.
 * Scanning finds the beacon and a connection is opened to it; tests then read and write settings,
 * check the cloud record for what the connection reports, and run a firmware update through DFU.
 * setUp seeds the cloud with the device, its key and firmware 4.13.2, builds the beacon with
 * matching versions and register values, and registers the service binding before the provider is
 * created. Each test calls discover and then connect; setting results are awaited through Result,
 * which calls idle until a callback fires. The helpers read, json and unhex are shared with
 * OlderBeaconFirmwareTest.
 */
package com.estimote.mgmtsdk.connection.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.estimote.coresdk.service.BeaconManager;
import com.estimote.coresdk.service.BeaconService;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.InvalidSettingValueException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;
import com.estimote.mgmtsdk.feature.settings.ReadableDeviceSetting;
import com.estimote.mgmtsdk.repackaged.dfu_v0_6_1.no.nordicsemi.android.dfu.DfuBaseService;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import local.stubs.cloud.CloudStandIn;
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
import standin.bluetooth.ManagedBeacon;

/**
 * The app's way to a beacon's settings: a DeviceConnectionProvider bound to the real
 * DeviceConnectionProviderService connects (cloud check, GATT, packet protocol, authentication
 * against the cloud stand-in's challenges, cloud sync) to a ManagedBeacon found by scanning.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceConnectionTest {

  static final String MAC = "D1:E2:F3:04:05:06";
  /**
   * Device id and key as hex text; unhex turns each 32-digit string into 16 bytes for the beacon,
   * while the cloud record keeps the hex text.
   */
  static final String ID = "0123456789abcdef0123456789abcdef";
  static final String KEY = "00112233445566778899aabbccddeeff";

  Application app;
  CloudStandIn cloud;
  ManagedBeacon beacon;
  ServiceController<DeviceConnectionProviderService> service;
  DeviceConnectionProvider provider;
  DeviceConnection connection;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // Cloud firmware 4.13.2 matches the beacon's own version below; no extra fields are passed, so
    // the record holds only what cloudOwning writes.
    cloud = Connections.cloudOwning(ID, KEY, "4.13.2", "");
    // Multi-byte register values are little-endian: E8 03 is 0x03E8 = 1000 and D0 07 is 0x07D0 =
    // 2000, the numbers the read test expects.
    beacon = new ManagedBeacon(MAC, unhex(ID), unhex(KEY)).versions("4.13.2", "4.1.0", "D3.4")
        .register(0x2006, new byte[]{(byte) 0xE8, 0x03})   // iBeacon major 1000
        .register(0x2007, new byte[]{(byte) 0xD0, 0x07})   // iBeacon minor 2000
        .register(0x2003, new byte[]{0x2C, 0x01})          // advertising interval 300 ms
        .register(0x2001, new byte[]{-4})                  // transmit power -4 dBm
        .register(0x0099, new byte[]{87});                 // battery 87 %
    beacon.inRange();
    beacon.advertise(-50);
    // The binding is registered before the provider exists and before Connections.connect asks it
    // to bind.
    service = Connections.bound(DeviceConnectionProviderService.class);
    provider = new DeviceConnectionProvider(app);
  }

  @After
  public void tearDown() {
    provider.destroy();
    service.destroy();
    cloud.close();
  }

  @Test
  public void connectsToTheBeaconFoundNearbyAndReadsItsSettings() throws Exception {
    connect(discover());

    // The firmware string 4.13.2 comes back parsed into its three numeric parts.
    assertEquals(new Version(4, 13, 2), read(connection.settings.deviceInfo.firmware()));
    assertEquals("D3.4", read(connection.settings.deviceInfo.hardware()));
    assertEquals(Integer.valueOf(1000), read(connection.settings.beacon.major()));
    assertEquals(Integer.valueOf(2000), read(connection.settings.beacon.minor()));
    assertEquals(Integer.valueOf(300), read(connection.settings.beacon.advertisingInterval()));
    assertEquals(Integer.valueOf(-4), read(connection.settings.beacon.transmitPower()));
    assertEquals(Integer.valueOf(87), read(connection.settings.power.batteryPercentage()));
  }

  @Test
  public void writesASettingAndRefusesAValueItsValidatorRejects() throws Exception {
    connect(discover());

    // A successful write reports the value written, and a fresh read then sees it on the device.
    assertEquals(Integer.valueOf(4242), write(connection.settings.beacon.major(), 4242).value);
    assertEquals(Integer.valueOf(4242), read(connection.settings.beacon.major()));
    // the write reaches the cloud after the device answers, on the HTTP client's own thread
    for (int i = 0; i < 500 && !cloud.get("devices", ID).toString().contains("4242"); i++) {
      idle();
    }
    // Compared through getAsString, so a JSON number or a string 4242 both pass.
    assertEquals("4242", cloudIBeacon().get("major").getAsString());
    // the proximity UUID's write answers the UUID written (its motion UUID, one bit apart, is written beside it)
    UUID uuid = UUID.fromString("b9407f30-f5f8-466e-aff9-25556b57fe00");
    assertEquals(uuid, write(connection.settings.beacon.proximityUUID(), uuid).value);
    assertEquals(uuid, read(connection.settings.beacon.proximityUUID()));

    // 20 ms fails the setting's validator: the callback gets InvalidSettingValueException, and
    // reading back 300 shows the register was left as it was.
    Result<Integer> refused = write(connection.settings.beacon.advertisingInterval(), 20);
    assertTrue(refused.error instanceof InvalidSettingValueException);
    assertEquals(Integer.valueOf(300), read(connection.settings.beacon.advertisingInterval()));
  }

  @Test
  public void writesAnNfcMessageOverBluetoothAndReadsItBack() throws Exception {
    connect(discover());
    EstimoteNdefMessage message = new EstimoteNdefMessage(
        EstimoteNdefRecord.createUriRecord("https://example.com/desk"),
        EstimoteNdefRecord.createApplicationRecord("com.example.desk"));

    // The same two records written come back, equal as EstimoteNdefMessage values.
    assertEquals(message, write(connection.settings.nfc.data(), message).value);
    assertEquals(message, read(connection.settings.nfc.data()));
  }

  @Test
  public void readsAnEmptyNfcRegisterAsNoMessage() throws Exception {
    // Set before connecting, the empty value replaces what the register held; read must then
    // succeed with null, since read turns any failure into an AssertionError.
    beacon.register(0x00c0, new byte[0]);
    connect(discover());

    assertNull(read(connection.settings.nfc.data()));
  }

  @Test
  public void reportsAnUptimeOfMoreThanADayToTheCloud() throws Exception {
    // Little-endian A0 86 01 00 is 0x000186A0 = 100000, past the 86400 seconds of one day.
    beacon.register(0x008f, new byte[]{(byte) 0xA0, (byte) 0x86, 0x01, 0x00});  // 100000 s
    connect(discover());

    for (int i = 0; i < 500 && !cloud.get("devices", ID).toString().contains("clock_offset"); i++) {
      idle();
    }
    // The uptime arrives unchanged as status_report.clock_offset = 100000.
    assertEquals(100000, cloud.get("devices", ID).getAsJsonObject("status_report").get("clock_offset").getAsInt());
  }

  @Test
  public void readsCloudSettingsOfARecordWithoutAShadowAsUnset() throws Exception {
    connect(discover());

    // The record carries no settings beyond cloudOwning's fields, so geo location reads as null
    // and development mode as false rather than failing.
    assertNull(read(connection.settings.deviceInfo.geoLocation()));
    assertEquals(Boolean.FALSE, read(connection.settings.deviceInfo.developmentMode()));
  }

  @Test
  public void findsANewerFirmwareAndUploadsItOverDfu() throws Exception {
    byte[] image = new byte[1000];
    // Seed 7 makes the image identical on every run, so its CRC and the bytes the beacon receives
    // are reproducible.
    new Random(7).nextBytes(image);
    File zip = new File(app.getCacheDir(), "app-4.14.0.zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      out.putNextEntry(new ZipEntry("application.hex"));
      out.write(image);
      out.putNextEntry(new ZipEntry("application.dat"));
      // init packet: device type, revision, application version 4.14.0, no soft devices, image CRC
      int crc = crc16(image);
      // Low byte first: a CRC of 0x1234 would be written as 0x34, 0x12.
      out.write(new byte[]{-1, -1, -1, -1, 0, 14, 4, 0, 0, 0, (byte) crc, (byte) (crc >> 8)});
    }
    // The cloud serves the zip from its own URL under /firmware/ and lists it for hardware D3.4,
    // with an application version newer than the device's 4.13.2.
    cloud.put("device_firmwares", "4.14.0", json("{version: '4.14.0', hardware: 'D3.4', "
        + "location: '" + cloud.url() + "/firmware/app-4.14.0.zip', "
        + "bootloader_version: '4.1.0', firmware_app_version: '4.14.0'}"));
    connect(discover());

    // The update check must find 4.14.0 rather than report the device up to date or fail.
    assertEquals("4.14.0", Connections.newerFirmware(connection, DeviceConnectionTest::idle).application);

    Connections.Update update = new Connections.Update();
    connection.updateDevice(update);
    Intent dfu = null;
    // Each pass idles, then drains every service start recorded so far and keeps the one whose
    // intent carries EXTRA_FILE_PATH; the loop also stops if the update ends before any DFU start.
    for (int i = 0; i < 500 && dfu == null && update.outcome == null; i++) {
      idle();
      for (Intent started; dfu == null && (started = shadowOf(app).getNextStartedService()) != null; ) {
        dfu = started.hasExtra(DfuBaseService.EXTRA_FILE_PATH) ? started : null;
      }
    }
    assertNotNull(dfu);
    // Robolectric only records started services, so the test builds DfuBaseService with that
    // intent and delivers the start command itself.
    Robolectric.buildService(DfuBaseService.class, dfu).create().startCommand(0, 1);
    for (int i = 0; i < 1000 && update.outcome == null; i++) {
      idle();
    }

    assertEquals("success", update.outcome);
    // Progress must end at 1.0, and the beacon's application version must now be the uploaded one.
    assertEquals(1.0f, update.progress.get(update.progress.size() - 1), 0.001f);
    assertEquals("4.14.0", beacon.applicationVersion());
  }

  // ============================================================================================

  public static int crc16(byte[] data) {
    // CRC-16 with polynomial 0x1021 and start value 0xFFFF, fed most significant bit first; empty
    // input returns 0xFFFF unchanged.
    int crc = 0xFFFF;
    for (byte b : data) {
      for (int i = 0; i < 8; i++) {
        // flip is the incoming data bit XOR the CRC's top bit; the shift then drops that top bit,
        // and the mask keeps the value to 16 bits.
        boolean flip = (((b >> (7 - i)) & 1) == 1) ^ (((crc >> 15) & 1) == 1);
        crc = (crc << 1) & 0xFFFF;
        if (flip) {
          crc ^= 0x1021;
        }
      }
    }
    return crc;
  }

  /** The app's scan for configurable devices (BeaconManager bound to a real BeaconService). */
  ConfigurableDevice discover() throws Exception {
    // A BeaconService of its own, bound only for this scan and destroyed before returning, so
    // scanning has stopped before the connection starts.
    ServiceController<BeaconService> scanning = Connections.bound(BeaconService.class);
    BeaconManager beaconManager = new BeaconManager(app);
    final List<ConfigurableDevice> found = new ArrayList<>();
    beaconManager.setConfigurableDevicesListener(new BeaconManager.ConfigurableDevicesListener() {
      @Override
      public void onConfigurableDevicesFound(List<ConfigurableDevice> devices) {
        found.addAll(devices);
      }
    });
    // Discovery starts only once the manager reports the service ready.
    beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
      @Override
      public void onServiceReady() {
        beaconManager.startConfigurableDevicesDiscovery();
      }
    });
    // BeaconService scans on its own looper; scan requests wait 1.5 s before the scanner starts.
    for (int i = 0; i < 50 && found.isEmpty(); i++) {
      ShadowSystemClock.advanceBy(100, TimeUnit.MILLISECONDS);
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        shadowOf(looper).idle();
      }
    }
    beaconManager.disconnect();
    scanning.destroy();
    // Fails if nothing was found within those 5 s; otherwise the first device found is the one
    // connected to.
    assertFalse(found.isEmpty());
    return found.get(0);
  }

  void connect(ConfigurableDevice device) throws Exception {
    connection = Connections.connect(provider, device, DeviceConnectionTest::idle);
    assertTrue(connection.isConnected());
  }

  JsonObject cloudIBeacon() {
    return cloud.get("devices", ID).getAsJsonObject("settings").getAsJsonObject("advertisers")
        .getAsJsonArray("ibeacon").get(0).getAsJsonObject();
  }

  /**
   * One setting callback's outcome; done separates a finished call whose value is null from one
   * still running.
   */
  static class Result<T> implements SettingCallback<T> {
    T value;
    DeviceConnectionException error;
    boolean done;

    @Override
    public void onSuccess(T value) {
      this.value = value;
      done = true;
    }

    @Override
    public void onFailure(DeviceConnectionException exception) {
      error = exception;
      done = true;
    }

    /**
     * Idles up to 500 times and fails if neither callback fired; returns itself so write can hand
     * the result back.
     */
    Result<T> await() throws InterruptedException {
      for (int i = 0; i < 500 && !done; i++) {
        idle();
      }
      assertTrue(done);
      return this;
    }
  }

  /**
   * Fails the test on any error, so callers get only successful values, null included.
   */
  static <T> T read(ReadableDeviceSetting<T> setting) throws InterruptedException {
    Result<T> result = new Result<>();
    setting.get(result);
    result.await();
    if (result.error != null) {
      throw new AssertionError(result.error);
    }
    return result.value;
  }

  /**
   * Unlike read, it keeps the error in the returned Result so a test can assert a refusal.
   */
  static <T> Result<T> write(com.estimote.mgmtsdk.feature.settings.DeviceSetting<T> setting, T value)
      throws InterruptedException {
    Result<T> result = new Result<>();
    setting.set(value, result);
    return result.await();
  }

  /** Runs what the main looper has, giving the cloud stand-in's threads time to answer. */
  static void idle() throws InterruptedException {
    // The sleep gives other threads, such as the HTTP client's, time to answer before the main
    // looper runs what is already queued; the clock is not moved.
    Thread.sleep(5);
    shadowOf(Looper.getMainLooper()).idle();
  }

  static JsonObject json(String text) {
    // Gson's JsonParser parses leniently, which lets tests write JSON with single quotes and
    // unquoted keys.
    return new JsonParser().parse(text).getAsJsonObject();
  }

  static byte[] unhex(String hex) {
    // Two hex digits per byte: "e803" gives {(byte) 0xE8, 0x03}, that is {-24, 3}; an odd trailing
    // digit is ignored.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}

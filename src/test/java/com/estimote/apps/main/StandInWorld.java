package com.estimote.apps.main;

import static org.robolectric.Shadows.shadowOf;
import static standin.bluetooth.NearbyDevices.advertise;
import static standin.bluetooth.NearbyDevices.advertisement;
import static standin.bluetooth.NearbyDevices.manufacturerData;
import static standin.bluetooth.NearbyDevices.serviceData;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.estimote.apps.main.domain.ScanMonitoringUseCase;
import com.estimote.apps.main.scanner.OnDevicesDiscoveredListener;
import com.estimote.apps.main.scanner.scanner.DeviceScanner;
import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.User;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import local.stubs.cloud.CloudStandIn;
import org.robolectric.RuntimeEnvironment;
import standin.bluetooth.CharacteristicBeacon;
import standin.bluetooth.LteBeacon;
import standin.bluetooth.ManagedBeacon;
import standin.bluetooth.Mirror;
import standin.bluetooth.Nearable;

/**
 * What the app meets when it starts, for the start command and the app's tests: the cloud
 * stand-in at the cloud.url setting with one user, who owns the beacon, the Mirror, the LTE
 * beacon and the older beacon; near the phone the beacon (also sending its location packet), a
 * nearable, the Mirror, the LTE beacon and the older beacon (both in range to connect); Bluetooth on, location allowed and the phone's
 * ANDROID_ID set.
 */
public class StandInWorld implements Closeable {
  public static final String EMAIL = "ann@example.com";
  public static final String PASSWORD = "secret";

  public static final String BEACON_MAC = "D4:7A:3F:00:00:01";
  public static final String BEACON_ID = "0123456789abcdef0123456789abcdef";
  public static final String BEACON_KEY = "000102030405060708090a0b0c0d0e0f";
  public static final String NEARABLE_MAC = "D4:7A:3F:00:00:02";
  public static final String NEARABLE_ID = "d0d1d2d3d4d5d6d7";
  public static final String MIRROR_MAC = "D4:7A:3F:00:00:03";
  public static final String MIRROR_ID = "a0a1a2a3a4a5a6a7a8a9aaabacadaeaf";
  public static final String MIRROR_KEY = "101112131415161718191a1b1c1d1e1f";
  public static final String LTE_MAC = "D4:7A:3F:00:00:04";
  public static final String LTE_ID = "11223344556677889900aabbccddeeff";
  public static final String OLDER_MAC = "D4:7A:3F:00:00:06";
  /** An older beacon's id is its MAC. */
  public static final String OLDER_ID = "d47a3f000006";
  public static final String OLDER_KEY = "202122232425262728292a2b2c2d2e2f";
  /** The address the beacon sends its location packet from. */
  public static final String BEACON_LOCATION_MAC = "D4:7A:3F:00:01:01";

  public final CloudStandIn cloud;
  public final ManagedBeacon beacon;
  public final Mirror mirror;
  public final Nearable nearable;
  /**
   * The LTE beacon's GATT server (RexIO, see LteBeacon) at LTE_MAC. Its firmware answers each
   * message of the cloud ({"message_id", "command", ...}, see the cloud stand-in's LteEndpoints)
   * with {"message_id", "status": "OK"}.
   */
  public final LteBeacon lte;
  /** The older beacon (characteristic protocol, firmware A3.2.0) at OLDER_MAC, advertising iBeacon. */
  public final CharacteristicBeacon older;

  public StandInWorld() throws IOException {
    Application app = RuntimeEnvironment.getApplication();
    // a new app process: the singletons of an earlier test hold that test's application
    CloudClients.reset();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

    cloud = CloudStandIn.atSetting(EMAIL, PASSWORD);
    // the user's devices as the cloud keeps them: the beacon after its first sync (its settings),
    // the Mirror, and the LTE beacon with its last heartbeat and the carriers it reported
    cloud.put("devices", BEACON_ID, json("{identifier: '" + BEACON_ID + "', mac: '" + BEACON_MAC + "', hardware_type: 'beacon', "
        + "color: 'blueberry', hardware_revision: 'D3.4', status_report: {firmware_version: '4.13.2', battery_percentage: 87, "
        + "estimated_battery_lifetime: 800}, shadow: {name: 'Lobby beacon', tags: ['lobby'], development_mode: true}, "
        + "settings: {general: {}, advertisers: {"
        + "ibeacon: [{index: 1, enabled: true, interval: 300, power: -4, uuid: 'b9407f30-f5f8-466e-aff9-25556b57fe6d', major: 1000, minor: 2000}], "
        + "estimote_location: [{index: 1, enabled: false, interval: 300, power: -4}], generic: [{index: 1, enabled: false}], "
        + "eddystone_uid: [{index: 1, enabled: false, interval: 300, power: -4}], eddystone_url: [{index: 1, enabled: false, interval: 300, power: -4}]}}}"));
    cloud.put("keys", BEACON_ID, json("{key: '" + BEACON_KEY + "'}"));
    cloud.put("devices", MIRROR_ID, json("{identifier: '" + MIRROR_ID + "', hardware_type: 'mirror', color: 'white', hardware_revision: 'M1.1', "
        + "status_report: {firmware_version: '1.3.0'}, shadow: {name: 'Hall Mirror', development_mode: false}, "
        + "settings: {general: {wifi: {enabled: true, ssid: 'office', password: 'office-pass'}}}}"));
    cloud.put("keys", MIRROR_ID, json("{key: '" + MIRROR_KEY + "'}"));
    cloud.put("devices", LTE_ID, json("{identifier: '" + LTE_ID + "', hardware_type: 'lte_beacon', color: 'mint', hardware_revision: 'L1.0', "
        + "shadow: {name: 'Truck 7', development_mode: false}, iot_app: {app_name: 'Asset tracker', app_release: 4, "
        + "current_app_name: 'Asset tracker', current_app_release: 3, uapp_status: 'INSTALLED'}, heartbeat: {"
        + "last_synced: '2024-05-01T10:00:00.000Z', firmware_version: '1.2.0', modem_firmware_version: 'M2.1', heartbeat_interval: 3600, "
        + "battery_percentage: 87.6, connected_to_power: true, network_carrier: 'Orange', sim_card_number: '8948000000000000001', "
        + "imei_number: '352656100000001', latitude: 50.06, longitude: 19.94}, carrier_report: {carriers: [{name: 'Orange', status: 2, "
        + "type: 'lte-m'}, {name: 'Plus', status: 1, type: 'lte-m'}, {name: 'Play', status: 1, type: 'nb-iot'}]}}"));

    beacon = new ManagedBeacon(BEACON_MAC, unhex(BEACON_ID), unhex(BEACON_KEY)).versions("4.13.2", "4.1.0", "D3.4");
    // the registers the details screens read for its firmware (numbers little-endian): iBeacon
    // (enabled, UUID, major 1000, minor 2000, 300 ms, -4 dBm), Eddystone UID namespace and
    // instance, URL (https://example.com), TLM and EID (off, 300 ms, -4 dBm), Estimote Telemetry,
    // the sensors (battery 3 V and 87%, 21.5 C, light 120, still, 1013.25 hPa), uptime 1 h,
    // no logged events, shake to connect off, the NFC records (a URI) and GPIO (inputs, all low)
    for (String register : new String[] {"2002:01", "2004:b9407f30f5f8466eaff925556b57fe6d", "2006:e803", "2007:d007",
        "2003:2c01", "2001:fc", "1004:00112233445566778899", "1005:010203040506", "1008:036578616d706c6507",
        "1009:00", "100a:2c01", "1012:fc", "100b:00", "100c:2c01", "1013:fc", "3011:fc", "3012:01", "3013:2c01",
        "0085:0300", "0099:57", "0086:8015", "0087:0000f042", "008b:00", "009c:80e6c547", "008f:100e", "0094:0000",
        "009a:00", "00c0:11010c55046578616d706c652e636f6d", "00c1:", "00b0:00", "00b1:00", "00b8:00", "00b9:00"}) {
      beacon.register(Integer.parseInt(register.substring(0, 4), 16), unhex(register.substring(5)));
    }
    beacon.inRange();
    beacon.advertise(-55);
    // a nearable's packet: id, hardware and firmware, temperature, motion
    advertise(NEARABLE_MAC, -65, advertisement(manufacturerData(0x015D, concat(new byte[] {0x01}, unhex(NEARABLE_ID),
        bytes(0x03, 0x81, 0x90, 0x01, 0x40, 0x40, 0x00, 0xC0, 0x45, 0x02, 0x16)))));
    // its GATT server (firmware 1.3.0, which keeps the fixed key of the app's AuthMath) and the user's record of it
    nearable = new Nearable(NEARABLE_MAC, unhex(NEARABLE_ID), AuthMath.FIXED_KEY, "1.3.0", "SA1.1")
        .register(Nearable.PROXIMITY_UUID, unhex("d0d3fa86ca7645ec9bd96af4e1f4c6c5"))   // what it keeps beside the record:
        .register(Nearable.MAJOR, new byte[] {(byte) 0xE1, 0x10})                       // major 4321
        .register(Nearable.MINOR, new byte[] {0x3D, 0x22});                             // minor 8765
    nearable.inRange();
    cloud.put("stickers", NEARABLE_ID, json("{identifier: '" + NEARABLE_ID + "', name: 'Bag', color: 'mint', type: 'bag', "
        + "settings: {broadcasting_scheme: 'nearable', interval: 1000, power: -4, hardware: 'SA1.1', firmware: '1.3.0'}}"));
    mirror = new Mirror(MIRROR_MAC, MIRROR_ID, MIRROR_KEY, false);
    mirror.advertise(-60);
    // an LTE beacon's connectivity packet (protocol 2, family 6)
    advertise(LTE_MAC, -70, advertisement(serviceData(0xFE9A, concat(new byte[] {0x20}, unhex(LTE_ID), bytes(0x06, 0x00, 0x00))),
        manufacturerData(0x015D, bytes(0x00, 0x06))));
    lte = new LteBeacon(LTE_MAC, 512, payload -> {
      JsonObject answer = new JsonObject();
      answer.add("message_id", new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject().get("message_id"));
      answer.addProperty("status", "OK");
      return answer.toString().getBytes(StandardCharsets.UTF_8);
    });
    lte.inRange();
    // the older beacon: its record (iBeacon on), its row among the beacons and its GATT server
    // (UUID, major 1100, minor 2200, -4 dBm, 480 units of 0.625 ms, battery 2.97 V, 22.5 C, moving)
    cloud.put("devices", OLDER_ID, json("{identifier: '" + OLDER_ID + "', mac: '" + OLDER_ID + "', hardware_type: 'beacon', "
        + "color: 'mint', hardware_revision: 'D3.4', status_report: {firmware_version: 'A3.2.0'}, shadow: {name: 'Old beacon', development_mode: false}, "
        + "settings: {general: {}, advertisers: {ibeacon: [{index: 1, enabled: true}], eddystone_uid: [{index: 1, enabled: false}], "
        + "eddystone_url: [{index: 1, enabled: false}]}}}"));
    cloud.put("beacons", OLDER_ID, json("{mac: '" + OLDER_ID + "', settings: {hardware: 'D3.4', firmware: 'A3.2.0'}}"));
    cloud.put("keys", OLDER_ID, json("{key: '" + OLDER_KEY + "'}"));
    older = new CharacteristicBeacon(OLDER_MAC, unhex(OLDER_KEY), AuthMath.FIXED_KEY, "A3.2.0", "B2.1.0", "D3.4")
        .setting(CharacteristicBeacon.PROXIMITY_UUID, unhex("b9407f30f5f8466eaff925556b57fe6d"))
        .setting(CharacteristicBeacon.MAJOR, bytes(0x4C, 0x04)).setting(CharacteristicBeacon.MINOR, bytes(0x98, 0x08))
        .setting(CharacteristicBeacon.POWER, bytes(-4)).setting(CharacteristicBeacon.ADVERTISING_INTERVAL, bytes(0xE0, 0x01))
        .setting(CharacteristicBeacon.BATTERY, bytes(99)).moving(true).temperature(22.5f);
    older.inRange();
    older.advertise(-58);
    // the beacon's location packet, which the proximity demo looks for, and the demo's app
    // credentials (as its code gives them), for which the cloud answers the zones' attachments
    beacon.advertiseLocation(BEACON_LOCATION_MAC, -55);
    ScanMonitoringUseCase proximityDemo = new ScanMonitoringUseCase(new Notification(), app);
    cloud.allowApp(proximityDemo.getPROXIMITY_DEMO_APP_ID(), proximityDemo.getPROXIMITY_DEMO_APP_TOKEN());
  }

  /** Ann logs in, as the login screen does it (the app keeps her session). */
  public void logIn() throws InterruptedException {
    final User[] user = new User[1];
    InternalEstimoteCloud.getInstance().login(EMAIL, PASSWORD, new CloudCallback<User>() {
      @Override public void success(User loggedIn) {
        user[0] = loggedIn;
      }

      @Override public void failure(EstimoteCloudException e) {
        throw new AssertionError(e);
      }
    });
    for (int i = 0; i < 500 && user[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    if (user[0] == null) {
      throw new AssertionError("No answer to the login");
    }
  }

  /** The device as the scanner's DeviceScanner found it (ScannerActivity hands over what it found to its details screen). */
  public static ConfigurableDevice scanned(final String id) throws InterruptedException {
    DeviceScanner scanner = new DeviceScanner(RuntimeEnvironment.getApplication());
    final AtomicReference<ConfigurableDevice> found = new AtomicReference<>();
    scanner.setOnDeviceDiscoveredListener(new OnDevicesDiscoveredListener<ConfigurableDevice>() {
      @Override public void onDevicesDiscovered(List<ConfigurableDevice> devices) {
        for (ConfigurableDevice device : devices) {
          if (device.deviceId.toHexString().equals(id)) {
            found.set(device);
          }
        }
      }

      @Override public void onDiscoveryError(Throwable error) {
        throw new AssertionError(error);
      }
    });
    scanner.onScanStart();
    for (int i = 0; i < 3000 && found.get() == null; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    scanner.onScanStop();
    if (found.get() == null) {
      throw new AssertionError("not found by scanning: " + id);
    }
    return found.get();
  }

  @Override public void close() {
    cloud.close();
    CloudClients.reset();
  }

  public static JsonObject json(String text) {
    return new JsonParser().parse(text).getAsJsonObject();
  }

  public static byte[] unhex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  public static String hex(byte[] bytes) {
    StringBuilder hex = new StringBuilder();
    for (byte b : bytes) {
      hex.append(String.format("%02x", b & 0xFF));
    }
    return hex.toString();
  }

  private static byte[] bytes(int... values) {
    byte[] bytes = new byte[values.length];
    for (int i = 0; i < values.length; i++) {
      bytes[i] = (byte) values[i];
    }
    return bytes;
  }

  private static byte[] concat(byte[]... parts) {
    int length = 0;
    for (byte[] part : parts) {
      length += part.length;
    }
    byte[] all = new byte[length];
    int at = 0;
    for (byte[] part : parts) {
      System.arraycopy(part, 0, all, at, part.length);
      at += part.length;
    }
    return all;
  }

  /** The LTE beacon advertises its connectivity packet with its button pressed or not (bit 2 of manufacturer data byte 1). */
  public void lteButton(boolean pressed) {
    advertise(LTE_MAC, -70, advertisement(serviceData(0xFE9A, concat(new byte[] {0x20}, unhex(LTE_ID), bytes(0x06, 0x00, 0x00))),
        manufacturerData(0x015D, bytes(0x00, pressed ? 0x04 : 0x00))));
  }
}

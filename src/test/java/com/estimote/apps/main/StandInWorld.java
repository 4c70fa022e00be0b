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
import android.provider.Settings;

import com.estimote.apps.main.domain.ScanMonitoringUseCase;
import com.estimote.coresdk.common.internal.utils.AuthMath;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import local.stubs.cloud.CloudStandIn;
import org.robolectric.RuntimeEnvironment;
import standin.bluetooth.LteBeacon;
import standin.bluetooth.ManagedBeacon;
import standin.bluetooth.Mirror;
import standin.bluetooth.Nearable;

/**
 * What the app meets when it starts, for the start command and the app's tests: the cloud
 * stand-in at the cloud.url setting with one user, who owns the beacon and the Mirror; near the
 * phone a beacon (also sending its location packet), a nearable, a Mirror and an LTE beacon;
 * Bluetooth on, location allowed and the phone's ANDROID_ID set.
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
  /** The address the beacon sends its location packet from. */
  public static final String BEACON_LOCATION_MAC = "D4:7A:3F:00:01:01";

  public final CloudStandIn cloud;
  public final ManagedBeacon beacon;
  public final Mirror mirror;
  public final Nearable nearable;

  public StandInWorld() throws IOException {
    Application app = RuntimeEnvironment.getApplication();
    CloudClients.reset();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

    cloud = CloudStandIn.atSetting(EMAIL, PASSWORD);
    cloud.put("devices", BEACON_ID, json("{identifier: '" + BEACON_ID + "', color: 'blueberry', "
        + "hardware_revision: 'D3.4', status_report: {firmware_version: '4.13.2'}, shadow: {development_mode: false}}"));
    cloud.put("keys", BEACON_ID, json("{key: '" + BEACON_KEY + "'}"));
    cloud.put("devices", MIRROR_ID, json("{identifier: '" + MIRROR_ID + "', color: 'white', hardware_revision: 'M1.1', "
        + "status_report: {firmware_version: '1.3.0'}, shadow: {development_mode: false}, "
        + "settings: {general: {wifi: {enabled: true, ssid: 'office', password: 'office-pass'}}}}"));
    cloud.put("keys", MIRROR_ID, json("{key: '" + MIRROR_KEY + "'}"));
    // what else the cloud keeps of the user's devices: kinds, names and access modes, the beacon's MAC
    cloud.get("devices", BEACON_ID).addProperty("hardware_type", "beacon");
    cloud.get("devices", BEACON_ID).add("shadow", json("{name: 'Lobby beacon', development_mode: true}"));
    cloud.get("devices", BEACON_ID).addProperty("mac", BEACON_MAC);
    cloud.get("devices", MIRROR_ID).addProperty("hardware_type", "mirror");
    cloud.get("devices", MIRROR_ID).add("shadow", json("{name: 'Hall Mirror', development_mode: false}"));

    beacon = new ManagedBeacon(BEACON_MAC, unhex(BEACON_ID), unhex(BEACON_KEY)).versions("4.13.2", "4.1.0", "D3.4");
    beacon.inRange();
    beacon.advertise(-55);
    // a nearable's packet: id, hardware and firmware, temperature, motion
    advertise(NEARABLE_MAC, -65, advertisement(manufacturerData(0x015D, concat(new byte[] {0x01}, unhex(NEARABLE_ID),
        bytes(0x03, 0x81, 0x90, 0x01, 0x40, 0x40, 0x00, 0xC0, 0x45, 0x02, 0x16)))));
    // its GATT server (firmware 1.3.0, which keeps the fixed key of the app's AuthMath) and the user's record of it
    nearable = new Nearable(NEARABLE_MAC, unhex(NEARABLE_ID), AuthMath.FIXED_KEY, "1.3.0", "SA1.1");
    nearable.inRange();
    cloud.put("stickers", NEARABLE_ID, json("{identifier: '" + NEARABLE_ID + "', name: 'Bag', color: 'mint', type: 'bag', "
        + "settings: {broadcasting_scheme: 'nearable', interval: 1000, power: -4, hardware: 'SA1.1', firmware: '1.3.0'}}"));
    mirror = new Mirror(MIRROR_MAC, MIRROR_ID, MIRROR_KEY, false);
    mirror.advertise(-60);
    // an LTE beacon's connectivity packet (protocol 2, family 6)
    advertise(LTE_MAC, -70, advertisement(serviceData(0xFE9A, concat(new byte[] {0x20}, unhex(LTE_ID), bytes(0x06, 0x00, 0x00))),
        manufacturerData(0x015D, bytes(0x00, 0x06))));
    // the beacon's location packet, which the proximity demo looks for, and the demo's app
    // credentials (as its code gives them), for which the cloud answers the zones' attachments
    beacon.advertiseLocation(BEACON_LOCATION_MAC, -55);
    ScanMonitoringUseCase proximityDemo = new ScanMonitoringUseCase(new Notification(), app);
    cloud.allowApp(proximityDemo.getPROXIMITY_DEMO_APP_ID(), proximityDemo.getPROXIMITY_DEMO_APP_TOKEN());
  }

  @Override public void close() {
    cloud.close();
    CloudClients.reset();
  }

  public static JsonObject json(String text) {
    return new JsonParser().parse(text).getAsJsonObject();
  }

  static byte[] unhex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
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

  /**
   * Puts the LTE beacon's GATT server (RexIO, see LteBeacon) in range at LTE_MAC. Its firmware
   * answers each message of the cloud ({"message_id", "command", ...}, see the cloud stand-in's
   * LteEndpoints) with {"message_id", "status": "OK"}.
   */
  public LteBeacon lteBeaconInRange() {
    LteBeacon lte = new LteBeacon(LTE_MAC, 512, payload -> {
      JsonObject answer = new JsonObject();
      answer.add("message_id", new JsonParser().parse(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject().get("message_id"));
      answer.addProperty("status", "OK");
      return answer.toString().getBytes(StandardCharsets.UTF_8);
    });
    lte.inRange();
    return lte;
  }

  /** The LTE beacon advertises its connectivity packet with its button pressed or not (bit 2 of manufacturer data byte 1). */
  public void lteButton(boolean pressed) {
    advertise(LTE_MAC, -70, advertisement(serviceData(0xFE9A, concat(new byte[] {0x20}, unhex(LTE_ID), bytes(0x06, 0x00, 0x00))),
        manufacturerData(0x015D, bytes(0x00, pressed ? 0x04 : 0x00))));
  }
}

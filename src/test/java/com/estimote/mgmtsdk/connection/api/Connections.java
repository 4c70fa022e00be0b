package com.estimote.mgmtsdk.connection.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.config.EstimoteSDK;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import local.stubs.cloud.CloudStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the management tests share: the phone and the cloud that owns the device, services bound
 * as the system binds them, and a device connection opened the way the app opens it, with its
 * firmware check and update.
 */
public final class Connections {

  public interface Idle {
    void run() throws InterruptedException;
  }

  public static DeviceConnection connect(DeviceConnectionProvider provider, ConfigurableDevice device, Idle idle)
      throws InterruptedException {
    final List<String> events = new ArrayList<>();
    provider.connectToService(() -> events.add("service"));
    idle.run();
    DeviceConnection connection = provider.getConnection(device);
    connection.connect(new DeviceConnectionCallback() {
      @Override
      public void onConnected() {
        events.add("connected");
      }

      @Override
      public void onDisconnected() {
        events.add("disconnected");
      }

      @Override
      public void onConnectionFailed(DeviceConnectionException exception) {
        events.add("failed: " + exception.getMessage());
      }
    });
    for (int i = 0; i < 500 && events.size() < 2; i++) {
      idle.run();
    }
    assertEquals(asList("service", "connected"), events);
    return connection;
  }

  /**
   * The phone (Bluetooth on, its ANDROID_ID set) and the cloud stand-in at the cloud.url setting,
   * whose owner holds the device (hardware D3.4, the firmware and further fields given) and its
   * key; the SDK started for an app that the stand-in allows.
   */
  public static CloudStandIn cloudOwning(String id, String key, String firmware, String moreFields) throws IOException {
    Application app = RuntimeEnvironment.getApplication();
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
    CloudStandIn cloud = CloudStandIn.atSetting("owner@example.com", "secret").allowApp("app-id", "app-token");
    EstimoteSDK.initialize(app, "app-id", "app-token");
    cloud.put("devices", id, new JsonParser().parse("{identifier: '" + id + "', hardware_revision: 'D3.4', "
        + "status_report: {firmware_version: '" + firmware + "'}" + moreFields + "}").getAsJsonObject());
    cloud.put("keys", id, new JsonParser().parse("{key: '" + key + "'}").getAsJsonObject());
    return cloud;
  }

  /** Creates the service and binds its intent to it, as the system does. */
  public static <T extends Service> ServiceController<T> bound(Class<T> type) {
    Application app = RuntimeEnvironment.getApplication();
    ServiceController<T> service = Robolectric.buildService(type).create();
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
        new ComponentName(app, type), service.get().onBind(new Intent()));
    return service;
  }

  /** The firmware that the connection's check finds newer than the device's; fails on any other answer. */
  public static DeviceFirmware newerFirmware(DeviceConnection connection, Idle idle) throws InterruptedException {
    final List<Object> answers = new ArrayList<>();
    connection.checkForFirmwareUpdate(new DeviceConnection.CheckFirmwareCallback() {
      @Override
      public void onDeviceUpToDate(DeviceFirmware firmware) {
        answers.add("up to date");
      }

      @Override
      public void onDeviceNeedsUpdate(DeviceFirmware firmware) {
        answers.add(firmware);
      }

      @Override
      public void onError(DeviceConnectionException exception) {
        answers.add("error " + exception.getMessage());
      }
    });
    for (int i = 0; i < 500 && answers.isEmpty(); i++) {
      idle.run();
    }
    assertTrue(answers.toString(), !answers.isEmpty() && answers.get(0) instanceof DeviceFirmware);
    return (DeviceFirmware) answers.get(0);
  }

  /** What a firmware update reports: its progress, then "success" or "failure ...". */
  public static class Update implements DeviceConnection.FirmwareUpdateCallback {
    public final List<Float> progress = new ArrayList<>();
    public String outcome;

    @Override
    public void onSuccess() {
      outcome = "success";
    }

    @Override
    public void onProgress(float value, String message) {
      progress.add(value);
    }

    @Override
    public void onFailure(DeviceConnectionException exception) {
      outcome = "failure " + exception.getMessage();
    }
  }

  private Connections() {
  }
}

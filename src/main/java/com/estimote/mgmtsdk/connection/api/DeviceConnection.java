/*
 * Gives one configurable device a command surface backed by the builder's connection holder:
 * connect, property reads and writes, RSSI, firmware check and update, settings sync, and a
 * settings editor. Most commands first ask the holder whether a connection is attached and
 * silently do nothing when none is. readProperty, writeProperty and getDevice skip that check and
 * call the holder directly. Asynchronous commands return a CallbackHandlerImpl whose wrapper sits
 * between the caller's callback and the connection, so the caller can later drop the results.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.management_sdk_mocks.ManagementSDKDeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.feature.settings.CallbackHandler;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SettingsEditor;
import com.estimote.mgmtsdk.feature.settings.api.Settings;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;

/**
 * Supplier of settings information and commands for current beacon connection.
 */
public class DeviceConnection {

  private DeviceSettingBuilder builder;

  public DeviceConnection(DeviceSettingBuilder builder) {
    // Settings receives the same builder, so it works through the same connection holder as this
    // object's methods.
    this.builder = builder;
    this.settings = new Settings(builder);
  }

  public final Settings settings;

  /**
   * Connect to Estimote device
   */
  public void connect(DeviceConnectionCallback connectionCallback) {
    // When nothing is attached, connect returns without calling connectionCallback at all, so the
    // caller gets no event.
    if (builder.connection.isAttached()) {
      ManagementSDKDeviceConnectionCallback conn = new ManagementSDKDeviceConnectionCallback(this, connectionCallback);
      // If the device is already connected, the adapter is registered and told onConnected right
      // away, because no new connection event will arrive. Otherwise the adapter is registered
      // before connect is started, so it is in place for the resulting events.
      if (builder.connection.get().isConnected()) {
        builder.connection.setDeviceConnectionCallback(conn).onConnected();
      } else {
        builder.connection.setDeviceConnectionCallback(conn);
        builder.connection.get().connect();
      }
    }
  }

  public void readProperty(PropertyId beaconProperty, Protocol.ReadCallback readCallback) {
    builder.connection.get().readProperty(beaconProperty, readCallback);
  }

  public void writeProperty(PropertyId beaconProperty, byte[] bytes, Protocol.WriteCallback writeCallback) {
    builder.connection.get().writeProperty(beaconProperty, bytes, writeCallback);
  }

  public ConfigurableDevice getDevice() {
    return builder.connection.get().getDevice();
  }

  /**
   * @return current connection state
   */
  public boolean isConnected() {
    // A detached holder counts as not connected instead of failing.
    if (builder.connection.isAttached()) {
      return builder.connection.get().isConnected();
    } else {
      return false;
    }
  }

  /**
   * Reconnects to Estimote device
   */
  public void reconnect() {
    if (builder.connection.isAttached()) {
      builder.connection.get().connect();
    }
  }

  /**
   * Perform cleanup
   */
  public void destroy() {
    if (builder.connection.isAttached()) {
      // After detaching, every attachment-guarded method here becomes a no-op.
      builder.connection.detach();
    }
  }

  /**
   * Closes the bluetooth connection
   */
  public void close() {
    if (builder.connection.isAttached()) {
      builder.connection.get().close();
    }
  }

  /**
   * Reads device read signal strength indication
   *
   * @param callback callback client
   * @return handler holding read rssi operation
   */
  public CallbackHandler readRssi(SettingCallback<Integer> callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      // The caller's callback is wrapped twice: first by the handler, so it can be dropped, then
      // by the connection holder.
      builder.connection.get()
          .readRssi(builder.connection.wrap(handler.wrap(callback)));
    }
    // Returned even when nothing is attached; in that case no callback ever fires and drop has
    // nothing to silence.
    return handler;
  }


  /**
   * Updates device firmware
   *
   * @param callback object informed about update status
   * @return handler holding firmware update operation
   */
  public CallbackHandler updateDevice(FirmwareUpdateCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      builder.connection.get()
          .updateDevice(handler.wrap(callback));
    }
    return handler;
  }

  /**
   * Checks if device has firmware update
   *
   * @param callback check status callback
   */
  public CallbackHandler checkForFirmwareUpdate(CheckFirmwareCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();

    if (builder.connection.isAttached()) {
      builder.connection.get()
          .checkForFirmwareUpdate(handler.wrap(callback));
    }
    return handler;
  }

  /**
   * Same pattern as the firmware methods: one new handler per call, so dropping it silences only
   * this sync.
   */
  public CallbackHandler syncSettings(SyncSettingsCallback callback) {
    CallbackHandlerImpl handler = new CallbackHandlerImpl();
    if (builder.connection.isAttached()) {
      builder.connection.get().syncSettings(handler.wrap(callback));
    }
    return handler;
  }

  public SettingsEditor edit() {
    return builder.getEditor();
  }

  public interface CheckFirmwareCallback {
    void onDeviceUpToDate(DeviceFirmware firmware);

    void onDeviceNeedsUpdate(DeviceFirmware firmware);

    void onError(DeviceConnectionException exception);
  }

  public interface FirmwareUpdateCallback {
    void onSuccess();

    void onProgress(float progress, String message);

    void onFailure(DeviceConnectionException exception);
  }

  public interface SyncSettingsCallback {
    void onSuccess();

    void onError(DeviceConnectionException exception);
  }
}

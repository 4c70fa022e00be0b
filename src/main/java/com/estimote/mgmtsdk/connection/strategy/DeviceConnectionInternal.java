/*
 * Tracks one device's connection state, DISCONNECTED to CONNECTING to CONNECTED and back, driven
 * by connect and close from the DeviceConnection side and by the strategy's callbacks from the
 * Bluetooth side. onBluetoothConnected stores the BlueRock link and protocol bundle that every
 * later read, write and listener uses, and onDisconnected clears them, drops setting listeners and
 * fails all queued work. Setting calls look up a descriptor, convert the value and go through the
 * single operation queue, and firmware checks and cloud sync are built on those same reads and
 * writes. A link count closes the link when no DeviceConnection uses it any more.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.os.Handler;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.InvalidSettingValueException;
import com.estimote.mgmtsdk.common.exceptions.NotConnectedException;
import com.estimote.mgmtsdk.common.exceptions.TimeoutOperationException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;
import com.estimote.mgmtsdk.connection.protocol.DefaultRetryPolicy;
import com.estimote.mgmtsdk.connection.protocol.Operation;
import com.estimote.mgmtsdk.connection.protocol.Protocol;
import com.estimote.mgmtsdk.connection.protocol.ProtocolSelector;
import com.estimote.mgmtsdk.connection.protocol.RetryPolicy;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;
import com.estimote.mgmtsdk.connection.strategy.sync.CloudSyncEngine;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyId;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * One device's connection, shared by every DeviceConnection handed out for it. The strategy
 * connects and reports here; once Bluetooth is up, property reads and writes go to the detected
 * protocol one at a time (each retried by its RetryPolicy and failed after its timeout), and
 * settings are mapped to properties through the descriptors of the device's firmware version.
 */
public class DeviceConnectionInternal implements ConnectionStrategy.ConnectionCallback {

  private enum State { DISCONNECTED, CONNECTING, CONNECTED }

  private final ConfigurableDevice device;
  private final List<DeviceConnectionCallback> callbacks = new ArrayList<>();
  private final Queue<PropertyOperation> operations = new LinkedList<>();
  private final Map<SettingId, List<SettingCallback>> settingListeners = new HashMap<>();
  /**
   * Built without a Looper argument, so timeouts and retries run on the thread that created this
   * object, which must have a Looper.
   */
  private final Handler handler = new Handler();

  private ConnectionStrategy connectionStrategy;
  private BlueRock blueRock;
  private ProtocolSelector.ProtocolBundle bundle;
  private Map<SettingId, PropertyDescriptor> propertyDescriptors;
  private PropertyOperation currentOperation;
  private State state = State.DISCONNECTED;
  /**
   * Number of DeviceConnection objects using this link; linkAdded and linkRemoved keep it.
   */
  private int links;

  public DeviceConnectionInternal(ConfigurableDevice device) {
    this.device = device;
  }

  /**
   * Must be called before connect, which calls the strategy without a null check.
   */
  public void setConnectionStrategy(ConnectionStrategy connectionStrategy) {
    this.connectionStrategy = connectionStrategy;
    connectionStrategy.registerCallback(this);
  }

  public ConfigurableDevice getDevice() {
    return device;
  }

  public void connect() {
    // Repeated calls while connecting or connected do nothing, so several users can call connect
    // on the same shared link.
    if (state != State.DISCONNECTED) {
      return;
    }
    state = State.CONNECTING;
    connectionStrategy.connect();
  }

  public boolean isConnected() {
    return state == State.CONNECTED;
  }

  public void close() {
    // With a link up, state stays as it is until the strategy's onDisconnected arrives.
    if (blueRock != null) {
      // BlueRock reports the disconnection back through the strategy (onDisconnected).
      blueRock.close();
    } else {
      // No link yet: resetting the state makes a later onConnectingCompleted close the link
      // instead of reporting it.
      state = State.DISCONNECTED;
    }
  }

  public void addDeviceConnectionCallback(DeviceConnectionCallback callback) {
    callbacks.add(callback);
  }

  public void removeDeviceConnectionCallback(DeviceConnectionCallback callback) {
    callbacks.remove(callback);
  }

  public void linkAdded() {
    links++;
  }

  /**
   * The Bluetooth link is closed when the last DeviceConnection using it is destroyed.
   */
  public void linkRemoved() {
    links--;
    // Closes at zero or below, so an extra removal still closes; with two links, one removal
    // leaves the link open.
    if (links <= 0) {
      close();
    }
  }

  // ============================================================================================
  // ConnectionStrategy callback
  // ============================================================================================

  @Override
  public void onBluetoothConnected(BlueRock blueRock, ProtocolSelector.ProtocolBundle bundle) {
    this.blueRock = blueRock;
    this.bundle = bundle;
    // Cleared so getPropertyDescriptor searches the new bundle's full list until
    // setPropertyDescriptors gives the firmware-specific map.
    this.propertyDescriptors = null;
  }

  @Override
  public void onConnectingCompleted() {
    if (state != State.CONNECTING) {
      // Closed while connecting: the link has no users left.
      close();
      return;
    }
    state = State.CONNECTED;
    // Walks a copy because a callback may remove itself while being called, as the one-shot
    // callback of reauthorizeDevice does; removing from the list being iterated would throw.
    for (DeviceConnectionCallback callback : new ArrayList<>(callbacks)) {
      callback.onConnected();
    }
  }

  @Override
  public void onError(DeviceConnectionException error) {
    // Reset first so a later connect can start over; onError fires for a failed attempt, so
    // callbacks get onConnectionFailed, not onDisconnected.
    state = State.DISCONNECTED;
    if (blueRock != null) {
      blueRock.close();
    }
    for (DeviceConnectionCallback callback : new ArrayList<>(callbacks)) {
      callback.onConnectionFailed(error);
    }
  }

  @Override
  public void onDisconnected() {
    // Only a connection that completed reports onDisconnected; a drop while connecting does not.
    boolean wasConnected = state == State.CONNECTED;
    state = State.DISCONNECTED;
    if (bundle != null && bundle.protocol != null) {
      bundle.protocol.onDisconnected(blueRock);
    }
    // Cleared before failPendingOperations so the running operation's failure sees no link and is
    // not retried.
    blueRock = null;
    // The protocol listeners belonged to the old link, so a new connection starts with none
    // registered.
    settingListeners.clear();
    failPendingOperations();
    if (wasConnected) {
      for (DeviceConnectionCallback callback : new ArrayList<>(callbacks)) {
        callback.onDisconnected();
      }
    }
  }

  // ============================================================================================
  // Properties: one operation on the device at a time
  // ============================================================================================

  public void readProperty(PropertyId propertyId, Protocol.ReadCallback callback) {
    enqueue(new PropertyOperation(propertyId, null, callback, null));
  }

  public void writeProperty(PropertyId propertyId, byte[] value, Protocol.WriteCallback callback) {
    enqueue(new PropertyOperation(propertyId, value, null, callback));
  }

  private void enqueue(PropertyOperation operation) {
    operations.add(operation);
    driveQueue();
  }

  private void driveQueue() {
    // At most one operation is on the device at a time; the next one starts only from finish.
    if (currentOperation != null || operations.isEmpty()) {
      return;
    }
    currentOperation = operations.poll();
    if (blueRock == null || bundle == null) {
      // Without a link each queued operation fails in turn, since finish calls driveQueue again:
      // three queued reads give three NotConnectedException failures.
      finish(currentOperation, new NotConnectedException(device));
      return;
    }
    attempt(currentOperation);
  }

  private void attempt(final PropertyOperation operation) {
    // The timeout goes through the notification like any other failure, so a timed-out attempt can
    // be retried.
    final Runnable timeout = new Runnable() {
      @Override
      public void run() {
        operation.notification.failed(new TimeoutOperationException());
      }
    };
    operation.notification = new Operation.Notification() {
      // First of done, failed or the timeout wins; later calls on this attempt's notification are
      // ignored, and each retry gets a fresh notification.
      private boolean over;

      @Override
      public void done() {
        if (!over) {
          over = true;
          handler.removeCallbacks(timeout);
          finish(operation, null);
        }
      }

      @Override
      public void failed(DeviceConnectionException e) {
        if (over) {
          return;
        }
        over = true;
        handler.removeCallbacks(timeout);
        // Retries only while the link exists; currentOperation stays set during the delay, so
        // queued operations wait behind the retry.
        if (blueRock != null && operation.getRetryPolicy().shouldTryAgain(e)) {
          L.d("Retrying operation after: " + e.getMessage());
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The link can drop during the delay, so it is checked again when the retry fires.
              if (blueRock != null) {
                attempt(operation);
              } else {
                finish(operation, new NotConnectedException(device));
              }
            }
          }, operation.getRetryPolicy().getDelayMs());
        } else {
          finish(operation, e);
        }
      }
    };
    // Posted before execute, so a protocol that answers at once still finds the timeout and
    // removes it.
    handler.postDelayed(timeout, operation.getRetryPolicy().getTimeoutMs());
    operation.execute(bundle.protocol, operation.notification);
  }

  /**
   * Ends the operation (reporting the error, if any) and starts the next one.
   */
  private void finish(PropertyOperation operation, DeviceConnectionException error) {
    // failPendingOperations may already have cleared currentOperation, so only the operation's own
    // slot is cleared, never a newer one.
    if (currentOperation == operation) {
      currentOperation = null;
    }
    if (error != null) {
      operation.onFailure(error);
    } else {
      operation.deliver();
    }
    driveQueue();
  }

  private void failPendingOperations() {
    // The queue is copied and emptied first, so operations queued from inside a failure callback
    // are not failed twice by this loop.
    List<PropertyOperation> pending = new ArrayList<>(operations);
    operations.clear();
    PropertyOperation running = currentOperation;
    currentOperation = null;
    if (running != null && running.notification != null) {
      // With no link left, this failure is not retried and ends in finish with
      // NotConnectedException.
      running.notification.failed(new NotConnectedException(device));
    }
    for (PropertyOperation operation : pending) {
      operation.onFailure(new NotConnectedException(device));
    }
  }

  /**
   * A read (value null) or write of one property; the result is kept until the operation is done,
   * so a late answer to an attempt that already timed out is not delivered twice.
   */
  private class PropertyOperation implements Operation {
    final PropertyId propertyId;
    final byte[] value;
    final Protocol.ReadCallback readCallback;
    final Protocol.WriteCallback writeCallback;
    /**
     * Each operation has its own policy, so retry state is not shared between operations.
     */
    final RetryPolicy retryPolicy = new DefaultRetryPolicy();
    Notification notification;
    byte[] readResult;
    Set<Packet.StatusType> writeResult;
    /**
     * Ensures each operation reports exactly once, either success or failure.
     */
    boolean reported;

    PropertyOperation(PropertyId propertyId, byte[] value, Protocol.ReadCallback readCallback,
                      Protocol.WriteCallback writeCallback) {
      this.propertyId = propertyId;
      this.value = value;
      this.readCallback = readCallback;
      this.writeCallback = writeCallback;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
      return retryPolicy;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void execute(Protocol protocol, final Notification notif) {
      // A read is recognised by its read callback; a write operation leaves it null.
      if (readCallback != null) {
        protocol.readProperty(blueRock, propertyId, new Protocol.ReadCallback() {
          @Override
          public void onSuccess(byte[] raw) {
            // Kept until finish calls deliver, which passes it to the caller's callback.
            readResult = raw;
            notif.done();
          }

          @Override
          public void onFailure(DeviceConnectionException e) {
            notif.failed(e);
          }
        });
      } else {
        protocol.writeProperty(blueRock, propertyId, value, new Protocol.WriteCallback() {
          @Override
          public void onSuccess(Set<Packet.StatusType> status) {
            writeResult = status;
            notif.done();
          }

          @Override
          public void onFailure(DeviceConnectionException e) {
            notif.failed(e);
          }
        });
      }
    }

    void deliver() {
      if (reported) {
        return;
      }
      reported = true;
      if (readCallback != null) {
        readCallback.onSuccess(readResult);
      } else {
        writeCallback.onSuccess(writeResult);
      }
    }

    @Override
    public void onFailure(DeviceConnectionException e) {
      if (reported) {
        return;
      }
      reported = true;
      if (readCallback != null) {
        readCallback.onFailure(e);
      } else {
        writeCallback.onFailure(e);
      }
    }
  }

  // ============================================================================================
  // Settings
  // ============================================================================================

  public void setPropertyDescriptors(Map<SettingId, PropertyDescriptor> propertyDescriptors) {
    this.propertyDescriptors = propertyDescriptors;
  }

  public boolean isSettingAvailable(SettingId settingId) {
    return getPropertyDescriptor(settingId) != null;
  }

  /**
   * The descriptor of the setting for the device's firmware; before the version is known (while
   * connecting) the protocol's full list is searched.
   */
  @SuppressWarnings("unchecked")
  public <T> PropertyDescriptor<T> getPropertyDescriptor(SettingId<T> settingId) {
    // Once the firmware map is set it alone decides; a setting missing from it is unavailable,
    // with no fallback to the full list.
    if (propertyDescriptors != null) {
      return propertyDescriptors.get(settingId);
    }
    if (bundle != null && bundle.propertyDescriptors != null) {
      for (Object descriptor : bundle.propertyDescriptors) {
        // Compared by identity, so the same SettingId instances must be used as in the
        // descriptors.
        if (((PropertyDescriptor) descriptor).id == settingId) {
          return (PropertyDescriptor<T>) descriptor;
        }
      }
    }
    return null;
  }

  public CloudSyncEngine getCloudSyncEngine() {
    return bundle != null ? bundle.cloudSyncEngine : null;
  }

  public <T> void readSetting(final SettingId<T> settingId, final SettingCallback<T> callback) {
    final PropertyDescriptor<T> descriptor = getPropertyDescriptor(settingId);
    if (descriptor == null) {
      // No bundle yet means nothing is known about the device, so NotConnectedException; with a
      // bundle, the device lacks the setting.
      callback.onFailure(bundle == null ? new NotConnectedException(device) : new UnsupportedSettingException(settingId));
      return;
    }
    // A custom read handler does the whole read itself, without this converter.
    if (descriptor.customReadHandler != null) {
      descriptor.customReadHandler.read(this, descriptor, callback);
      return;
    }
    readProperty(descriptor.propertyId, new Protocol.ReadCallback() {
      @Override
      public void onSuccess(byte[] raw) {
        T value;
        try {
          value = descriptor.converter.fromBytes(raw);
        } catch (RuntimeException e) {
          callback.onFailure(new DeviceConnectionException("Unreadable value of " + settingId, e));
          return;
        }
        callback.onSuccess(value);
      }

      @Override
      public void onFailure(DeviceConnectionException e) {
        callback.onFailure(e);
      }
    });
  }

  /**
   * Reads the settings one after another; those the device lacks or fails to give are left out.
   */
  public void readSettings(List<SettingId> settingIds, SettingCallback<Map<SettingId, Object>> callback) {
    // Copies the ids so changes to the caller's list do not affect the walk; LinkedHashMap keeps
    // the values in request order.
    readNextSetting(new ArrayList<>(settingIds).iterator(), new LinkedHashMap<SettingId, Object>(), callback);
  }

  @SuppressWarnings("unchecked")
  private void readNextSetting(final Iterator<SettingId> ids, final Map<SettingId, Object> values,
                               final SettingCallback<Map<SettingId, Object>> callback) {
    // Unavailable ids are skipped without a read; for each available one the loop returns and
    // resumes from its callback, so reads run one after another. With ids A, B, C where B is
    // unavailable and A fails, the result holds only C. The callback always gets onSuccess,
    // possibly with an empty map.
    while (ids.hasNext()) {
      final SettingId id = ids.next();
      if (isSettingAvailable(id)) {
        readSetting(id, new SettingCallback() {
          @Override
          public void onSuccess(Object value) {
            values.put(id, value);
            readNextSetting(ids, values, callback);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            L.w("Unable to read " + id + ": " + exception.getMessage());
            readNextSetting(ids, values, callback);
          }
        });
        return;
      }
    }
    callback.onSuccess(values);
  }

  public <T> void writeSetting(final SettingId<T> settingId, final T value, final SettingCallback<T> callback) {
    final PropertyDescriptor<T> descriptor = getPropertyDescriptor(settingId);
    if (descriptor == null) {
      callback.onFailure(bundle == null ? new NotConnectedException(device) : new UnsupportedSettingException(settingId));
      return;
    }
    // Checked before any I/O; a descriptor without a converter skips validation.
    if (descriptor.converter != null && !descriptor.converter.isValid(value)) {
      callback.onFailure(new InvalidSettingValueException(settingId, value));
      return;
    }
    // A custom write handler does the whole write itself, and its success reports the value as
    // written.
    if (descriptor.customWriteHandler != null) {
      descriptor.customWriteHandler.write(this, descriptor, value, new CustomWriteHandler.CustomWriteHandlerCallback() {
        @Override
        public void onSuccess() {
          callback.onSuccess(value);
        }

        @Override
        public void onFailure(DeviceConnectionException exception) {
          callback.onFailure(exception);
        }
      });
      return;
    }
    final Protocol.WriteCallback written = new Protocol.WriteCallback() {
      @Override
      public void onSuccess(Set<Packet.StatusType> status) {
        callback.onSuccess(value);
      }

      @Override
      public void onFailure(DeviceConnectionException e) {
        callback.onFailure(e);
      }
    };
    // Read-modify-write: the current bytes go to toBytes so the converter can keep the parts it
    // does not change. The write is queued from the read's callback, so operations queued in
    // between run before it.
    if (descriptor.requiresPreviousValue) {
      readProperty(descriptor.propertyId, new Protocol.ReadCallback() {
        @Override
        public void onSuccess(byte[] current) {
          writeProperty(descriptor.propertyId, descriptor.converter.toBytes(current, value), written);
        }

        @Override
        public void onFailure(DeviceConnectionException e) {
          callback.onFailure(e);
        }
      });
    } else {
      // No previous value, so toBytes gets null in place of the current bytes.
      writeProperty(descriptor.propertyId, descriptor.converter.toBytes(null, value), written);
    }
  }

  /**
   * Values the device pushes for the setting go to the listener until it is unregistered.
   */
  public <T> void registerSettingListener(final SettingId<T> settingId, SettingCallback<T> listener) {
    final PropertyDescriptor<T> descriptor = getPropertyDescriptor(settingId);
    if (descriptor == null || blueRock == null) {
      listener.onFailure(descriptor == null ? new UnsupportedSettingException(settingId) : new NotConnectedException(device));
      return;
    }
    List<SettingCallback> listeners = settingListeners.get(settingId);
    // One protocol listener per setting, installed with the first callback; later registrations
    // only join the list that listener walks.
    if (listeners == null) {
      listeners = new ArrayList<>();
      settingListeners.put(settingId, listeners);
      final List<SettingCallback> registered = listeners;
      bundle.protocol.setPropertyListener(blueRock, descriptor.propertyId, new Protocol.ReadCallback() {
        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(byte[] raw) {
          T value = descriptor.converter.fromBytes(raw);
          // Copied so a callback may unregister itself while being notified.
          for (SettingCallback callback : new ArrayList<>(registered)) {
            callback.onSuccess(value);
          }
        }

        @Override
        public void onFailure(DeviceConnectionException e) {
          for (SettingCallback callback : new ArrayList<>(registered)) {
            callback.onFailure(e);
          }
        }
      });
    }
    listeners.add(listener);
  }

  public <T> void unregisterSettingListener(SettingId<T> settingId, SettingCallback<T> listener) {
    List<SettingCallback> listeners = settingListeners.get(settingId);
    // remove is false for an unknown listener, so nothing changes; the protocol listener goes only
    // when the last callback leaves.
    if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
      settingListeners.remove(settingId);
      PropertyDescriptor<T> descriptor = getPropertyDescriptor(settingId);
      if (descriptor != null && blueRock != null) {
        bundle.protocol.removePropertyListener(blueRock, descriptor.propertyId);
      }
    }
  }

  public void readRssi(final SettingCallback<Integer> callback) {
    if (blueRock == null) {
      callback.onFailure(new NotConnectedException(device));
      return;
    }
    // Asks the link directly, outside the operation queue.
    blueRock.readRemoteRssi(new BlueRock.RssiCallback() {
      @Override
      public void onSuccess(int rssi) {
        callback.onSuccess(rssi);
      }

      @Override
      public void onFailure() {
        callback.onFailure(new DeviceConnectionException("Unable to read RSSI"));
      }
    });
  }

  // ============================================================================================
  // Firmware and cloud
  // ============================================================================================

  public void checkForFirmwareUpdate(final DeviceConnection.CheckFirmwareCallback callback) {
    readCurrentFirmware(new SettingCallback<DeviceFirmware>() {
      @Override
      public void onSuccess(DeviceFirmware firmware) {
        // bundle is used without a check here; readCurrentFirmware only succeeds on a completed
        // connection.
        bundle.firmwareUpdater.checkFirmware(device.deviceId, firmware, callback);
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onError(exception);
      }
    });
  }

  public void updateDevice(final DeviceConnection.FirmwareUpdateCallback callback) {
    readCurrentFirmware(new SettingCallback<DeviceFirmware>() {
      @Override
      public void onSuccess(DeviceFirmware firmware) {
        bundle.firmwareUpdater.updateFirmware(DeviceConnectionInternal.this, firmware, callback);
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Application, bootloader and hardware versions as the device reports them.
   */
  private void readCurrentFirmware(final SettingCallback<DeviceFirmware> callback) {
    // Only a completed connection, not one still connecting, can read firmware.
    if (!isConnected()) {
      callback.onFailure(new NotConnectedException(device));
      return;
    }
    List<SettingId> ids = new ArrayList<>();
    ids.add(SettingId.APPLICATION_VERSION);
    ids.add(SettingId.BOOTLOADER_VERSION);
    ids.add(SettingId.HARDWARE_VERSION);
    readSettings(ids, new SettingCallback<Map<SettingId, Object>>() {
      @Override
      public void onSuccess(Map<SettingId, Object> values) {
        Version application = SettingId.APPLICATION_VERSION.get(values, null);
        // The application version is required; a device without bootloader or hardware versions
        // still gives a DeviceFirmware, with null in their place.
        if (application == null) {
          callback.onFailure(new DeviceConnectionException("Unable to read firmware version"));
          return;
        }
        Version bootloader = SettingId.BOOTLOADER_VERSION.get(values, null);
        callback.onSuccess(new DeviceFirmware(application.toString(),
            SettingId.HARDWARE_VERSION.get(values, null),
            bootloader != null ? bootloader.toString() : null));
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }

  /**
   * Writes the cloud's settings for the device to it, then reports the device's status.
   */
  public void syncSettings(final DeviceConnection.SyncSettingsCallback callback) {
    final CloudSyncEngine engine = getCloudSyncEngine();
    if (!isConnected() || engine == null) {
      callback.onError(new NotConnectedException(device));
      return;
    }
    // Fetches the cloud settings, writes them to the device, then calls updateStatus and reports
    // success without waiting on updateStatus's result.
    engine.getDeviceSettings(device.deviceId, new SettingCallback<Device>() {
      @Override
      public void onSuccess(Device cloudDevice) {
        engine.saveSettingsToDevice(DeviceConnectionInternal.this, cloudDevice, new SettingCallback() {
          @Override
          public void onSuccess(Object value) {
            engine.updateStatus(DeviceConnectionInternal.this);
            callback.onSuccess();
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onError(exception);
          }
        });
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onError(exception);
      }
    });
  }

  /**
   * Connects again (e.g. after the device rebooted into a new firmware) and reports that one
   * attempt to the given callback only.
   */
  public void reauthorizeDevice(final DeviceConnectionCallback callback) {
    // Removes itself on the first connect or failure, so only that one attempt reaches the given
    // callback.
    DeviceConnectionCallback once = new DeviceConnectionCallback() {
      @Override
      public void onConnected() {
        callbacks.remove(this);
        callback.onConnected();
      }

      @Override
      public void onDisconnected() {
        // Fires when the old connection drops after close, and starts the new connection.
        connect();
      }

      @Override
      public void onConnectionFailed(DeviceConnectionException exception) {
        callbacks.remove(this);
        callback.onConnectionFailed(exception);
      }
    };
    if (state == State.CONNECTED) {
      // close leaves the state CONNECTED until onDisconnected, so connect below does nothing and
      // the reconnect starts from once.onDisconnected; when not connected, connect below starts it
      // directly.
      close();
    }
    callbacks.add(once);
    connect();
  }
}

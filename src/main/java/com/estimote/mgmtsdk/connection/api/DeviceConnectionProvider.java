package com.estimote.mgmtsdk.connection.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionProviderService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point for management sdk api users.
 * Users should start with connecting to the service using connectToService.
 */
public class DeviceConnectionProvider {

  /**
   * One connection is cached per device. Insertion order is kept, so destroy() visits connections
   * in the order they were created.
   */
  private final Map<ConfigurableDevice, DeviceConnection> connections = new LinkedHashMap<>();
  private final Context context;
  private DeviceConnectionProviderService.DeviceConnectionBinder binder;
  private ServiceConnection serviceConnection;

  public DeviceConnectionProvider(Context context) {
    this.context = context;
  }

  public interface ConnectionProviderCallback {
    void onConnectedToService();
  }

  /**
   * Connects to device configuration service.
   *
   * @param callback is fired when user can begin working with the service
   */
  public void connectToService(final ConnectionProviderCallback callback) {
    Intent intent = new Intent(context, DeviceConnectionProviderService.class);
    // The binder is set only once binding completes. Until then getConnection returns null for
    // devices not already cached.
    serviceConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName className, IBinder service) {
        binder = (DeviceConnectionProviderService.DeviceConnectionBinder) service;
        callback.onConnectedToService();
      }

      @Override
      public void onServiceDisconnected(ComponentName className) {
      }
    };
    context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Returns connection to device configurable device
   *
   * @param configurableDevice device to connect with
   * @return connection object
   */
  public DeviceConnection getConnection(ConfigurableDevice configurableDevice) {
    Preconditions.checkNotNull(configurableDevice, "ConfigurableDevice cannot be null");
    // A non-null serviceConnection only proves connectToService was called, not that the service
    // is bound yet.
    Preconditions.checkNotNull(serviceConnection, "Not connected to service.");

    DeviceConnection deviceConnection = connections.get(configurableDevice);
    // A cached entry is returned whichever method asks. The first call for a device fixes whether
    // its connection uses read-only storage.
    if (binder != null && deviceConnection == null) {
      deviceConnection = binder.getDeviceConnection(configurableDevice, false);
      // Null results are not cached, so a later call asks the binder again.
      if (deviceConnection != null) {
        connections.put(configurableDevice, deviceConnection);
      }
    }
    return deviceConnection;
  }

  /**
   * Returns connection to device configurable device, but uses read only storage.
   *
   * @param configurableDevice device to connect with
   * @return connection object
   */
  public DeviceConnection getConnectionForStorageRead(ConfigurableDevice configurableDevice) {
    Preconditions.checkNotNull(configurableDevice, "ConfigurableDevice cannot be null");
    Preconditions.checkNotNull(serviceConnection, "Not connected to service.");

    DeviceConnection deviceConnection = connections.get(configurableDevice);
    if (binder != null && deviceConnection == null) {
      // True requests the read-only storage variant. A device already cached through getConnection
      // still gets its existing connection.
      deviceConnection = binder.getDeviceConnection(configurableDevice, true);
      if (deviceConnection != null) {
        connections.put(configurableDevice, deviceConnection);
      }
    }
    return deviceConnection;
  }

  /**
   * Destroys provider and releases all resources
   */
  public void destroy() {
    // Unbinds only if connectToService was called, then destroys each cached connection, which
    // detaches it.
    if (serviceConnection != null) {
      context.unbindService(serviceConnection);
    }
    for (DeviceConnection connection : connections.values()) {
      connection.destroy();
    }
    connections.clear();
  }
}

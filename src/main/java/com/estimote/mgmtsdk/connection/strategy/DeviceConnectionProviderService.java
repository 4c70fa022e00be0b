/*
 * Android bound service that keeps one DeviceConnectionInternal per ConfigurableDevice and hands
 * clients DeviceConnection objects through its binder. On the first request for a device it builds
 * either a full strategy that verifies with the cloud and authenticates, or a no-authorisation
 * strategy for storage reads, and caches the result. Each request wraps the shared connection in a
 * new link, so several clients can share one device connection. Destroying the service closes and
 * forgets every cached connection.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.connection.protocol.ProtocolSelector;
import com.estimote.mgmtsdk.feature.settings.DeviceSettingBuilder;

import java.util.HashMap;
import java.util.Map;

public class DeviceConnectionProviderService extends Service {

  /**
   * Keyed by ConfigurableDevice, so reuse depends on that class's equals and hashCode; the map is
   * not synchronized.
   */
  public final Map<ConfigurableDevice, DeviceConnectionInternal> connections = new HashMap<>();

  private DeviceConnectionInternal createInternalConnection(ConfigurableDevice device) {
    DeviceConnectionInternal deviceConnectionInternal = new DeviceConnectionInternal(device);

    FullConnectionStrategy connectionStrategy;
    connectionStrategy = new FullConnectionStrategy(this, device, new ProtocolSelector(this),
        new BlueRockDevice(this, device.macAddress), new DeviceVerifier(),
        deviceConnectionInternal);
    deviceConnectionInternal.setConnectionStrategy(connectionStrategy);

    return deviceConnectionInternal;
  }

  private DeviceConnectionInternal createInternalConnectionForStorageRead(
      ConfigurableDevice device) {

    DeviceConnectionInternal deviceConnectionInternal = new DeviceConnectionInternal(device);
    NoAuthorisationConnectionStrategy connectionStrategy;
    connectionStrategy = new NoAuthorisationConnectionStrategy(this, device,
        new ProtocolSelector(this), new BlueRockDevice(this, device.macAddress),
        deviceConnectionInternal);
    deviceConnectionInternal.setConnectionStrategy(connectionStrategy);

    return deviceConnectionInternal;
  }

  private DeviceConnectionInternal getDeviceConnectionInternal(ConfigurableDevice configurableDevice,
                                                               boolean isFetchingFromStorage) {
    // The strategy is chosen only when nothing is cached: a later request with a different
    // isFetchingFromStorage flag reuses the connection and strategy created first.
    DeviceConnectionInternal connection = connections.get(configurableDevice);

    if (connection == null) {
      connection = isFetchingFromStorage ? createInternalConnectionForStorageRead(configurableDevice)
          : createInternalConnection(configurableDevice);
      if (connection != null) {
        connections.put(configurableDevice, connection);
      }
    }
    return connection;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new DeviceConnectionBinder();
  }

  @Override
  public void onDestroy() {
    for (DeviceConnectionInternal deviceConnectionInternal : connections.values()) {
      // Closing every connection here ends device links that bound clients may still be holding.
      deviceConnectionInternal.close();
    }
    connections.clear();
    super.onDestroy();
  }

  public class DeviceConnectionBinder extends Binder {


    public DeviceConnection getDeviceConnection(ConfigurableDevice configurableDevice,
                                                boolean isFetchingFromStorage) {
      // Each call makes a new link, so every DeviceConnection returned is a separate handle that
      // registers itself with the shared connection.
      DeviceConnectionInternal connections
          = getDeviceConnectionInternal(configurableDevice, isFetchingFromStorage);

      if (connections == null) {
        return null;
      } else {
        DeviceConnectionInternalLink deviceConnectionInternalLink
            = new DeviceConnectionInternalLink(connections);
        DeviceSettingBuilder deviceSettingBuilder
            = new DeviceSettingBuilder(deviceConnectionInternalLink);
        return new DeviceConnection(deviceSettingBuilder);
      }
    }
  }
}

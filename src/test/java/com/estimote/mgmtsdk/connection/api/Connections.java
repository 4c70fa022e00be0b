package com.estimote.mgmtsdk.connection.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to a device the way the app does: binds the provider's service, then opens the device
 * connection, running idle until each answers.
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

  private Connections() {
  }
}

package com.estimote.apps.main;

import com.estimote.apps.main.scanner.DeviceColorManager;
import com.estimote.coresdk.cloud.api.EstimoteCloud;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.scanning_plugin.dagger.ScanningGraph;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;

import java.lang.reflect.Field;

/**
 * The cloud clients (and the scanner's colour manager, which keeps their answers), like the
 * scanning graph, are one per process and keep the application (its stored login, its Bluetooth)
 * they were made with; Robolectric gives each test a new application in the same process, so a
 * test's world drops them when it starts and when it ends, and they are made afresh for the
 * application of their next use.
 */
final class CloudClients {
  private CloudClients() {}

  static void reset() {
    try {
      for (Class<?> client : new Class<?>[] {InternalEstimoteCloud.class, InternalMirrorEstimoteCloud.class, EstimoteCloud.class,
          DeviceColorManager.class}) {
        Field instance = client.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
      }
      ScanningGraph.reset();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}

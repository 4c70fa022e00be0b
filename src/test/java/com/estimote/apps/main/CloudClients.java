package com.estimote.apps.main;

import com.estimote.coresdk.cloud.api.EstimoteCloud;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;

import java.lang.reflect.Field;

/**
 * The cloud clients are one per process and keep the application (its stored login) they were
 * made with; Robolectric gives each test a new application in the same process, so a test's world
 * drops them when it starts and when it ends, and they are made afresh for the application of
 * their next use.
 */
final class CloudClients {
  private CloudClients() {}

  static void reset() {
    for (Class<?> client : new Class<?>[] {InternalEstimoteCloud.class, InternalMirrorEstimoteCloud.class, EstimoteCloud.class}) {
      try {
        Field instance = client.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
      } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}

package com.estimote.sdk.mirror.context.internal;

import com.estimote.sdk.mirror.context.predicates.DeviceObservation;

import java.util.List;

/**
 * Receives batches of observations; DeviceMonitor's scan and signal paths each send one
 * observation per batch.
 */
public interface DeviceListener {
  void devicesInRange(List<DeviceObservation> devices);
}

/*
 * Maps each PacketType to a newly created observer. All five Eddystone variants map to the same
 * observer class, and only the nearable observer receives the analytics manager.
 */
package com.estimote.coresdk.observation.internal.observer;

import com.estimote.coresdk.common.internal.utils.Preconditions;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.recognition.packets.PacketType;

public class PacketObserverFactory {

  public PacketObserver getObserver(PacketType packetType, AnalyticsManager analyticsManager) {
    Preconditions.checkNotNull(packetType);
    switch (packetType) {
      case EDDYSTONE_GENERAL:
      case EDDYSTONE_EID:
      case EDDYSTONE_UID:
      case EDDYSTONE_URL:
      case EDDYSTONE_TELEMETRY:
        return new EddystonePacketObserver();
      case ESTIMOTE_TELEMETRY:
        return new TelemetryPacketObserver();
      case ESTIMOTE_LOCATION:
        return new LocationPacketObserver();
      case NEARABLE:
        return new NearablePacketObserver(analyticsManager);
      case MIRROR:
        return new MirrorPacketObserver();
      case CONFIGURABLE_DEVICE:
        return new ConfigurableDevicesPacketObserver();
      // Every type not listed above, IBEACON included, gets an observer that does nothing.
      // Observing such a type makes isObserving true but delivers no callbacks.
      default:
        return new NullPacketObserver();
    }
  }

}

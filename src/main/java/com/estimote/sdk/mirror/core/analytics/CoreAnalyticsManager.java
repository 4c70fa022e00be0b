/*
 * Implements analytics reporting by handing the cloud client given at construction to the event
 * type, whose own generate method picks and sends the matching cloud request; this class holds no
 * other state.
 */
package com.estimote.sdk.mirror.core.analytics;

import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;

public class CoreAnalyticsManager implements AnalyticsManager {

  private InternalMirrorEstimoteCloud internalMirrorEstimoteCloud;

  public CoreAnalyticsManager(InternalMirrorEstimoteCloud internalMirrorEstimoteCloud) {
    this.internalMirrorEstimoteCloud = internalMirrorEstimoteCloud;
  }

  @Override
  public void generateDeviceEvent(DeviceAnalyticsEventType type, DeviceId deviceId) {
    type.generate(internalMirrorEstimoteCloud, deviceId);
  }
}

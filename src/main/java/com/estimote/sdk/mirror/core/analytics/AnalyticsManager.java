/*
 * Reports one analytics event of a given type for a device.
 */
package com.estimote.sdk.mirror.core.analytics;

import com.estimote.coresdk.recognition.utils.DeviceId;

public interface AnalyticsManager {
  void generateDeviceEvent(DeviceAnalyticsEventType type, DeviceId deviceId);
}

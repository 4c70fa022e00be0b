/*
 * Enumerates analytics event kinds, each constant carrying its own generate body that issues the
 * cloud request for a device.
 */
package com.estimote.sdk.mirror.core.analytics;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.repackaged.retrofit_v1_9_0.retrofit.client.Response;
import com.estimote.sdk.mirror.core.cloud.InternalMirrorEstimoteCloud;

public enum DeviceAnalyticsEventType {
  HEALTHCHECK {
    @Override
    void generate(InternalMirrorEstimoteCloud internalMirrorEstimoteCloud, DeviceId deviceId) {
      // Fire-and-forget: the healthcheck response and any failure are both discarded, so callers
      // get no feedback.
      internalMirrorEstimoteCloud.getHealthcheck(deviceId, new CloudCallback<Response>() {
        @Override
        public void success(Response response) {
          //No-op
        }

        @Override
        public void failure(EstimoteCloudException e) {
          //No-op
        }
      });
    }
  };

  /**
   * Abstract, so every added constant must supply its own request.
   */
  abstract void generate(InternalMirrorEstimoteCloud internalMirrorEstimoteCloud, DeviceId deviceId);
}

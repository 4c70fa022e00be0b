/*
 * Fetches the cloud record for a device before connecting, choosing the lookup by device type and
 * always answering through a CloudCallback of Device. Beacon-like types load device settings,
 * nearables load nearable details and adapt them to a Device, and mirrors are rejected at once
 * without a cloud call.
 */
package com.estimote.mgmtsdk.connection.strategy;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.internal.InternalEstimoteCloud;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NearableInfo;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.recognition.packets.DeviceType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.mgmtsdk.connection.protocol.nearables.NearableToDeviceAdapter;

class DeviceVerifier {

  public void verify(DeviceType deviceType, DeviceId deviceId,
                     CloudCallback<com.estimote.coresdk.cloud.model.Device> callback) {

    switch (deviceType) {
      case MIRROR:
        verifyMirror(deviceId, callback);
        break;
      case NEARABLE:
        verifyNearable(deviceId,callback);
        break;
      // Every type other than MIRROR and NEARABLE is handled as a beacon.
      default:
        verifyBeacon(deviceId, callback);
    }
  }

  private void verifyBeacon(DeviceId deviceId,
                                  final CloudCallback<com.estimote.coresdk.cloud.model.Device> callback) {
    InternalEstimoteCloud.getInstance()
        .getDeviceSettings(deviceId, new CloudCallback<com.estimote.coresdk.cloud.model.Device>() {
          @Override
          public void success(com.estimote.coresdk.cloud.model.Device device) {
            callback.success(device);
          }

          @Override
          public void failure(EstimoteCloudException e) {
            callback.failure(e);
          }
        });
  }

  private void verifyMirror(DeviceId deviceId,
                                  final CloudCallback<com.estimote.coresdk.cloud.model.Device> callback) {
    // Fails synchronously on the caller's thread with code 404, so a full connection to this type
    // stops before any Bluetooth work.
    callback.failure(new EstimoteCloudException(404, "Not Supported. Please use Mirror SDK Core"));
  }

  private void verifyNearable(DeviceId deviceId,
                                  final CloudCallback<com.estimote.coresdk.cloud.model.Device> callback) {

    InternalEstimoteCloud.getInstance()
        .fetchNearableDetails(deviceId.toHexString(), new CloudCallback<NearableInfo>() {
          @Override
          public void success(NearableInfo nearableInfo) {
            // Converted so callers receive the same Device type for every kind of device.
            Device nearableAdapted = NearableToDeviceAdapter.toDevice(nearableInfo);
            callback.success(nearableAdapted);
          }

          @Override
          public void failure(final EstimoteCloudException exception) {
            callback.failure(exception);
          }
        });
  }
}

/*
 * Full connection sequence for configuring a device: verify it with the cloud, connect over
 * Bluetooth through the base class, authenticate if the protocol requires it, read the firmware
 * version to pick setting descriptors, then apply cloud settings to the device. Each step starts
 * from the previous step's success callback, and any failure is reported through callback.onError,
 * which ends the chain. The cloud record saved in the first step is reused later for the version
 * comparison and the settings lookup.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.content.Context;

import com.estimote.coresdk.cloud.api.CloudCallback;
import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.common.exception.EstimoteCloudException;
import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceAuthenticationException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.UnsupportedSettingException;
import com.estimote.mgmtsdk.connection.protocol.ProtocolSelector;
import com.estimote.mgmtsdk.connection.strategy.security.DeviceAuthenticator;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

class FullConnectionStrategy extends BasicConnectionStrategy {

  protected final DeviceVerifier deviceVerifier;
  protected final DeviceConnectionInternal connectionInternal;

  protected Device deviceModel;
  protected ProtocolSelector.ProtocolBundle protocolBundle;

  public FullConnectionStrategy(Context context, ConfigurableDevice configurableDevice,
                                ProtocolSelector protocolSelector, BlueRockDevice blueRockDevice,
                                DeviceVerifier deviceVerifier,
                                DeviceConnectionInternal connectionInternal) {
    super(context, configurableDevice, protocolSelector, blueRockDevice);
    this.deviceVerifier = deviceVerifier;
    this.connectionInternal = connectionInternal;
  }

  @Override
  public void connect() {
    L.d("Verifying device");
    deviceVerifier.verify(configurableDevice.type, configurableDevice.deviceId,
        new CloudCallback<Device>() {
          @Override
          public void success(final Device deviceModel) {
            // Saved for later steps: the synchronisation step reads deviceModel.identifier from
            // this field.
            FullConnectionStrategy.this.deviceModel = deviceModel;

            handler.post(new Runnable() {
              @Override
              public void run() {
                // The Bluetooth connection starts only after verification succeeds, posted to the
                // handler thread because the cloud callback may run elsewhere.
                FullConnectionStrategy.super.connect();
              }
            });
          }

          @Override
          public void failure(EstimoteCloudException exception) {
            // A verification failure stops here, before any Bluetooth connection is opened.
            callback.onError(
                DeviceConnectionException.fromCloudException(configurableDevice.deviceId, exception));
          }
        });
  }

  @Override
  protected void onBluetoothConnected(ProtocolSelector.ProtocolBundle protocolBundle) {
    this.protocolBundle = protocolBundle;
    callback.onBluetoothConnected(blueRock, this.protocolBundle);

    authenticateDevice(deviceModel);
  }

  private void authenticateDevice(final Device device) {
    L.d("Authenticating device");

    // Protocols without an authenticator skip straight to the version check.
    if (protocolBundle.authenticator != null) {
      protocolBundle.authenticator.authenticate(connectionInternal,
          new DeviceAuthenticator.AuthCallback() {
            @Override
            public void onSuccess() {
              checkDeviceVersion(device);
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
              callback.onError(new DeviceAuthenticationException(exception));
            }
          });
    } else {
      checkDeviceVersion(device);
    }
  }

  private void checkDeviceVersion(final Device device) {
    L.d("Checking device version and available settings");
    connectionInternal.readSetting(SettingId.APPLICATION_VERSION, new SettingCallback<Version>() {
      @Override
      public void onSuccess(Version version) {
        // Descriptors for the reported version must be set before synchronisation, because they
        // decide which settings can be read and written.
        connectionInternal
            .setPropertyDescriptors(protocolBundle.getDescriptorsForVersion(version));
        if (device.status.firmwareVersion != null) {
          // Compares the version read from the device with the cloud's firmware version; only when
          // the device's is greater is a mesh propagation started, and a missing cloud version
          // skips the check.
          if (version.compareTo(Version.fromString(device.status.firmwareVersion)) > 0) {
            // Not awaited: synchronisation starts at once, and failures of the mesh step are only
            // logged.
            triggerMeshFirmwareUpdate(connectionInternal);
          }
        }
        synchroniseDeviceSettingsWithCloud();
      }

      @Override
      public void onFailure(DeviceConnectionException error) {
        callback.onError(error);
      }
    });
  }

  private void synchroniseDeviceSettingsWithCloud() {
    L.d("Synchronizing device with cloud...");

    final SettingCallback finalCallback = new SettingCallback() {
      @Override
      public void onSuccess(Object value) {
        L.d("Device synchronized!");
        protocolBundle.cloudSyncEngine.updateStatus(connectionInternal);
        // Completion is reported only after the cloud settings are written to the device and the
        // status update has been issued.
        callback.onConnectingCompleted();
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onError(exception);
      }
    };

    // Two stages: fetch the cloud settings for this device, then write them to the device; a
    // failure in either stage reports an error and leaves completion unreported.
    protocolBundle.cloudSyncEngine.getDeviceSettings(deviceModel.identifier,
        new SettingCallback<Device>() {
          @Override
          public void onSuccess(Device device) {
            protocolBundle.cloudSyncEngine
                .saveSettingsToDevice(connectionInternal, device, finalCallback);
          }

          @Override
          public void onFailure(DeviceConnectionException exception) {
            callback.onError(exception);
          }
        });
  }

  private void triggerMeshFirmwareUpdate(final DeviceConnectionInternal currentDI) {
    currentDI.readSetting(SettingId.MESH_FIRMWARE_SYNC_ENABLE, new SettingCallback<Boolean>() {
      @Override
      public void onSuccess(Boolean syncEnable) {
        // Unboxed directly, so the propagate command is sent only when the device reports sync as
        // enabled.
        if (syncEnable) {
          currentDI.writeSetting(SettingId.MESH_FIRMWARE_PROPAGATE_CMD, true, new SettingCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
              L.d("Sent mesh firmware propagate command.");
            }

            @Override
            public void onFailure(DeviceConnectionException exception) {
              L.e("Failed to send mesh_firmware_propagate_cmd: " + exception.getMessage());
            }
          });
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        // An unsupported setting marks a device without mesh support and is ignored silently;
        // other errors are only logged.
        if (exception instanceof UnsupportedSettingException) {
          // there's no mesh_firmware_sync_enable characteristic so it's non-meshing device
        } else {
          L.e("Failed to send mesh_firmware_propagate_cmd: " + exception.getMessage());
        }
      }
    });
  }
}

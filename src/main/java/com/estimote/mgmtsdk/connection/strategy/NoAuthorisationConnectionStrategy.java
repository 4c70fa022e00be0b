/*
 * Connection strategy for reading stored data without cloud verification or authentication: after
 * the base class connects and detects the protocol, it reads the firmware version, installs the
 * matching setting descriptors and reports completion. No cloud settings are synchronised.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.content.Context;

import com.estimote.coresdk.common.internal.utils.L;
import com.estimote.coresdk.connection.bluerock.BlueRockDevice;
import com.estimote.coresdk.recognition.packets.ConfigurableDevice;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.ProtocolSelector;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;
import com.estimote.mgmtsdk.feature.settings.mapping.Version;

class NoAuthorisationConnectionStrategy extends BasicConnectionStrategy {

  private final DeviceConnectionInternal connectionInternal;
  private ProtocolSelector.ProtocolBundle protocolBundle;

  public NoAuthorisationConnectionStrategy(Context context, ConfigurableDevice configurableDevice,
                                           ProtocolSelector protocolSelector, BlueRockDevice blueRockDevice,
                                           DeviceConnectionInternal connectionInternal) {
    super(context, configurableDevice, protocolSelector, blueRockDevice);
    this.connectionInternal = connectionInternal;
  }

  @Override
  void onBluetoothConnected(ProtocolSelector.ProtocolBundle protocolBundle) {
    this.protocolBundle = protocolBundle;
    callback.onBluetoothConnected(blueRock, this.protocolBundle);
    // Runs without any authentication step, even when the detected protocol bundle provides an
    // authenticator.
    checkDeviceVersion();
  }

  private void checkDeviceVersion() {
    L.d("Checking device version and available settings");
    connectionInternal.readSetting(SettingId.APPLICATION_VERSION, new SettingCallback<Version>() {
      @Override
      public void onSuccess(Version version) {
        connectionInternal
            .setPropertyDescriptors(protocolBundle.getDescriptorsForVersion(version));
        // Completion follows the descriptor setup directly, so only settings allowed for this
        // version can be read afterwards.
        callback.onConnectingCompleted();
      }

      @Override
      public void onFailure(DeviceConnectionException error) {
        callback.onError(error);
      }
    });
  }
}

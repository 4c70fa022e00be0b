/*
 * Writes the configured custom settings to the device in one editor commit, as an optional update
 * step that runs between connecting and the later steps.
 */
package com.estimote.mgmtsdk.feature.bulk_updater;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnection;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.SettingsEditor;

import java.util.Map;

class SettingsUpdateStep implements UpdateStep {

  private Map<DeviceSetting, Object> settingsToWrite;

  SettingsUpdateStep(Map<DeviceSetting, Object> customSettingsToWrite) {
    settingsToWrite = customSettingsToWrite;
  }

  @Override
  public void execute(DeviceConnection connection, final Callback callback) {
    // With no settings the step succeeds at once without opening an editor; the executor adds this
    // step for an empty but non-null map, so this case does occur.
    if (settingsToWrite == null || settingsToWrite.isEmpty()) {
      callback.onSuccess();
      return;
    }

    SettingsEditor settingsEditor = connection.edit();
    // All entries are staged before a single commit, so the device receives them as one write.
    for (Map.Entry<DeviceSetting, Object> entry : settingsToWrite.entrySet()) {
      settingsEditor.set(entry.getKey(), entry.getValue());
    }

    settingsEditor.commit(new SettingCallback() {
      @Override
      public void onSuccess(Object value) {
        // The committed value is not used; only the outcome matters to the executor.
        callback.onSuccess();
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        callback.onFailure(exception);
      }
    });
  }
}

/*
 * Lets an operation's result callbacks be silenced after the fact. Each wrap overload returns a
 * delegate that forwards each event to the given callback only while the shared dropped flag is
 * false. Once drop is called, every wrapper created by the same handler stops forwarding from then
 * on. DeviceConnection creates one handler per operation, wraps the caller's callback with it and
 * returns the handler, so calling drop discards that operation's later results without touching
 * the operation itself.
 */
package com.estimote.mgmtsdk.connection.api;

import com.estimote.coresdk.cloud.model.DeviceFirmware;
import com.estimote.mgmtsdk.common.errors.ErrorCode;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.feature.settings.CallbackHandler;
import com.estimote.mgmtsdk.feature.settings.DeviceSetting;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.StorageManager;

import java.util.Map;

/**
 * Implementation of CallbackHandler interface. Its responsibility is to wrap other callbacks
 * and prevent from executing them.
 */
public class CallbackHandlerImpl implements CallbackHandler {

  /**
   * Shared by all wrappers this instance returns; set only by drop and never cleared, so a dropped
   * handler cannot be revived.
   */
  private boolean dropped;

  @Override
  public void drop() {
    // Only stops delivery: the handler holds no reference to the running operation, so the
    // operation keeps going and its results are ignored.
    dropped = true;
  }

  /**
   * The flag is checked at each event, not at wrap time, so events that arrive before drop pass
   * through and any that arrive after it are swallowed.
   */
  public <T> SettingCallback<T> wrap(final SettingCallback<T> callback) {

    return new SettingCallback<T>() {

      @Override
      public void onSuccess(T value) {
        if (!dropped) {
          callback.onSuccess(value);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }
    };
  }

  public DeviceConnection.FirmwareUpdateCallback wrap(final DeviceConnection.FirmwareUpdateCallback callback) {

    return new DeviceConnection.FirmwareUpdateCallback() {

      @Override
      public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      // Progress events are filtered too, so after drop a running update reports neither progress
      // nor its final success or failure.
      @Override
      public void onProgress(float status, String message) {
        if (!dropped) {
          callback.onProgress(status, message);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException exception) {
        if (!dropped) {
          callback.onFailure(exception);
        }
      }
    };
  }

  public DeviceConnection.CheckFirmwareCallback wrap(final DeviceConnection.CheckFirmwareCallback callback) {

    return new DeviceConnection.CheckFirmwareCallback() {

      @Override
      public void onDeviceUpToDate(DeviceFirmware deviceFirmware) {
        if (!dropped) {
          callback.onDeviceUpToDate(deviceFirmware);
        }
      }

      @Override
      public void onDeviceNeedsUpdate(DeviceFirmware firmware) {
        if (!dropped) {
          callback.onDeviceNeedsUpdate(firmware);
        }
      }

      @Override
      public void onError(DeviceConnectionException ex) {
        if (!dropped) {
          callback.onError(ex);
        }
      }
    };
  }

  public DeviceSetting.ValidationCallback wrap(final DeviceSetting.ValidationCallback callback) {

    return new DeviceSetting.ValidationCallback() {

      // The isValid and error pair is forwarded unchanged; the wrapper never inspects either
      // value.
      @Override
      public void onSuccess(boolean isValid, ErrorCode error) {
        if (!dropped) {
          callback.onSuccess(isValid, error);
        }
      }

      @Override
      public void onError(DeviceConnectionException ex) {
        if (!dropped) {
          callback.onError(ex);
        }
      }
    };
  }

  public StorageManager.WriteCallback wrap(final StorageManager.WriteCallback callback) {

    return new StorageManager.WriteCallback() {

      @Override
      public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      @Override
      public void onFailure(DeviceConnectionException ex) {
        if (!dropped) {
          callback.onFailure(ex);
        }
      }
    };
  }

  public StorageManager.ReadCallback wrap(final StorageManager.ReadCallback callback) {

    return new StorageManager.ReadCallback() {

      @Override
      public void onSuccess(Map map) {

        if (!dropped) {
          callback.onSuccess(map);
        }
      }

      @Override
      public void onFailure(DeviceConnectionException ex) {
        if (!dropped) {
          callback.onFailure(ex);
        }
      }
    };
  }

  public DeviceConnection.SyncSettingsCallback wrap(final DeviceConnection.SyncSettingsCallback callback) {
    return new DeviceConnection.SyncSettingsCallback() {
      @Override
      public void onSuccess() {
        if (!dropped) {
          callback.onSuccess();
        }
      }

      @Override
      public void onError(DeviceConnectionException ex) {
        if (!dropped) {
          callback.onError(ex);
        }
      }
    };
  }
}

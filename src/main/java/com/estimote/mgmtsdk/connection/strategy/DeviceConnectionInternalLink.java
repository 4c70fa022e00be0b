/*
 * Gives one client a detachable handle on a shared DeviceConnectionInternal: it registers the
 * client's connection callback and wraps callbacks so they are posted to the thread that created
 * the link. Creating a link calls linkAdded on the connection and detach() calls linkRemoved, so
 * the connection can track how many handles hold it.
 */
package com.estimote.mgmtsdk.connection.strategy;

import android.os.Handler;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.api.DeviceConnectionCallback;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;

public class DeviceConnectionInternalLink {

  private DeviceConnectionInternal deviceConnectionInternal;
  private DeviceConnectionCallback deviceConnectionCallback;

  private Handler handler;

  public DeviceConnectionInternalLink(DeviceConnectionInternal device) {
    deviceConnectionInternal = device;
    handler = new Handler();
    // Paired with linkRemoved in detach(); each constructed link counts once.
    device.linkAdded();
  }

  public DeviceConnectionInternal get() {
    return deviceConnectionInternal;
  }

  public DeviceConnectionCallback setDeviceConnectionCallback(DeviceConnectionCallback callback) {
    // Only one connection callback per link is registered at a time; the previous wrapper is
    // unregistered before the new one is added.
    if (deviceConnectionCallback != null) {
      deviceConnectionInternal.removeDeviceConnectionCallback(deviceConnectionCallback);
    }
    // The wrapper, not the raw callback, is stored and registered, so later removal passes the
    // same instance that was added.
    deviceConnectionCallback = wrap(callback);
    deviceConnectionInternal.addDeviceConnectionCallback(deviceConnectionCallback);

    return deviceConnectionCallback;
  }

  private DeviceConnectionCallback wrap(final DeviceConnectionCallback callback) {
    return new DeviceConnectionCallback() {
      @Override
      public void onConnected() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onConnected();
          }
        });
      }

      @Override
      public void onDisconnected() {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onDisconnected();
          }
        });
      }

      @Override
      public void onConnectionFailed(final DeviceConnectionException exception) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            callback.onConnectionFailed(exception);
          }
        });
      }
    };
  }

  public <T> SettingCallback wrap(final SettingCallback<T> callback) {
    return new SettingCallback<T>() {
      @Override
      public void onSuccess(final T value) {
        // Checked when the result arrives, so results of operations started before detach() are
        // dropped instead of reaching the client.
        if (deviceConnectionInternal != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onSuccess(value);
            }
          });
        }
      }

      @Override
      public void onFailure(final DeviceConnectionException exception) {
        if (deviceConnectionInternal != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              callback.onFailure(exception);
            }
          });
        }
      }
    };
  }

  public void detach() {
    if (deviceConnectionCallback != null) {
      deviceConnectionInternal.removeDeviceConnectionCallback(deviceConnectionCallback);
    }
    deviceConnectionInternal.linkRemoved();

    // Clearing the reference makes isAttached() false, makes get() return null and silences the
    // wrapped setting callbacks.
    deviceConnectionInternal = null;
  }

  public boolean isAttached() {
    return deviceConnectionInternal != null;
  }
}

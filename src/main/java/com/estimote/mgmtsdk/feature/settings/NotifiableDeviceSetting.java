/*
 * Adds push listening to a readable setting. Registering puts the listener into the internal
 * connection's listener table under this setting id, and unregistering removes the same listener
 * object from it.
 */
package com.estimote.mgmtsdk.feature.settings;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternalLink;
import com.estimote.mgmtsdk.feature.settings.mapping.SettingId;

/**
 * A readable setting whose changes the device pushes; each registered listener gets every new
 * value until it is unregistered.
 */
public class NotifiableDeviceSetting<T> extends ReadableDeviceSetting<T> {

  NotifiableDeviceSetting(DeviceConnectionInternalLink connection, SettingId<T> settingId, ReadHandler<T> readHandler,
                          boolean alwaysAvailable) {
    super(connection, settingId, readHandler, alwaysAvailable);
  }

  @SuppressWarnings("unchecked")
  public void registerStateChangeListener(SettingCallback<T> listener) {
    // Registering on a destroyed connection reports the failure to the listener itself. The
    // listener is passed on unwrapped, unlike the callbacks in get() and set().
    if (!connection.isAttached()) {
      listener.onFailure(new DeviceConnectionException("Cannot listen - your DeviceConnection object was destroyed."));
      return;
    }
    connection.get().registerSettingListener(settingId, listener);
  }

  public void unregisterStateChangeListener(SettingCallback<T> listener) {
    // Unregistering after the connection is destroyed does nothing and reports nothing.
    if (connection.isAttached()) {
      connection.get().unregisterSettingListener(settingId, listener);
    }
  }
}

/*
 * Reads one setting named by a PropertyDescriptor over a connection and delivers the typed result
 * through a SettingCallback.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.SettingCallback;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

public interface CustomReadHandler<T>
{
  void read(DeviceConnectionInternal connection, PropertyDescriptor<T> descriptor, SettingCallback<T> callback);
}

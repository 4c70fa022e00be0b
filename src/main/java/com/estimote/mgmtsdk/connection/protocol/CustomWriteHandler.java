/*
 * Writes a typed value for one property descriptor over a connection. Its callback carries no
 * result value, only success or a DeviceConnectionException.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;
import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;

public interface CustomWriteHandler<T>
{
  public interface CustomWriteHandlerCallback
  {
    void onSuccess();

    void onFailure(DeviceConnectionException exception);
  }

  void write(DeviceConnectionInternal connection, PropertyDescriptor<T> descriptor, T value, CustomWriteHandlerCallback callback);
}

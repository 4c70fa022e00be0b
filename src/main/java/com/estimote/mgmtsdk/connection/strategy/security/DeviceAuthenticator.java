/*
 * Common contract for authentication variants: authenticate runs against a device connection and
 * reports the result through AuthCallback, with failures carried as DeviceConnectionException.
 */
package com.estimote.mgmtsdk.connection.strategy.security;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.strategy.DeviceConnectionInternal;

/**
 * Unifies different authentication approaches for different devices
 */
public interface DeviceAuthenticator {

  interface AuthCallback {
    void onSuccess();

    void onFailure(DeviceConnectionException cause);
  }

  void authenticate(DeviceConnectionInternal connection, AuthCallback callback);
}

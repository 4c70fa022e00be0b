/*
 * Callback with three outcomes: success, failure with a MirrorException, or disconnection.
 */
package com.estimote.sdk.mirror.core.connection;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;

public interface OperationCallback {

  void onSuccess();

  void onFailure(MirrorException e);

  void onDisconnect();
}

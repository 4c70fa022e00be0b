package com.estimote.sdk.mirror.core.connection;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;

public interface MessageCallback {

  /**
   * The response keeps its own flags; check them before reading data.
   */
  void onSuccess(Message response);

  void onFailure(MirrorException e);

}

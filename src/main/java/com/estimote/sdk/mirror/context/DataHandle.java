package com.estimote.sdk.mirror.context;

/**
 * Handle returned for a display request; cancel withdraws that request.
 */
public interface DataHandle {

  void cancel();

}

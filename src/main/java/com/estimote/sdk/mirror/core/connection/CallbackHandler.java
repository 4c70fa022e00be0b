package com.estimote.sdk.mirror.core.connection;

/**
 * Handle tied to one callback; drop affects only that callback.
 */
public interface CallbackHandler {

  /**
   * Discard the callback we're attached to.
   */
  void drop();

}

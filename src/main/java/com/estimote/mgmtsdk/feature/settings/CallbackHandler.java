package com.estimote.mgmtsdk.feature.settings;

/**
 * Handle on a running operation; drop() silences the results still to come.
 */
public interface CallbackHandler {

  void drop();
}

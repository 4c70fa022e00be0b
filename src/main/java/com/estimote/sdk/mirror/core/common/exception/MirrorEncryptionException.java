/*
 * Checked MirrorException subtype, built from a message or by wrapping another exception as its
 * cause, so callers can catch it on its own.
 */
package com.estimote.sdk.mirror.core.common.exception;

public class MirrorEncryptionException extends MirrorException {

  public MirrorEncryptionException(String message) {
    super(message);
  }

  public MirrorEncryptionException(Exception e) {
    super(e);
  }
}

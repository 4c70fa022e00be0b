/*
 * Checked base exception that every onFailure callback here receives, built from a message or a
 * wrapped cause.
 */
package com.estimote.sdk.mirror.core.common.exception;

public class MirrorException extends Exception {

  public MirrorException(String message) {
    super(message);
  }

  public MirrorException(Exception e) {
    super(e);
  }
}

package com.estimote.sdk.mirror.core.common.exception;

/**
 * MirrorException subtype built from a message or a wrapped cause, which lets handlers tell this
 * failure apart from the others.
 */
public class MirrorMessageTransformationException extends MirrorException {

  public MirrorMessageTransformationException(String message) {
    super(message);
  }

  public MirrorMessageTransformationException(Exception e) {
    super(e);
  }
}

/*
 * MirrorException subtype that carries a numeric error code beside its message; getErrorCode
 * returns the code given at construction.
 */
package com.estimote.sdk.mirror.core.common.exception;

public class MirrorTemplateException extends MirrorException {

  private int code;

  public MirrorTemplateException(int errorCode, String errorMessage) {
    super(errorMessage);
    code = errorCode;
  }

  public int getErrorCode() {
    return code;
  }
}

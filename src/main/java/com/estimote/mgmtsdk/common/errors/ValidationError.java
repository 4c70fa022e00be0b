package com.estimote.mgmtsdk.common.errors;

/**
 * Outcome of checking a setting value before it is written; code 0 with an empty message when the
 * value passes.
 */
public class ValidationError implements ErrorCode {

    private final int code;
    private final String message;

    public ValidationError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

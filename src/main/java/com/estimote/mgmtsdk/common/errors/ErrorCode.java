/*
 * Contract for an error that exposes a numeric code and a readable message.
 */
package com.estimote.mgmtsdk.common.errors;

public interface ErrorCode {
    int getCode();
    String getMessage();
}

/*
 * Connection failure for a timeout, created only through the no-argument constructor.
 */
package com.estimote.mgmtsdk.common.exceptions;

public class TimeoutOperationException extends DeviceConnectionException {

}

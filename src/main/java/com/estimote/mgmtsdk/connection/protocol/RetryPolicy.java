/*
 * Decides whether a failed operation is retried, and supplies the retry delay and timeout.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface RetryPolicy
{
  boolean shouldTryAgain(DeviceConnectionException e);

  long getDelayMs();

  long getTimeoutMs();
}

/*
 * Retry rules for firmware updates, with a 30 s timeout and a 1 s delay. The count starts at 1, so
 * the first shouldTryAgain call returns false and nothing is retried.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public class DfuRetryPolicy implements RetryPolicy
{
  private final long timeout = 30000L;
  private final long delay = 1000L;
  private int tryCount = 1;

  public DfuRetryPolicy()
  {
  }

  @Override
  public boolean shouldTryAgain(DeviceConnectionException e)
  {
    tryCount--;
    return tryCount > 0;
  }

  @Override
  public long getDelayMs()
  {
    return delay;
  }

  @Override
  public long getTimeoutMs()
  {
    return timeout;
  }
}

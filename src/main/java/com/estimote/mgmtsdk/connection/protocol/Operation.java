/*
 * A unit of work that runs against a Protocol, reports through Notification, and supplies its own
 * RetryPolicy.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;

public interface Operation
{
  public interface Notification
  {
    void done();

    void failed(DeviceConnectionException e);
  }

  RetryPolicy getRetryPolicy();

  void onFailure(DeviceConnectionException e);

  void execute(Protocol protocol, Notification notif);
}

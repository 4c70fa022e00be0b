/*
 * Combines a fixed number of sub-writes into one parent callback, which hears success only after
 * all of them succeed, or failure once.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.connection.protocol.packet.Packet;

import java.util.Set;

public class CompoundWriteCallback implements Protocol.WriteCallback
{
  private int counter;
  private Protocol.WriteCallback parentCallback;
  private boolean failed = false;

  public CompoundWriteCallback(int counter, Protocol.WriteCallback parentCallback)
  {
    this.counter = counter;
    this.parentCallback = parentCallback;
  }

  @Override
  public void onSuccess(Set<Packet.StatusType> status)
  {
    // With a counter of 3, the third success reaches 0 and forwards that last status set. A
    // starting count of 0 would go negative and never report.
    counter--;
    if (counter == 0 && !failed)
    {
      parentCallback.onSuccess(status);
    }
  }

  @Override
  public void onFailure(DeviceConnectionException e)
  {
    counter--;
    // Only the first failure is forwarded; later failures and successes are swallowed.
    if (!failed)
    {
      failed = true;
      parentCallback.onFailure(e);
    }
  }
}

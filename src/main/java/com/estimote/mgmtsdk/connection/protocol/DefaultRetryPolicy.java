/*
 * Retry rules for ordinary operations: up to three tries, 500 ms between them and an 8 s timeout,
 * stopping at once for some error kinds.
 */
package com.estimote.mgmtsdk.connection.protocol;

import com.estimote.coresdk.connection.gatt.GattError;
import com.estimote.mgmtsdk.common.exceptions.BluetoothException;
import com.estimote.mgmtsdk.common.exceptions.DeviceConnectionException;
import com.estimote.mgmtsdk.common.exceptions.OperationException;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketError;
import com.estimote.mgmtsdk.connection.protocol.packet.PacketException;

public class DefaultRetryPolicy implements RetryPolicy
{
  private final long timeout = 8000L;
  private final long delay = 500L;
  private int tryCount = 3;

  public DefaultRetryPolicy()
  {
  }

  public DefaultRetryPolicy(int tryCount)
  {
    this.tryCount = tryCount;
  }

  @Override
  public boolean shouldTryAgain(DeviceConnectionException e)
  {
    // The count drops before any check, so the default of 3 gives true, true, false across three
    // calls; every call, even one with a null error, uses up a try.
    tryCount--;
    if (e != null)
    {
      try
      {
        // Rethrowing lets the catch clauses sort the exception by type. A packet or Bluetooth
        // error of any other kind falls through to the remaining-count check below.
        throw e;
      }
      catch (PacketException ex)
      {
        if (ex.getError() == PacketError.WRONG_REGISTER)
        {
          return false;
        }
      }
      catch (BluetoothException bex)
      {
        if (bex.getGattError() == GattError.DISCONNECTED)
        {
          return false;
        }
      }
      catch (OperationException oex)
      {
        return false;
      }
      catch (Exception ex)
      {
        return tryCount > 0;
      }
    }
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

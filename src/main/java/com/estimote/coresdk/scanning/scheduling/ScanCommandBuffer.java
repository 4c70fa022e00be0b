package com.estimote.coresdk.scanning.scheduling;

import com.estimote.coresdk.scanning.internal.ThreadedHandler;

/**
 * Holds scanner start and stop requests for a delay and then runs only the latest one, so a burst
 * of requests restarts the scanner once. Android stops delivering results to apps that start
 * scans too often, which this prevents.
 */
public class ScanCommandBuffer {

  private final ThreadedHandler handler;
  private long delayMillis;
  private ScanCommand pendingCommand;

  private final Runnable executePending = new Runnable() {
    @Override
    public void run() {
      ScanCommand command;
      synchronized (ScanCommandBuffer.this) {
        command = pendingCommand;
        pendingCommand = null;
      }
      if (command != null) {
        command.execute();
      }
    }
  };

  public ScanCommandBuffer(ThreadedHandler handler, long delayMillis) {
    this.handler = handler;
    this.delayMillis = delayMillis;
  }

  /**
   * Runs the command delayMillis after the first request still waiting; a later request replaces
   * an earlier one that has not run yet.
   */
  public synchronized void delayExecution(ScanCommand command) {
    boolean alreadyScheduled = pendingCommand != null;
    pendingCommand = command;
    if (!alreadyScheduled) {
      handler.postDelayed(executePending, delayMillis);
    }
  }

  public synchronized void setScanRequestDelay(long delayMillis) {
    this.delayMillis = delayMillis;
  }

  /**
   * Drops the waiting request, if any, without running it.
   */
  public synchronized void destroy() {
    handler.removeCallbacks(executePending);
    pendingCommand = null;
  }
}

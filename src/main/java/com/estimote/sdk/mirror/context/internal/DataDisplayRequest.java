/*
 * Groups the executor, dictionary, callbacks, operation, message listener, monitoring handle and
 * connection listener of one display request; it holds fields only and has no behaviour.
 */
package com.estimote.sdk.mirror.context.internal;

import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.Dictionary;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;

public class DataDisplayRequest {
  public ConnectionExecutor connection;
  public Dictionary dictionary;
  OperationCallback callback;
  ConnectionOperation operation;
  MessageListener jsonCallback;
  ContextMonitor.MonitoringHandle monitoringHandle;
  ConnectionListener connectionListener;
}

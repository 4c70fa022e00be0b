/*
 * Runs queued operations on one context connection strictly one at a time, and only while the
 * connection reports itself connected. The constructor's connection listener sets the connected
 * flag and starts the queue on connect. On disconnect or failure it reports to every item still
 * waiting in the queue and then empties it. Each finished operation clears the current slot and
 * starts the next item. A shared use count, raised by use() and lowered by the queued disconnect
 * operation, decides whether a non-forced disconnect really closes the link.
 */
package com.estimote.sdk.mirror.context.internal;

import com.estimote.sdk.mirror.core.common.exception.MirrorException;
import com.estimote.sdk.mirror.core.connection.ConnectionListener;
import com.estimote.sdk.mirror.core.connection.MirrorDevice;
import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.api.ContextConnection;
import com.estimote.sdk.mirror.core.connection.bt.MessageListener;
import com.estimote.sdk.mirror.core.connection.bt.MirrorChannel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ConnectionExecutor {
  private ContextConnection connection;
  private Queue<OperationItem> queue = new LinkedList<>();
  /**
   * The item now executing; while it is non-null driveQueue starts nothing else, which keeps the
   * one-at-a-time rule.
   */
  private OperationItem currentOperation;
  /**
   * Number of holders of this executor: each use() adds one and each executed disconnect operation
   * subtracts one, so the link closes only when the count reaches zero or below, or when forced.
   */
  private int useCount = 0;
  private boolean connected;

  public ConnectionExecutor(ContextConnection connection) {
    this.connection = connection;
    connection.registerConnectionListener(new ConnectionListener() {
      @Override
      public void onConnected() {
        connected = true;
        driveQueue();
      }

      @Override
      public void onDisconnected() {
        connected = false;
        // Iterating a copy lets a callback add to the queue during the loop without breaking
        // iteration; anything added that way is also dropped by the clear that follows.
        final List<OperationItem> queueCopy = new ArrayList<>(queue);
        for (OperationItem item : queueCopy) {
          // Only items still waiting are told; currentOperation is not cleared here, so after a
          // reconnect nothing new starts until the running operation calls back.
          item.callback.onDisconnect();
        }
        queue.clear();
      }

      @Override
      public void onFailure(MirrorException e) {
        connected = false;
        final List<OperationItem> queueCopy = new ArrayList<>(queue);
        for (OperationItem item : queueCopy) {
          item.callback.onFailure(e);
        }
        queue.clear();
      }

      @Override
      public void onSignalUpdate(int measuredPower) {

      }
    });
  }

  public void use() {
    useCount++;
  }

  public void connect() {
    // The connected flag changes only in the listener, so calls made before onConnected arrives
    // each reach connection.connect().
    if (!connected) connection.connect();
  }

  public boolean isConnected() {
    return connected;
  }

  /**
   * The disconnect waits in the queue behind earlier operations. Example: after two use() calls,
   * one disconnect(false) leaves the count at 1 and the link open; a second brings it to 0 and
   * closes it.
   */
  public void disconnect(final boolean force) {
    if (!isConnected()) return;

    enqueue(new ConnectionOperation() {
      @Override
      public void execute(ContextConnection connection, OperationCallback callback) {
        useCount--;
        // Connected is checked again at run time because an earlier queued operation may already
        // have dropped the link.
        if ((useCount <= 0 || force) && connection != null && connected) {
          connection.disconnect();
        }
        callback.onSuccess();
      }
    }, new OperationCallback() {
      @Override
      public void onDisconnect() {

      }

      @Override
      public void onFailure(MirrorException e) {

      }

      @Override
      public void onSuccess() {

      }
    });
  }

  /**
   * Added beside the executor's own listener on the same connection, so both receive every event.
   */
  public void registerListener(ConnectionListener listener) {
    if (connection != null) {
      connection.registerConnectionListener(listener);
    }
  }

  public void unregisterListener(ConnectionListener listener) {
    if (connection != null) {
      connection.unregisterConnectionListener(listener);
    }
  }

  public void registerMessageListener(MessageListener listener) {
    // Message listeners are always bound to the USER channel.
    if (connection != null) connection.registerMessageListener(MirrorChannel.USER, listener);
  }

  public void unregisterMessageListener(MessageListener listener) {
    if (connection != null) connection.unregisterMessageListener(MirrorChannel.USER, listener);
  }

  /**
   * If an operation calls back synchronously inside execute, the next item starts recursively on
   * the same call stack.
   */
  private synchronized void driveQueue() {
    if (queue.isEmpty() || !connected || currentOperation != null) {
      return;
    }
    currentOperation = queue.poll();
    try {
      currentOperation.operation.execute(connection, new OperationCallback() {
        @Override
        public void onSuccess() {
          try {
            if (currentOperation != null) {
              currentOperation.callback.onSuccess();
            }
          } finally {
            currentOperation = null;
            driveQueue();
          }
        }

        @Override
        public void onDisconnect() {
          try {
            if (currentOperation != null) {
              currentOperation.callback.onDisconnect();
            }
          } finally {
            currentOperation = null;
            driveQueue();
          }
        }

        @Override
        public void onFailure(MirrorException e) {
          try {
            if (currentOperation != null) {
              currentOperation.callback.onFailure(e);
            }
          } finally {
            currentOperation = null;
            driveQueue();
          }
        }
      });
    } catch (Exception e) {
      // A synchronous exception from execute becomes a MirrorException failure for that item, and
      // the queue moves on.
      try {
        currentOperation.callback.onFailure(new MirrorException(e));
      } finally {
        currentOperation = null;
        driveQueue();
      }
    }
  }

  /**
   * Synchronized like driveQueue; the new item starts at once only if the connection is up and
   * idle.
   */
  public synchronized void enqueue(ConnectionOperation operation, OperationCallback callback) {
    queue.add(new OperationItem(operation, callback));
    driveQueue();
  }

  public MirrorDevice getMirrorDevice() {
    return connection.getMirrorDevice();
  }

  /**
   * Pairs an operation with the caller's callback that gets its outcome.
   */
  private static class OperationItem {
    public final ConnectionOperation operation;
    public final OperationCallback callback;

    public OperationItem(ConnectionOperation operation, OperationCallback callback) {
      this.operation = operation;
      this.callback = callback;
    }
  }
}

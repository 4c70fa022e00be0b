/*
 * Work that ConnectionExecutor runs against the connection; it must call one of the callback's
 * methods, because the next queued item starts only after that.
 */
package com.estimote.sdk.mirror.context.internal;

import com.estimote.sdk.mirror.core.connection.OperationCallback;
import com.estimote.sdk.mirror.core.connection.api.ContextConnection;

public interface ConnectionOperation {
  void execute(ContextConnection connection, OperationCallback callback);
}

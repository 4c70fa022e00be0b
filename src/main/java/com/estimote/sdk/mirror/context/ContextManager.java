package com.estimote.sdk.mirror.context;

import com.estimote.sdk.mirror.context.predicates.ContextPredicate;
import com.estimote.sdk.mirror.core.connection.Dictionary;

/**
 * Contract for asking that a Dictionary be shown while a ContextPredicate holds, returning a
 * handle to cancel it, and for dropping all requests.
 */
public interface ContextManager {
  DataHandle display(Dictionary data, ContextPredicate contextPredicate, boolean deleteAfterDisplay, DisplayCallback callback);

  void clearDisplayRequests();
}

package com.estimote.sdk.mirror.core.connection;

import android.os.Handler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Fans calls on a listener interface out to every registered listener, on the handler's thread.
 * call() gives one object of the interface: each call on it copies the listeners registered at
 * that moment and posts the call to each of them, so listeners added or removed afterwards (also
 * from inside a callback) don't change where it goes.
 */
public class ListenerDispatcher<T> {

  private final Handler handler;
  private final Class<T> listenerClass;
  private final CopyOnWriteArraySet<T> listeners = new CopyOnWriteArraySet<>();
  private final T proxy;

  public ListenerDispatcher(Handler handler, Class<T> listenerClass) {
    this.handler = handler;
    this.listenerClass = listenerClass;
    this.proxy = listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(),
        new Class<?>[]{listenerClass}, new Dispatch()));
  }

  public T call() {
    return proxy;
  }

  public void register(T listener) {
    listeners.add(listener);
  }

  public void unregister(T listener) {
    listeners.remove(listener);
  }

  public void clearAll() {
    listeners.clear();
  }

  private class Dispatch implements InvocationHandler {
    @Override
    public Object invoke(Object self, final Method method, final Object[] args) {
      if (method.getDeclaringClass() == Object.class) {
        // The proxy itself is registered as a listener elsewhere: it is equal only to itself.
        switch (method.getName()) {
          case "equals": return self == args[0];
          case "hashCode": return System.identityHashCode(self);
          default: return listenerClass.getSimpleName() + " dispatcher";
        }
      }
      final List<T> snapshot = new ArrayList<>(listeners);
      for (final T listener : snapshot) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              method.invoke(listener, args);
            } catch (ReflectiveOperationException e) {
              throw new RuntimeException(e);
            }
          }
        });
      }
      return null;
    }
  }
}

/*
 * Runs posted Runnables on its own named HandlerThread. After quit, post and postDelayed silently
 * drop new work, while removeCallbacks still reaches the handler.
 */
package com.estimote.coresdk.scanning.internal;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** @hide */
public class ThreadedHandler {
  private final Handler handler;
  private final HandlerThread handlerThread;
  private boolean didQuit;

  public ThreadedHandler(String name, int priority) {
    handlerThread = new HandlerThread(name, priority);
    // The thread must be started before getLooper so the Handler gets a live looper.
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
    didQuit = false;
  }

  public void quit() {
    // From API 18, quitSafely lets messages that are already due run first; older releases use
    // quit, which drops pending ones.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      handlerThread.quitSafely();
    } else {
      handlerThread.quit();
    }
    didQuit = true;
  }

  public void post(Runnable r) {
    if (!didQuit) {
      handler.post(r);
    }
  }

  public Looper getLooper() {
    return handlerThread.getLooper();
  }

  public void removeCallbacks(Runnable r) {
    handler.removeCallbacks(r);
  }

  public void postDelayed(Runnable r, long delayMs) {
    if (!didQuit) {
      handler.postDelayed(r, delayMs);
    }
  }
}

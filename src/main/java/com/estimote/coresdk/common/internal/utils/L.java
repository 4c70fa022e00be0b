package com.estimote.coresdk.common.internal.utils;

import android.util.Log;

/**
 * SDK-wide logger writing to android.util.Log under one tag. Debug and verbose lines are written
 * only while debug logging is enabled; info, warnings and errors are always written.
 */
public class L {

  private static final String TAG = "EstimoteSDK";

  private static volatile boolean debugLogging = false;

  /**
   * Crash reporting is not part of this build, so the flag is only kept for callers that ask.
   */
  private static volatile boolean crashlyticsLogging = false;

  private L() {
  }

  public static void enableDebugLogging(boolean enabled) {
    debugLogging = enabled;
  }

  public static void enableCrashlyticsLogging(boolean enabled) {
    crashlyticsLogging = enabled;
  }

  public static void d(String msg) {
    if (debugLogging) {
      Log.d(TAG, msg);
    }
  }

  /**
   * Logs only when the caller's own switch (usually a DBG constant) and debug logging are both on.
   */
  public static void d(boolean enabled, String msg) {
    if (enabled) {
      d(msg);
    }
  }

  public static void v(String msg) {
    if (debugLogging) {
      Log.v(TAG, msg);
    }
  }

  public static void i(String msg) {
    Log.i(TAG, msg);
  }

  public static void w(String msg) {
    Log.w(TAG, msg);
  }

  public static void e(String msg) {
    Log.e(TAG, msg);
  }

  public static void e(String msg, Throwable t) {
    Log.e(TAG, msg, t);
  }

  public static void wtf(String msg) {
    Log.wtf(TAG, msg);
  }

  public static void wtf(String msg, Throwable t) {
    Log.wtf(TAG, msg, t);
  }
}

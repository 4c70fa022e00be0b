/*
 * Gates Android logging behind one static switch: each level method writes the message under one
 * fixed tag only while the switch is on, so all of this app's output can be silenced or restored
 * with a single call.
 */
package com.estimote.apps.main;

import android.util.Log;

public class EstimoteAppLogger {

  private static final String ESTIMOTE_APP_TAG = "EstimoteAppAndroid";
  /**
   * Starts false, so nothing is logged until enableLogging(true) runs; the flag is static and
   * shared by every caller in the process.
   */
  private static boolean ENABLE_APP_LOGGING = false;

  public static void enableLogging(boolean enableLogging) {
    ENABLE_APP_LOGGING = enableLogging;
  }

  public static void v(String msg) {
    if (ENABLE_APP_LOGGING) Log.v(ESTIMOTE_APP_TAG, msg);
  }

  public static void d(String msg) {
    if (ENABLE_APP_LOGGING) Log.d(ESTIMOTE_APP_TAG, msg);
  }

  public static void i(String msg) {
    if (ENABLE_APP_LOGGING) Log.i(ESTIMOTE_APP_TAG, msg);
  }

  public static void w(String msg) {
    if (ENABLE_APP_LOGGING) Log.w(ESTIMOTE_APP_TAG, msg);
  }

  public static void e(String msg) {
    if (ENABLE_APP_LOGGING) Log.e(ESTIMOTE_APP_TAG, msg);
  }

  // Assert level, logged through Log.wtf
  public static void a(String msg) {
    if (ENABLE_APP_LOGGING) Log.wtf(ESTIMOTE_APP_TAG, msg);
  }
}

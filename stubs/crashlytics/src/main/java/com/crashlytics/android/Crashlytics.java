package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Stand-in (Crashlytics is not served): no crash service is reached; the user's email is written
 * to android.util.Log once Fabric has started the kit.
 */
public class Crashlytics extends Kit {
  private static final String TAG = "Crashlytics";

  @Override protected void onStart(Context context) {
    Log.i(TAG, "started for " + context.getPackageName());
  }

  public static void setUserEmail(String email) {
    check();
    Log.i(TAG, "user " + email);
  }

  private static void check() {
    if (!Fabric.isInitialized()) {
      throw new IllegalStateException("Crashlytics must be initialized by calling Fabric.with(Context) prior to calling Crashlytics.getInstance()");
    }
  }
}

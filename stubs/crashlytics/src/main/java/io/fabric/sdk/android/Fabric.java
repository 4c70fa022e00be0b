package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in (Fabric is not served): starts the kits it is given. */
public final class Fabric {
  private static Fabric instance;

  private Fabric() {
  }

  public static synchronized Fabric with(Context context, Kit... kits) {
    for (Kit kit : kits) {
      kit.onStart(context.getApplicationContext());
    }
    instance = new Fabric();
    return instance;
  }

  public static synchronized boolean isInitialized() {
    return instance != null;
  }
}

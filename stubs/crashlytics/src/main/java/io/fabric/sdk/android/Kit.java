package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in (Fabric is not served): a kit that Fabric.with starts. */
public abstract class Kit {
  protected abstract void onStart(Context context);
}

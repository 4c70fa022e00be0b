package com.estimote.coresdk.common.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Debug switches. A switch is on when the application's manifest carries a meta-data entry named
 * "com.estimote.coresdk.flag." plus the switch name, with the value true.
 */
public enum Flags {
  DISABLE_BT_RECOVERY,
  FORCE_OLD_SCANNING_API,
  ENABLE_FIRMWARE_OVERRIDE,
  DISABLE_FIRMWARE_CACHING;

  private static final String META_DATA_PREFIX = "com.estimote.coresdk.flag.";

  public boolean isSet(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      Bundle metaData = info.metaData;
      return metaData != null && metaData.getBoolean(META_DATA_PREFIX + name(), false);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}

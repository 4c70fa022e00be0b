/*
 * Decides from the manufacturer and model strings whether batched scan results and hardware scan
 * filters may be used; each check returns true unless the device matches a listed prefix.
 */
package com.estimote.coresdk.scanning.internal;

import android.os.Build;

//TODO these can be parametrized more
public class DeviceUtils {

  public static boolean canUseBatchScanMode() {
    if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) != 0) {
      return true;
    }

    // Batch scan mode is disabled on Samsung SM-G* models
    if (Build.MODEL.toLowerCase().startsWith("sm-g")) {
      return false;
    }

    return true;
  }

  public static boolean canUseHardwareFilters() {
    if ("motorola".compareToIgnoreCase(Build.MANUFACTURER) == 0 && (Build.MODEL.toLowerCase().startsWith("motoe") || Build.MODEL.toLowerCase().startsWith("xt1526") || Build.MODEL.toLowerCase().startsWith("xt1021") || Build.MODEL.toLowerCase().startsWith("xt0000"))) {
      return false;
    }

    // Only SM-G90 models are blocked here, so an SM-G930 keeps hardware filters while
    // canUseBatchScanMode still turns batching off for it.
    if ("samsung".compareToIgnoreCase(Build.MANUFACTURER) == 0 && (Build.MODEL.toLowerCase().startsWith("sm-g90"))) {
      return false;
    }

    return true;
  }
}

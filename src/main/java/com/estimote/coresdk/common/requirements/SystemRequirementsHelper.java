package com.estimote.coresdk.common.requirements;

import android.app.ActivityManager;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

/**
 * Device and app state queries behind the requirement checks.
 */
public class SystemRequirementsHelper {

  private SystemRequirementsHelper() {
  }

  /**
   * True when the device has Bluetooth Low Energy hardware.
   */
  public static boolean isBluetoothLeAvailable(Context context) {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        && manager != null && manager.getAdapter() != null;
  }

  /**
   * True while this app's process is the one the user is interacting with.
   */
  public static boolean isForegroundApp(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
    if (processes == null) {
      return false;
    }
    for (ActivityManager.RunningAppProcessInfo process : processes) {
      if (process.pid == Process.myPid()) {
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
      }
    }
    return false;
  }
}

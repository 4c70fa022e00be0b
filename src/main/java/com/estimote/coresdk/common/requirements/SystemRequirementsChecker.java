/*
 * Decides whether beacon scanning can run by collecting every unmet requirement into an EnumSet.
 * It then either hands that set to a caller's Callback or, through checkWithDefaultDialogs, turns
 * each entry into a system request or dialog. Both entry points return true only when the set is
 * empty, and in that case the callback is never invoked. The location entries are computed only on
 * Android 6 and later, so on older systems the set holds at most one Bluetooth entry.
 */
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import java.util.EnumSet;

/**
 * Checks what beacon scanning needs: Bluetooth LE hardware, Bluetooth switched on and, from
 * Android 6, the location permission and location services (Android delivers no scan results
 * without them).
 */
public class SystemRequirementsChecker {

  /**
   * Passed to requestPermissions so the activity can recognise the answer to this request in its
   * onRequestPermissionsResult.
   */
  private static final int LOCATION_PERMISSION_REQUEST_CODE = 0x5ca1;

  public enum Requirement {
    /**
     * The device has no Bluetooth Low Energy; nothing can fix it.
     */
    BLUETOOTH_LE_NOT_SUPPORTED,
    BLUETOOTH_DISABLED,
    LOCATION_PERMISSION_NOT_GRANTED,
    LOCATION_DISABLED
  }

  public interface Callback {
    void onRequirementsMissing(EnumSet<Requirement> requirements);
  }

  private SystemRequirementsChecker() {
  }

  /**
   * @return true when every requirement is met; otherwise the callback gets the missing ones first
   */
  public static boolean check(Context context, Callback callback) {
    // Computed once, so the callback and the return value describe the same snapshot of the device
    // state.
    EnumSet<Requirement> missing = findMissingRequirements(context);
    if (!missing.isEmpty()) {
      callback.onRequirementsMissing(missing);
    }
    return missing.isEmpty();
  }

  /**
   * Like check, and asks the user to fix what is missing: the permission request, the system's
   * Bluetooth switch dialog and a dialog leading to the location settings.
   */
  public static boolean checkWithDefaultDialogs(final Activity activity) {
    return check(activity, new Callback() {
      @Override
      public void onRequirementsMissing(EnumSet<Requirement> requirements) {
        // Each entry is handled on its own, so one call can open the permission request, the
        // Bluetooth prompt and the settings dialog together. BLUETOOTH_LE_NOT_SUPPORTED gets no
        // prompt here.
        if (requirements.contains(Requirement.LOCATION_PERMISSION_NOT_GRANTED)) {
          requestLocationPermission(activity);
        }
        if (requirements.contains(Requirement.BLUETOOTH_DISABLED)) {
          activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        }
        if (requirements.contains(Requirement.LOCATION_DISABLED)) {
          new AlertDialog.Builder(activity)
              .setTitle("Location services are off")
              .setMessage("Scanning for beacons needs location services. Turn them on in the settings.")
              .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
              })
              .setNegativeButton(android.R.string.cancel, null)
              .show();
        }
      }
    });
  }

  private static EnumSet<Requirement> findMissingRequirements(Context context) {
    EnumSet<Requirement> missing = EnumSet.noneOf(Requirement.class);
    // The else-if keeps the two Bluetooth entries exclusive. isBluetoothLeAvailable has already
    // confirmed that the adapter is non-null before isEnabled is called on it, and a device
    // without BLE is never also reported as disabled.
    if (!SystemRequirementsHelper.isBluetoothLeAvailable(context)) {
      missing.add(Requirement.BLUETOOTH_LE_NOT_SUPPORTED);
    } else if (!((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().isEnabled()) {
      missing.add(Requirement.BLUETOOTH_DISABLED);
    }
    // Below Android 6 these checks are skipped, so only a Bluetooth entry can be reported there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (!hasLocationPermission(context)) {
        missing.add(Requirement.LOCATION_PERMISSION_NOT_GRANTED);
      }
      if (!isLocationEnabled(context)) {
        missing.add(Requirement.LOCATION_DISABLED);
      }
    }
    return missing;
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static boolean hasLocationPermission(Context context) {
    // Either coarse or fine location is enough. An app granted only fine location therefore
    // passes, even though requestLocationPermission asks for coarse.
    return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
  }

  private static boolean isLocationEnabled(Context context) {
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // A null LocationManager counts as disabled; otherwise it is enough for either the GPS or the
    // network provider to be on.
    return locationManager != null
        && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
  }

  @TargetApi(Build.VERSION_CODES.M)
  private static void requestLocationPermission(Activity activity) {
    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
  }
}

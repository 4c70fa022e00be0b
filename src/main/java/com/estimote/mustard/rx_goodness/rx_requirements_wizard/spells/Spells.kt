/*
 * Checks each scanning requirement and, where it can, brings it about, reporting the outcome as a
 * RequirementState inside a Single. The permission and location checks run in fromCallable, so
 * nothing is read until subscription and the result reflects the state at that moment. The phone
 * Bluetooth spell may open the system enable dialog through RxActivityResult and wait for the
 * user's answer. The Android Things spells switch Bluetooth on directly, check the Bluetooth
 * permissions, and reuse the phone location-permission check.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.estimote.mustard.rx_goodness.rx_activity_result.RxActivityResult
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Single

/**
 * Any result other than PERMISSION_GRANTED, such as PERMISSION_DENIED, counts as not granted; the
 * check passes if either the calling process or this app holds the permission.
 */
private fun Context.isGranted(permission: String) =
        checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

/**
 * Scanning needs a location permission from Android 6 on; below that it is granted at install.
 */
class LocationPermissionFulfillRequirementSpell : FulfillRequirementSpell {
    /**
     * Either fine or coarse location is enough, so an app granted only coarse location is still
     * reported as fulfilled.
     */
    override fun fulfill(context: Context): Single<RequirementState> = Single.fromCallable {
        // For example, on API 22 the version test alone gives true; on API 23 the permission
        // checks decide.
        RequirementState(Requirement.LOCATION_PERMISSION,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || context.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                        || context.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}

/**
 * When Bluetooth is off and the context is an activity, the system dialog asks the user to turn
 * it on; the requirement is met if the user agrees.
 */
class BluetoothEnabledFulfillRequirementSpell : FulfillRequirementSpell {
    /**
     * Three outcomes: already on gives true at once, no adapter or a non-activity context gives
     * false without asking, and otherwise the user decides.
     */
    override fun fulfill(context: Context): Single<RequirementState> {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Testing isEnabled first keeps the dialog from appearing when Bluetooth is already on.
        if (adapter != null && adapter.isEnabled) return Single.just(RequirementState(Requirement.BLUETOOTH_ENABLED, true))
        // The enable dialog must be started for a result from an Activity, so a service or
        // application context only gets false; a device without an adapter can never fulfil.
        if (adapter == null || context !is Activity) return Single.just(RequirementState(Requirement.BLUETOOTH_ENABLED, false))
        // Only the first activity result counts; a cancelled dialog or any code other than
        // RESULT_OK gives false, and a stream that ends without a result fails the Single.
        return RxActivityResult(context)
                .startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH)
                .firstOrError()
                .map { RequirementState(Requirement.BLUETOOTH_ENABLED, it.resultCode == Activity.RESULT_OK) }
    }

    private companion object {
        /**
         * Request code that tells this request's result apart from the activity's other results.
         */
        const val REQUEST_ENABLE_BLUETOOTH = 0xB7
    }
}

/**
 * Scan results reach apps from Android 6 on only while location services are on.
 */
class LocationEnabledFulfillRequirementSpell : FulfillRequirementSpell {
    override fun fulfill(context: Context): Single<RequirementState> = Single.fromCallable {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either the GPS or the network provider being on is enough; below API 23 the result is
        // true without asking the LocationManager.
        RequirementState(Requirement.LOCATION_ENABLED,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }
}

/**
 * Android Things grants permissions at install and lets apps switch Bluetooth on without asking.
 */
class AndroidThingsBluetoothEnabledFulfillRequirementSpell : FulfillRequirementSpell {
    override fun fulfill(context: Context): Single<RequirementState> = Single.fromCallable {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // enable() is called only when the adapter is off, because of the short-circuit; its true
        // means switching on was started, which is reported as fulfilled.
        RequirementState(Requirement.BLUETOOTH_ENABLED, adapter != null && (adapter.isEnabled || adapter.enable()))
    }
}

class AndroidThingsBluetoothPermissionFulfillRequirement : FulfillRequirementSpell {
    override fun fulfill(context: Context): Single<RequirementState> = Single.fromCallable {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted, and there is no API-level shortcut
        // here.
        RequirementState(Requirement.BLUETOOTH_PERMISSION,
                context.isGranted(Manifest.permission.BLUETOOTH) && context.isGranted(Manifest.permission.BLUETOOTH_ADMIN))
    }
}

class AndroidThingsLocationPermissionFulfillRequirementSpell : FulfillRequirementSpell {
    /**
     * Delegates to the phone check, so the same rule applies: true below API 23, or with either
     * location permission.
     */
    override fun fulfill(context: Context): Single<RequirementState> =
            LocationPermissionFulfillRequirementSpell().fulfill(context)
}

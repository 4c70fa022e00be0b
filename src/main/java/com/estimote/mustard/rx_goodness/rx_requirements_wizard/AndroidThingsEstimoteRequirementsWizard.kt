/*
 * Checks three Android Things requirements in a fixed order (Bluetooth permission, Bluetooth
 * enabled, then location permission) and reports which ones are still unmet. Each spell's fulfill
 * returns a Single whose result carries a fulfilled flag and a requirement type. The private
 * extension functions chain these Singles with flatMap, so each check starts only after the
 * previous one succeeds, and they pass a list of unmet types along the chain. Nothing runs until
 * notifyCallbacks subscribes.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.content.Context
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsBluetoothPermissionFulfillRequirement
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.AndroidThingsLocationPermissionFulfillRequirementSpell
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class AndroidThingsEstimoteRequirementsWizard(private val bluetoothEnabled: AndroidThingsBluetoothEnabledFulfillRequirementSpell,
                                              private val bluetoothPermission: AndroidThingsBluetoothPermissionFulfillRequirement,
                                              private val locationPermission: AndroidThingsLocationPermissionFulfillRequirementSpell) : RequirementsWizard {

    override fun fulfillRequirements(context: Context,
                                     onRequirementsFulfilled: () -> Unit,
                                     onRequirementsMissing: (List<Requirement>) -> Unit,
                                     onError: (Throwable) -> Unit) {

        checkAndFulfillBluetoothPermission(context)
                .checkAndFulfillBluetoothEnabled(context)
                .checkAndFulfillLocationEnabled(context)
                .notifyCallbacks(onRequirementsFulfilled, onRequirementsMissing, onError)
    }

    private fun checkAndFulfillBluetoothPermission(context: Context): Single<List<Requirement>> {
        // Seeds the list: it is empty when the permission is granted, otherwise it holds just this
        // requirement's type.
        return bluetoothPermission
                .fulfill(context)
                .map { if (it.fulfilled) emptyList<Requirement>() else listOf(it.type) }
    }

    private fun Single<List<Requirement>>.checkAndFulfillBluetoothEnabled(context: Context): Single<List<Requirement>> {
        // Appends instead of replacing, which keeps unmet types in check order; for example, a
        // missing permission plus Bluetooth being off gives a two-element list with the permission
        // first.
        return flatMap { requirementsNotFulfilled ->
            bluetoothEnabled.fulfill(context)
                    .map { if (it.fulfilled) requirementsNotFulfilled else requirementsNotFulfilled + it.type }
        }
    }

    private fun Single<List<Requirement>>.checkAndFulfillLocationEnabled(context: Context): Single<List<Requirement>> {
        // Uses the location permission spell, so its unmet type is added last.
        return flatMap { requirementsNotFulfilled ->
            locationPermission.fulfill(context)
                    .map { if (it.fulfilled) requirementsNotFulfilled else requirementsNotFulfilled + it.type }
        }
    }

    private fun Single<List<Requirement>>.notifyCallbacks(onRequirementsFulfilled: () -> Unit,
                                                          onRequirementsMissing: (List<Requirement>) -> Unit,
                                                          onError: (Throwable) -> Unit): Disposable {
        // An empty list means all three checks passed. An error from any spell skips the remaining
        // checks and goes only to onError.
        return subscribe(
                { if (it.isEmpty()) onRequirementsFulfilled() else onRequirementsMissing(it) },
                { onError(it) }
        )
    }
}

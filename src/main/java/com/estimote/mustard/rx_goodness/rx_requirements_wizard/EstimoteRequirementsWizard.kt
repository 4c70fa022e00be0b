/*
 * Runs three injected FulfillRequirementSpell instances one after another (location permission,
 * Bluetooth enabled, location enabled) and reports the outcome through callbacks. Each step maps
 * its spell's result either to the incoming list of unmet requirement types or to that list plus
 * its own type. The final list therefore names every unmet requirement in check order. Nothing
 * runs until notifyCallbacks subscribes.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.content.Context
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.FulfillRequirementSpell
import io.reactivex.Single
import io.reactivex.disposables.Disposable

class EstimoteRequirementsWizard(private val fulfillLocationRequirementsSpell: FulfillRequirementSpell,
                                 private val fulfillBluetoothEnabledRequirementSpell: FulfillRequirementSpell,
                                 private val fulfillLocationEnabledRequirementSpell: FulfillRequirementSpell) : RequirementsWizard {

    override fun fulfillRequirements(context: Context,
                                     onRequirementsFulfilled: () -> Unit,
                                     onRequirementsMissing: (List<Requirement>) -> Unit,
                                     onError: (Throwable) -> Unit) {

        checkAndFulfillLocationPermission(context)
                .checkAndFulfillBluetoothEnabled(context)
                .checkAndFulfillLocationEnabled(context)
                .notifyCallbacks(onRequirementsFulfilled, onRequirementsMissing, onError)
    }

    private fun checkAndFulfillLocationPermission(context: Context): Single<List<Requirement>> {
        // The first spell starts the chain with either an empty list or a single-element list.
        return fulfillLocationRequirementsSpell
                .fulfill(context)
                .map { if (it.fulfilled) emptyList<Requirement>() else listOf(it.type) }
    }

    private fun Single<List<Requirement>>.checkAndFulfillBluetoothEnabled(context: Context): Single<List<Requirement>> {
        // flatMap waits for the previous spell's result before calling fulfill on the next spell,
        // so the spells never run at the same time.
        return flatMap { requirementsNotFulfilled ->
            fulfillBluetoothEnabledRequirementSpell.fulfill(context)
                    .map { if (it.fulfilled) requirementsNotFulfilled else requirementsNotFulfilled + it.type }
        }
    }

    private fun Single<List<Requirement>>.checkAndFulfillLocationEnabled(context: Context): Single<List<Requirement>> {
        // If location permission and location enabled both fail but Bluetooth passes, the result
        // holds those two types in that order.
        return flatMap { requirementsNotFulfilled ->
            fulfillLocationEnabledRequirementSpell.fulfill(context)
                    .map { if (it.fulfilled) requirementsNotFulfilled else requirementsNotFulfilled + it.type }
        }
    }

    private fun Single<List<Requirement>>.notifyCallbacks(onRequirementsFulfilled: () -> Unit,
                                                          onRequirementsMissing: (List<Requirement>) -> Unit,
                                                          onError: (Throwable) -> Unit): Disposable {
        // A Single ends in either success or error, so each subscription runs exactly one of
        // onRequirementsFulfilled, onRequirementsMissing or onError.
        return subscribe(
                { if (it.isEmpty()) onRequirementsFulfilled() else onRequirementsMissing(it) },
                { onError(it) }
        )
    }
}

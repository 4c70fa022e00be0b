package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import android.content.Context

interface RequirementsWizard {

    /**
     * Checks, and where it can asks the user to fulfil, each requirement; then calls exactly one of
     * the callbacks.
     */
    fun fulfillRequirements(context: Context,
                            onRequirementsFulfilled: () -> Unit,
                            onRequirementsMissing: (List<Requirement>) -> Unit,
                            onError: (Throwable) -> Unit)
}

package com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells

import android.content.Context
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.Requirement
import io.reactivex.Single

interface FulfillRequirementSpell {
    fun fulfill(context: Context): Single<RequirementState>
}

/**
 * The outcome of one spell: whether its requirement is met after the spell has run.
 */
data class RequirementState(val type: Requirement, val fulfilled: Boolean)

/*
 * Builds the default RequirementsWizard from three spell objects, one each for location
 * permission, Bluetooth enabled and location enabled.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.BluetoothEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.LocationEnabledFulfillRequirementSpell
import com.estimote.mustard.rx_goodness.rx_requirements_wizard.spells.LocationPermissionFulfillRequirementSpell

object RequirementsWizardFactory {

    @JvmStatic
    fun createEstimoteRequirementsWizard(): RequirementsWizard =
            EstimoteRequirementsWizard(
                    LocationPermissionFulfillRequirementSpell(),
                    BluetoothEnabledFulfillRequirementSpell(),
                    LocationEnabledFulfillRequirementSpell())
}

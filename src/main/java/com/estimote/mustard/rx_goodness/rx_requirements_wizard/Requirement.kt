/*
 * Names the conditions a RequirementsWizard can report through onRequirementsMissing.
 */
package com.estimote.mustard.rx_goodness.rx_requirements_wizard

enum class Requirement {
    LOCATION_PERMISSION,
    BLUETOOTH_PERMISSION,
    BLUETOOTH_ENABLED,
    LOCATION_ENABLED
}

package com.estimote.internal_plugins_api.scanning

/**
 * LTE beacon packet. Extends regular [EstimoteConnectivity] packet.
 *
 */
interface EstimoteLteBeacon : EstimoteConnectivity {
    /**
     * It is redeclared from EstimoteConnectivity without change, so its type and meaning stay the
     * same.
     */
    override val isButtonPressed: Boolean
}

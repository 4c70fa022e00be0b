/*
 * Callbacks reporting each outcome of the connectivity and location beacon scans.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

interface LookingForBeaconsView {
    fun onConnectivityPacketFound()
    fun onNoConnectivityPacketFound()
    fun onLocationPacketFound()
    fun onNoLocationPacketFound()
    fun onNoSupportedBeaconsFound()
}

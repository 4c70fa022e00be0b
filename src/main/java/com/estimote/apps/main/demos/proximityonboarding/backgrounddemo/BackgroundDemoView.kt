/*
 * Screen callbacks for the background demo: beacon notifications, multiple-beacon results, success
 * screen and monitoring errors.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo

interface BackgroundDemoView {
    fun onMultipleBeaconsFound(devicesIds: List<String>)
    fun showNotification(devicesIds: String)
    fun cancelNotification()
    fun showSuccessScreen()
    fun onEstimoteMonitoringError(message : String?)
}

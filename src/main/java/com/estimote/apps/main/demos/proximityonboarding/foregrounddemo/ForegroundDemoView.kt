/*
 * Display operations the foreground demo presenter calls to paint beacon-area backgrounds, plus
 * hooks for the button, errors and beacon colours.
 */
package com.estimote.apps.main.demos.proximityonboarding.foregrounddemo

import android.widget.ImageView

interface ForegroundDemoView {
    fun showButton()

    fun setBeaconBackground(deviceId: String)

    fun setMultipleBeaconsBackground(devicesIds: List<String>)

    fun clearBackground()

    fun onEstimoteMonitoringError(message: String?)

    fun showBeaconColor(beaconImageView: ImageView, deviceId: String?)
}

/*
 * Callbacks the pick screen offers its presenter: go to tagging, update the description or button,
 * and show a beacon's colour.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup

import android.widget.ImageView

interface PickBeaconView {
    fun showTagBeaconActivity(deviceId: String)
    fun showChangedDescription(counter: Int)
    fun showButton()
    fun showBeaconColor(beaconImageView: ImageView, deviceId: String?)
}

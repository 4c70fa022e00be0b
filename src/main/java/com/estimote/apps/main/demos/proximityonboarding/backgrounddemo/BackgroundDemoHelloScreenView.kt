/*
 * Lets the hello-screen presenter ask its screen to open the rate-app dialog.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo

interface BackgroundDemoHelloScreenView {
    fun showRateAppDialog()

}

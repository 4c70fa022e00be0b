/*
 * Decides when the hello screen shows the rate-app prompt and passes the prompt's outcomes on to
 * RateAppManager.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo

import android.content.Context

import com.estimote.apps.main.demos.proximityonboarding.BasePresenter
import com.estimote.apps.main.utils.RateAppManager

class BackgroundDemoHelloScreenPresenter(private val rateAppManager: RateAppManager) : BasePresenter<BackgroundDemoHelloScreenActivity>() {

    fun showRateAppDialog() {
        view?.let {

            if (rateAppManager.showRateAppDialog()) {
                it.showRateAppDialog()
                rateAppManager.setRateAppDialogTimestamp(System.currentTimeMillis())
                rateAppManager.setAppLaunches(0)
            }
            // Runs even after a prompt is shown. A shown prompt resets launches to 0, and this
            // line makes it 1. With no prompt, 4 becomes 5.
            rateAppManager.setAppLaunches(rateAppManager.getAppLaunches() + 1)
        }
    }

    fun showRateAppDialogNeverAgain() {
        rateAppManager.showRateAppDialogNeverAgain()
    }

    fun openPlayStore(context: Context) {
        rateAppManager.openPlayStore(context)
    }
}

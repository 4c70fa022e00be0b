/*
 * Keeps the rate-app dialog state in SharedPreferences: a recorded timestamp, a flag that
 * suppresses the dialog for good, and a launch count.
 */
package com.estimote.apps.main.cache

import android.content.SharedPreferences

class RateAppDialogCache(private val preferences: SharedPreferences) {

    private val RATE_APP_DIALOG_TIMESTAMP_KEY = "rate_app_dialog_timestamp"
    private val RATE_APP_DIALOG_NEVER_AGAIN_KEY = "rate_app_dialog_show_never_again"
    private val APP_LAUNCHES_KEY = "app_launches"

    fun setRateAppDialogTimestamp(timestamp: Long) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following get already sees the new value.
        preferences.edit().putLong(RATE_APP_DIALOG_TIMESTAMP_KEY, timestamp).apply()
    }

    fun getRateAppDialogTimestamp(): Long {
        // Returns 0 until a timestamp has been stored.
        return preferences.getLong(RATE_APP_DIALOG_TIMESTAMP_KEY, 0)
    }

    fun setShowRateAppDialogNeverAgain() {
        // Only ever writes true; nothing in this class clears the flag.
        preferences.edit().putBoolean(RATE_APP_DIALOG_NEVER_AGAIN_KEY, true).apply()
    }

    fun getShowRateAppDialogNeverAgain(): Boolean {
        return preferences.getBoolean(RATE_APP_DIALOG_NEVER_AGAIN_KEY, false)
    }

    fun setAppLaunches(launches: Int) {
        preferences.edit().putInt(APP_LAUNCHES_KEY, launches).apply()
    }

    fun getAppLaunches(): Int {
        return preferences.getInt(APP_LAUNCHES_KEY, 0)
    }
}

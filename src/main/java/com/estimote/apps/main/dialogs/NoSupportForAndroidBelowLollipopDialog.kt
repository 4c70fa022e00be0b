/*
 * Shows an informational alert for devices below Lollipop, with a single acknowledge button. No
 * listener is attached and the button handler is empty, so closing the alert is the button's only
 * effect.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.estimote.apps.main.R

class NoSupportForAndroidBelowLollipopDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.no_support_for_android_below_lollipop_dialog_title))
                .setMessage(getString(R.string.no_support_for_android_below_lollipop_dialog_message))
                .setPositiveButton(getString(R.string.no_support_for_android_below_lollipop_dialog_positive_button)) { _, _ -> }

        return builder.create()
    }
}

/*
 * Warns that there is no internet connection and offers to dismiss the alert or open settings.
 * Only the negative button reaches the host, through onDialogOpenSettingsClick. The positive
 * button has a null listener, so it just closes the alert. There is no onCancel override, so
 * cancelling tells the host nothing.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.estimote.apps.main.R

class NoInternetConnectionDialog : DialogFragment() {

    interface NoInternetConnectionListener {
        fun onDialogOpenSettingsClick(dialogFragment: DialogFragment)
    }

    /**
     * Bound to the host context in onAttach. A host without the interface makes attaching throw.
     */
    lateinit var noInternetConnectionListener: NoInternetConnectionListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            noInternetConnectionListener = context as NoInternetConnectionListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement NoInternetConnectionListener")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.proximity_demo_no_internet_connection_dialog_title))
                .setMessage(getString(R.string.proximity_demo_no_internet_connection_dialog_message))
                .setPositiveButton(getString(R.string.proximity_demo_no_internet_connection_dialog_positive_button), null)
                .setNegativeButton(R.string.proximity_demo_no_internet_connection_dialog_negative_button) { _, _ -> noInternetConnectionListener.onDialogOpenSettingsClick(this) }

        return builder.create()
    }
}

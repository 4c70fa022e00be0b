/*
 * Presents a no-beacons-found alert and forwards the user's answer to the host activity through
 * NoBeaconsFoundListener. onAttach binds the host as the listener, which happens before the button
 * handlers built in onCreateDialog can run. Each button maps to one listener method, and the alert
 * closes itself after the click. A cancel, such as a back press, is routed to the positive
 * callback.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.estimote.apps.main.R

class NoBeaconsFoundDialog : DialogFragment() {

    interface NoBeaconsFoundListener {
        fun onDialogPositiveClick(dialogFragment: DialogFragment)
        fun onDialogNegativeClick(dialogFragment: DialogFragment)
    }


    /**
     * Holds the attached context cast to the listener type. It stays uninitialized until onAttach
     * runs.
     */
    lateinit var noBeaconsFoundListener: NoBeaconsFoundListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            noBeaconsFoundListener = context as NoBeaconsFoundListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement NoBeaconsFoundListener")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.proximity_demo_no_beacons_found_dialog_title))
                .setMessage(getString(R.string.proximity_demo_no_beacons_found_dialog_message))
                .setPositiveButton(getString(R.string.proximity_demo_no_beacons_found_dialog_positive_button)) { _, _ -> noBeaconsFoundListener.onDialogPositiveClick(this) }
                .setNegativeButton(R.string.proximity_demo_no_beacons_found_dialog_negative_button) { _, _ -> noBeaconsFoundListener.onDialogNegativeClick(this) }

        return builder.create()
    }

    /**
     * Runs on a back press or outside tap, not on button clicks. The listener is notified first,
     * then the base class finishes the cancel.
     */
    override fun onCancel(dialog: DialogInterface?) {
        noBeaconsFoundListener.onDialogPositiveClick(this)
        super.onCancel(dialog)
    }


}

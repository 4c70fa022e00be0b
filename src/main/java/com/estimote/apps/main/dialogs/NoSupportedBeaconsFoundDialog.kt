/*
 * Reports that no supported beacons were found and offers three choices, each forwarded to the
 * host activity through NoSupportedBeaconsFoundListener. The host is bound in onAttach, before
 * onCreateDialog builds the alert. The positive, neutral and negative buttons map to
 * onDialogPositiveClick, onDialogLearnMoreClick and onDialogNegativeClick, and the alert dismisses
 * itself after any of them. Cancelling is reported as a positive click.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.estimote.apps.main.R

class NoSupportedBeaconsFoundDialog : DialogFragment() {

    interface NoSupportedBeaconsFoundListener {
        fun onDialogPositiveClick(dialogFragment: DialogFragment)
        fun onDialogLearnMoreClick(dialogFragment: DialogFragment)
        fun onDialogNegativeClick(dialogFragment: DialogFragment)
    }


    /**
     * Unset until onAttach, so nothing may read it before the fragment is attached.
     */
    lateinit var noSupportedBeaconsFoundListener: NoSupportedBeaconsFoundListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            noSupportedBeaconsFoundListener = context as NoSupportedBeaconsFoundListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement NoSupportedBeaconsFoundListener")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.proximity_demo_no_supported_beacons_found_dialog_title))
                .setMessage(getString(R.string.proximity_demo_no_supported_beacons_found_dialog_message))
                .setPositiveButton(getString(R.string.proximity_demo_no_supported_beacons_found_dialog_positive_button)) { _, _ -> noSupportedBeaconsFoundListener.onDialogPositiveClick(this)}
                .setNeutralButton(R.string.proximity_demo_no_supported_beacons_found_dialog_neutral_button) { _, _ -> noSupportedBeaconsFoundListener.onDialogLearnMoreClick(this)}
                .setNegativeButton(R.string.proximity_demo_no_supported_beacons_found_dialog_negative_button) { _, _ -> noSupportedBeaconsFoundListener.onDialogNegativeClick(this) }

        return builder.create()
    }

    /**
     * A back press or outside tap calls onDialogPositiveClick before the base class completes the
     * cancel. The host therefore sees a cancel exactly as it sees the positive button.
     */
    override fun onCancel(dialog: DialogInterface?) {
        noSupportedBeaconsFoundListener.onDialogPositiveClick(this)
        super.onCancel(dialog)
    }


}

/*
 * Shows an alert asking about an LTE rescan and reports the user's choice to the hosting activity.
 * The activity becomes the listener in onAttach, so it must implement DialogActionListener before
 * the dialog is shown. onCreateDialog then wires each button to one listener method. Cancelling
 * the dialog is reported as a positive click.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.estimote.apps.main.R

class LteRescanDialog : DialogFragment() {

    interface DialogActionListener {
        fun onDialogPositiveClick(dialogFragment: DialogFragment)
        fun onDialogNegativeClick(dialogFragment: DialogFragment)
    }


    /**
     * Set only in onAttach. Because it is lateinit, reading it before then throws.
     */
    lateinit var actionListener: DialogActionListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            actionListener = context as DialogActionListener
        } catch (e: ClassCastException) {
            // Rethrown with the host's description in the message, so the failing host shows up in
            // the error.
            throw ClassCastException(context.toString() + " must implement DialogActionListener")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.proximity_demo_lte_rescan_dialog_title))
                .setMessage(getString(R.string.proximity_demo_lte_rescan_dialog_message))
                .setPositiveButton(getString(R.string.proximity_demo_lte_rescan_dialog_positive_button)) { _, _ -> actionListener.onDialogPositiveClick(this) }
                .setNegativeButton(R.string.proximity_demo_lte_rescan_dialog_negative_button) { _, _ -> actionListener.onDialogNegativeClick(this) }

        return builder.create()
    }

    /**
     * A back press or outside tap lands here, not in a button handler. The host receives
     * onDialogPositiveClick, so it cannot tell a cancel apart from the positive button.
     */
    override fun onCancel(dialog: DialogInterface?) {
        actionListener.onDialogPositiveClick(this)
        super.onCancel(dialog)
    }


}

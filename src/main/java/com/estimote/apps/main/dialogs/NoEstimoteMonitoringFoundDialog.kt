/*
 * Tells the user that no Estimote monitoring was found and lets the host activity either go to
 * settings or decline. The host is cast to NoEstimoteMonitoringFoundListener in onAttach, and a
 * failed cast aborts attaching with a ClassCastException. The positive button calls
 * onDialogGoToSettingsClick and the negative button calls onDialogNegativeClick. Unlike the
 * dialogs that treat a cancel as positive, a cancel here reports onDialogNegativeClick.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.estimote.apps.main.R

class NoEstimoteMonitoringFoundDialog : DialogFragment() {

    interface NoEstimoteMonitoringFoundListener {
        fun onDialogGoToSettingsClick(dialogFragment: DialogFragment)
        fun onDialogNegativeClick(dialogFragment: DialogFragment)
    }


    /**
     * Assigned in onAttach, which the framework runs before onCreateDialog, so the button lambdas
     * can read it.
     */
    lateinit var noEstimoteMonitoringFoundListener: NoEstimoteMonitoringFoundListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            noEstimoteMonitoringFoundListener = context as NoEstimoteMonitoringFoundListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement NoEstimoteMonitoringFoundListener")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(getString(R.string.proximity_demo_no_estimote_monitoring_found_dialog_title))
                .setMessage(getString(R.string.proximity_demo_no_estimote_monitoring_found_dialog_message))
                .setPositiveButton(getString(R.string.proximity_demo_no_estimote_monitoring_found_dialog_positive_button)) { _, _ -> noEstimoteMonitoringFoundListener.onDialogGoToSettingsClick(this)}
                .setNegativeButton(R.string.proximity_demo_no_estimote_monitoring_found_dialog_negative_button) { _, _ -> noEstimoteMonitoringFoundListener.onDialogNegativeClick(this) }

        return builder.create()
    }

    /**
     * A back press or outside tap counts as declining, the same as pressing the negative button.
     */
    override fun onCancel(dialog: DialogInterface?) {
        noEstimoteMonitoringFoundListener.onDialogNegativeClick(this)
        super.onCancel(dialog)
    }


}

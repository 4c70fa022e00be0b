/*
 * Shows a titled two-button dialog and reports the user's choice to its host. onAttach casts the
 * host context to the listener interface, and the buttons built in onCreateDialog call continue or
 * skip on it. Each call passes this fragment, so one host can tell its dialogs apart.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.estimote.apps.main.R

class SkipBackgroundDemoDialog : DialogFragment() {

  /**
   * Set in onAttach, which runs before onCreateDialog, so the click handlers find it initialised.
   */
  lateinit var skipForegroundDemoListener: SkipBackgroundDemoListener

  interface SkipBackgroundDemoListener {
    fun onDialogContinueClick(dialogFragment: DialogFragment)
    fun onDialogSkipClick(dialogFragment: DialogFragment)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      skipForegroundDemoListener = context as SkipBackgroundDemoListener
    } catch (e: ClassCastException) {
      // Rethrows with a message naming the interface that the host must implement.
      throw ClassCastException(context.toString() + " must implement SkipBackgroundDemoListener")
    }

  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Use the Builder class for convenient dialog construction
    val builder = AlertDialog.Builder(activity as Context)
    builder.setTitle(getString(R.string.proximity_demo_skip_background_demo_dialog_title))
        .setPositiveButton(getString(R.string.proximity_demo_skip_background_demo_dialog_positive_button)) { dialog, id ->
          skipForegroundDemoListener.onDialogContinueClick(this@SkipBackgroundDemoDialog)
        }
        .setNegativeButton(R.string.proximity_demo_skip_background_demo_dialog_negative_button) { dialog, id ->
          skipForegroundDemoListener.onDialogSkipClick(this@SkipBackgroundDemoDialog
          )
        }

    // Create the AlertDialog object and return it
    return builder.create()
  }
}

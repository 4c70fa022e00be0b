/*
 * Shows a titled dialog that reports the pressed button to its host. The positive button calls
 * onDialogContinueClick and the negative button calls onDialogSkipClick on the listener cast from
 * the host in onAttach, each with this fragment as argument.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.estimote.apps.main.R

class SkipForegroundDemoDialog : DialogFragment() {

  /**
   * Assigned in onAttach before the dialog is built; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  lateinit var skipForegroundDemoListener: SkipForegroundDemoListener

  interface SkipForegroundDemoListener {
    fun onDialogContinueClick(dialogFragment: DialogFragment)
    fun onDialogSkipClick(dialogFragment: DialogFragment)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      skipForegroundDemoListener = context as SkipForegroundDemoListener
    } catch (e: ClassCastException) {
      // A host that doesn't implement the interface fails at attach time with this message, rather
      // than at the first click.
      throw ClassCastException(context.toString() + " must implement SkipForegroundDemoListener")
    }

  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Use the Builder class for convenient dialog construction
    val builder = AlertDialog.Builder(activity as Context)
    // The positive label is resolved with getString while the negative one is passed as a resource
    // id; the builder accepts either form.
    builder.setTitle(getString(R.string.proximity_demo_skip_foreground_demo_dialog_title))
        .setPositiveButton(getString(R.string.proximity_demo_skip_foreground_demo_dialog_positive_button)) { dialog, id ->
          skipForegroundDemoListener.onDialogContinueClick(this@SkipForegroundDemoDialog)
        }
        .setNegativeButton(R.string.proximity_demo_skip_foreground_demo_dialog_negative_button) { dialog, id ->
          skipForegroundDemoListener.onDialogSkipClick(this@SkipForegroundDemoDialog
          )
        }

    // Create the AlertDialog object and return it
    return builder.create()
  }
}

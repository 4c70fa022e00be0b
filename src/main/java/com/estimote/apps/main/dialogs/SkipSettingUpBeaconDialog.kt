/*
 * Shows a dialog with a title and message and relays the pressed button to the host activity.
 * onAttach casts the context to the listener. The positive button then calls onDialogContinueClick
 * and the negative button calls onDialogSkipClick, each with this fragment so the host can
 * identify it.
 */
package com.estimote.apps.main.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.estimote.apps.main.R

class SkipSettingUpBeaconDialog : DialogFragment() {

  /**
   * Holds the host cast in onAttach; it is lateinit because the host is only known once the
   * fragment attaches.
   */
  lateinit var skipSettingUpBeaconListener: SkipSettingUpBeaconListener

  interface SkipSettingUpBeaconListener {
    fun onDialogContinueClick(dialogFragment: DialogFragment)
    fun onDialogSkipClick(dialogFragment: DialogFragment)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    try {
      skipSettingUpBeaconListener = context as SkipSettingUpBeaconListener
    } catch (e: ClassCastException) {
      // Turns a failed cast into a message naming the missing interface.
      throw ClassCastException(context.toString() + " must implement SkipSettingUpBeaconListener")
    }

  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Use the Builder class for convenient dialog construction
    val builder = AlertDialog.Builder(activity as Context)
    // A message line sits under the title here, and the click lambdas ignore their dialog and id
    // arguments.
    builder.setTitle(getString(R.string.proximity_demo_skip_setting_up_beacon_dialog_title))
        .setMessage(getString(R.string.proximity_demo_skip_setting_up_beacon_dialog_message))
        .setPositiveButton(getString(R.string.proximity_demo_skip_setting_up_beacon_dialog_positive_button)) { dialog, id ->
            skipSettingUpBeaconListener.onDialogContinueClick(this@SkipSettingUpBeaconDialog)
        }
        .setNegativeButton(R.string.proximity_demo_skip_setting_up_beacon_dialog_negative_button) { dialog, id ->
          skipSettingUpBeaconListener.onDialogSkipClick(this@SkipSettingUpBeaconDialog)
        }

    // Create the AlertDialog object and return it
    return builder.create()
  }
}

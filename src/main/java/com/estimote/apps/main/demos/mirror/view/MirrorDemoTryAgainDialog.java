/*
 * Shows a dialog that the user cannot cancel, built from a layout, whose only button tells the
 * host DemoProgressActivity to finish its progress screen and then closes the dialog. The host
 * activity must be a DemoProgressActivity: the click handler casts getActivity() to that type, so
 * any other host fails with a ClassCastException on the click.
 */
package com.estimote.apps.main.demos.mirror.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;

import com.estimote.apps.main.R;
import com.estimote.apps.main.demos.mirror.DemoProgressActivity;

public class MirrorDemoTryAgainDialog extends DialogFragment {

  public static MirrorDemoTryAgainDialog newInstance() {

    return new MirrorDemoTryAgainDialog();
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    LayoutInflater inflater = getActivity().getLayoutInflater();

    // Passing null as the parent inflates the layout without attaching it to a view, and
    // setCancelable(false) blocks back-press dismissal, so the button is the only way to close the
    // dialog.
    builder.setView(inflater.inflate(R.layout.fragment_dialog_mirror_demo_try_again, null))
        .setCancelable(false)
        .setPositiveButton(R.string.mirror_try_again_dialog_button, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            ((DemoProgressActivity) getActivity()).finishProgressActivity();
            MirrorDemoTryAgainDialog.this.dismiss();
          }
        });
    return builder.create();
  }
}

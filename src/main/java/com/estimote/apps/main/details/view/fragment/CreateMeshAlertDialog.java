/*
 * Shows a non-cancelable dialog with a text field for a new mesh network name and Create and
 * Dismiss buttons. onCreateDialog inflates the layout, keeps the field in a member and builds the
 * AlertDialog. Once the dialog is shown, a Create click goes to onCreateButtonClicked, which
 * either passes a non-empty name to the hosting MeshActivity and closes the dialog, or marks the
 * field with an error and leaves the dialog open.
 */
package com.estimote.apps.main.details.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.estimote.apps.main.R;
import com.estimote.apps.main.details.view.activity.MeshActivity;

/**
 * Dialog letting the user provide a name for a new mesh network. It is not cancelable, so it can
 * only be closed with one of its buttons.
 */

public class CreateMeshAlertDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and read when Create is pressed, so it holds a value only after the
     * dialog has been built.
     */
    private EditText meshNetworkNameEditText;

    public static CreateMeshAlertDialog newInstance() {
        return new CreateMeshAlertDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_dialog_create_new_mesh, null);
        meshNetworkNameEditText = dialogView.findViewById(R.id.network_name_edit_text);

        // The fragment and the builder are both made non-cancelable, so a back press or an outside
        // touch does not close the dialog.
        setCancelable(false);
        builder.setView(dialogView)
                .setCancelable(false)
                .setPositiveButton(R.string.mesh_create_button, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        onCreateButtonClicked();
                    }
                })
                .setNegativeButton(R.string.mesh_dismiss_button, new DialogInterface
                        .OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CreateMeshAlertDialog.this.dismiss();
                    }
                });
        final AlertDialog alertDialog = builder.create();
        // A click listener set on the shown button replaces AlertDialog's own handler, which would
        // dismiss the dialog after any click. This keeps the dialog open on an empty name so the
        // error stays visible.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onCreateButtonClicked();
                            }
                        });
            }
        });
        return alertDialog;
    }

    private void onCreateButtonClicked() {
        String networkName = meshNetworkNameEditText.getText().toString();
        // Any non-empty text is accepted, so a name of only spaces is passed on as well. The host
        // activity must be a MeshActivity, or the cast fails.
        if (!networkName.isEmpty()) {
            ((MeshActivity) getActivity()).triggerNewMeshNetworkRequest
                    (networkName);
            dismiss();
        } else {
            meshNetworkNameEditText.setError("Network name cannot be empty");
        }
    }
}

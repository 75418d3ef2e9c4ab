/*
 * Offers the pro license screen in a dialog built from the license_dialog layout. OK starts
 * ProLicenseActivity through the hosting activity with request code 20001, so its result goes to
 * that activity's onActivityResult and not to this fragment. Not now only closes the dialog.
 */
package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.soltarex.jombudget.Activity.ProLicenseActivity;
import com.soltarex.jombudget.R;

public class LicenseDialog extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View root = getActivity().getLayoutInflater()
                .inflate(R.layout.license_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // There is no explicit dismiss here, because an AlertDialog button closes the
                // dialog after its click handler returns.
                Intent intent = new Intent(getActivity(), ProLicenseActivity.class);
                getActivity().startActivityForResult(intent, 20001);
            }
        });
        builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}

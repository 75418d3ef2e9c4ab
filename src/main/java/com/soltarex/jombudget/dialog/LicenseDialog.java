package com.soltarex.jombudget.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.b.p;
import android.support.v7.app.d;
import android.view.View;

import com.soltarex.jombudget.Activity.ProLicenseActivity;
import com.soltarex.jombudget.R;

/**
 * Offers the pro license. OK opens ProLicenseActivity; "not now" only closes the dialog.
 */
public class LicenseDialog extends p {

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {

        View root = m().getLayoutInflater()
                .inflate(R.layout.license_dialog, null);

        d.a_2 builder = new d.a_2(m());
        builder.b(root);
        builder.a(a(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(m(), ProLicenseActivity.class);
                // The result comes back tagged with 20001, so whatever handles it has to check for
                // that same value.
                m().startActivityForResult(intent, 20001);
            }
        });
        builder.b(a(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        return builder.b();
    }
}

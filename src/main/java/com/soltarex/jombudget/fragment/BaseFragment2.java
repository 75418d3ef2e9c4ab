/*
 * A support-library fragment base that carries helper, preference, header-view and ad fields for
 * its subclasses, offers a storage-permission check that starts the runtime request when needed,
 * and ties an optional AdView to the fragment's resume, pause and destroy callbacks.
 */
package com.soltarex.jombudget.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.soltarex.jombudget.Helper.AppPreferences;
import com.soltarex.jombudget.R;
import com.soltarex.jombudget.util.AppHelper;

public class BaseFragment2 extends android.support.v4.app.Fragment {

    protected AppPreferences settingsHelper;
    protected AppHelper licenseManager;
    protected SharedPreferences preferences;

    protected TextView currentDateText;
    protected RelativeLayout previousMonthButton;
    protected RelativeLayout nextMonthButton;
    protected AdView adView;

    protected boolean permissionRequested = false;
    protected String[] permissions;

    // licenseManager's role under the name HomeSummaryFragment and ChartSummaryFragment use, and
    // the page's date arguments; each sets its own.
    protected AppHelper appHelper;
    protected String[] dateArgs;

    /**
     * Returns true when the platform is below M or WRITE_EXTERNAL_STORAGE is already granted;
     * otherwise it starts a request and returns false at once, so a caller must wait for the
     * permission result rather than treat false as a denial.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean requestStoragePermission() {
        boolean isGranted = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // When the platform says a rationale is due, the request waits until the user taps
                // the positive button of an explanation dialog; cancelling that dialog sends no
                // request at all.
                if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle(getString(R.string.permission_necessary));
                    alertDialog.setMessage(getString(R.string.permission_external));
                    alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            // Both paths use request code 123, so a results handler only has to
                            // match one code.
                            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 123);
                        }
                    });
                    alertDialog.create().show();
                } else {
                    requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 123);
                }

                isGranted = false;
            }
        }

        return isGranted;
    }

    @Override
    public void onResume() {
        super.onResume();

        // adView stays null unless a subclass sets it, so each lifecycle hook checks before
        // forwarding.
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        // The ad is paused and destroyed before the superclass call, the reverse of onResume,
        // where super runs first.
        if (adView != null)
            adView.pause();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }
}

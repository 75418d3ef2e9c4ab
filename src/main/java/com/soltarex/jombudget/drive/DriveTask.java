/*
 * Runs Google Drive work on an AsyncTask worker thread, but only after a Drive client for the
 * saved account has connected. The constructor builds the client and starts connecting it when
 * preferences hold an account name. doInBackground then waits for the connection outcome and, on
 * success, passes the task arguments to the subclass's runInBackground, disconnecting afterwards.
 * Without a saved account the client stays null and the task returns null without calling
 * runInBackground.
 */
package com.soltarex.jombudget.drive;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.soltarex.jombudget.Helper.AppPreferences;

import java.util.concurrent.CountDownLatch;

/**
 * <h1>DriveTask</h1>
 * The DriveTask Class provides a AsyncTask Model for
 * Google Drive.
 * For calling GDrive Methods
 *
 */

public abstract class DriveTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> {
    private GoogleApiClient client;

    /**
     * @param context The current Context
     */
    public DriveTask(Context context) {
        AppPreferences pref = new AppPreferences(context);
        String[] account = pref.getDriveAccount();
        // Only the first element of the stored account array is read; a null or empty name leaves
        // client null.
        if (account[0] != null && !account[0].isEmpty()) {
            this.client = new GoogleApiClient.Builder(context)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addScope(Drive.SCOPE_APPFOLDER)
                    .setAccountName(account[0]).build();
            this.client.connect();
        }
    }

    protected GoogleApiClient getClient() {
        return this.client;
    }

    /**
     * Subclasses put their Drive calls here; it runs on the worker thread only while the client is
     * connected, and doInBackground returns its result.
     */
    protected abstract Result runInBackground(Params... params);

    @Override
    protected final Result doInBackground(Params... args) {
        Log.d("TAG", "in background");
        Result result = null;
        if (this.client == null) {
            return result;
        }
        // Released once the client either connects or fails to connect
        final CountDownLatch latch = new CountDownLatch(1);
        this.client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int i) {

            }

            @Override
            public void onConnected(Bundle bundle) {
                latch.countDown();
            }
        });
        this.client.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                latch.countDown();
            }
        });
        client.connect();
        try {
            latch.await();
        } catch (InterruptedException e) {
            return result;
        }
        // A failed connection also releases the latch, so this check is what separates success
        // from failure; on failure the result stays null.
        if (this.client.isConnected()) {
            try {
                result = this.runInBackground(args);
            } finally {
                // In a finally block so that the client is disconnected even when runInBackground
                // throws.
                this.client.disconnect();
            }
        }
        return result;
    }


}

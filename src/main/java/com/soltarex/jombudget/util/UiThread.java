/*
 * Posts a FutureTask to the activity's UI thread and blocks the calling thread on it until the
 * task finishes.
 */
package com.soltarex.jombudget.util;

import android.app.Activity;

import java.util.concurrent.FutureTask;

/** Runs a page's load on the UI thread from its background task. */
public final class UiThread {
    private UiThread() {}

    /** Runs task on the activity's UI thread and returns once it has run; its failure is thrown here. */
    public static void runAndWait(Activity activity, Runnable task) throws Exception {
        FutureTask<Void> run = new FutureTask<Void>(task, null);
        activity.runOnUiThread(run);
        // get waits for the run, and a thrown exception arrives wrapped in ExecutionException; on
        // the UI thread itself, runOnUiThread runs the task at once, so get does not wait.
        run.get();
    }
}

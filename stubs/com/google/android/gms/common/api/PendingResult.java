// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), which is
// not served here. The stand-in Drive does its work when the call is made, so the result is ready
// at once; as with the real one, a callback is delivered later on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** Blocks until the result is ready (here it always is). */
    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}

// Stand-in for Google Play services' Status (com.google.android.gms.common.api), which is not
// served here: success (code 0) or the failure code of a call.
package com.google.android.gms.common.api;

public final class Status implements Result {

    public static final int SUCCESS = 0;
    /** The call failed on the (stand-in) Drive, e.g. a file could not be written. */
    public static final int INTERNAL_ERROR = 8;

    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}

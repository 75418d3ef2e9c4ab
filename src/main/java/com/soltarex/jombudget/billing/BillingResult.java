/*
 * Carries a billing answer from BillingHelper to its listeners. Success means the code equals
 * BillingHelper.RESPONSE_OK, and the message is read only by toString.
 */
package com.soltarex.jombudget.billing;

/**
 * The answer of one billing call: the service's response code (0 is success) and a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}

/* Stand-in for Play Billing's result: a response code (0 OK, 1 user cancelled, 3 billing unavailable, 7 already owned, 8 not owned). */
package com.android.billingclient.api;

public class BillingResult {
    private final int code;

    public BillingResult(int code) {
        this.code = code;
    }

    /** The response code. */
    public int getResponseCode() {
        return code;
    }
}

/*
 * Billing stand-in (no billing service can be had here): the outcome of a setup or a purchase.
 */
package com.melberel.singlesite.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return message + " (response: " + response + ")";
    }
}

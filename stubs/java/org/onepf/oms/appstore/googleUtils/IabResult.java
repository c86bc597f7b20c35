/* Stand-in for OpenIAB's IabResult: a billing response code (0 = OK) with a message. */
package org.onepf.oms.appstore.googleUtils;

public final class IabResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private final int response;
    private final String message;

    /**
     * Keeps the message unchanged; OpenIAB describes the code when it's empty.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}

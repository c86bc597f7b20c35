/*
 * Stand-in for OpenIAB's OpenIabHelper: there is no app store here, so it answers unpaid. Setup
 * succeeds, the inventory owns nothing and every purchase flow fails, unless a test has called
 * setOwnedSkusForTesting. Every answer reaches its listener on the main looper.
 */
package org.onepf.oms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OpenIabHelper {
    public static final int SETUP_RESULT_NOT_STARTED = -1;
    public static final int SETUP_RESULT_SUCCESSFUL = 0;
    public static final int SETUP_IN_PROGRESS = 3;

    private static volatile Set<String> ownedSkus = Collections.emptySet();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int setupState = SETUP_RESULT_NOT_STARTED;

    public OpenIabHelper(Context context, Options options) {
    }

    /**
     * Test only: the skus the stand-in store reports as owned, and the only ones whose purchase
     * flow succeeds. Replaces the previous set; no arguments resets it. Never called by the app.
     */
    public static void setOwnedSkusForTesting(String... skus) {
        ownedSkus = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(skus)));
    }

    public boolean setupSuccessful() {
        return setupState == SETUP_RESULT_SUCCESSFUL;
    }

    public int getSetupState() {
        return setupState;
    }

    public void startSetup(final IabHelper.OnIabSetupFinishedListener listener) {
        setupState = SETUP_IN_PROGRESS;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setupState = SETUP_RESULT_SUCCESSFUL;
                if (listener != null) {
                    listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
                }
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final IabHelper.OnIabPurchaseFinishedListener listener) {
        final IabResult result;
        final Purchase purchase;
        if (!setupSuccessful()) {
            result = new IabResult(IabResult.RESPONSE_BILLING_UNAVAILABLE, "billing is not set up");
            purchase = null;
        } else if (ownedSkus.contains(sku)) {
            result = new IabResult(IabResult.RESPONSE_OK, "Purchase successful.");
            purchase = new Purchase(sku);
        } else {
            result = new IabResult(IabResult.RESPONSE_BILLING_UNAVAILABLE, "purchase not available: no store here");
            purchase = null;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    public void queryInventoryAsync(final IabHelper.QueryInventoryFinishedListener listener) {
        final IabResult result;
        final Inventory inventory = new Inventory();
        if (setupSuccessful()) {
            for (String sku : ownedSkus) {
                inventory.addPurchase(new Purchase(sku));
            }
            result = new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful.");
        } else {
            result = new IabResult(IabResult.RESPONSE_BILLING_UNAVAILABLE, "billing is not set up");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onQueryInventoryFinished(result, inventory);
                }
            }
        });
    }

    /** No purchase screen is ever started here, so no activity result is this helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** There is no store to search and no key to verify with, so the options change nothing. */
    public static class Options {
        public static final int VERIFY_ONLY_KNOWN = 2;

        private Options() {
        }

        public static final class Builder {
            public Builder setStoreSearchStrategy(int strategy) {
                return this;
            }

            public Builder addStoreKeys(Map<String, String> keys) {
                return this;
            }

            public Builder setVerifyMode(int mode) {
                return this;
            }

            public Options build() {
                return new Options();
            }
        }
    }
}

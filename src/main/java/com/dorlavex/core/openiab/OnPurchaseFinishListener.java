/*
 * Callback for a purchase: the Purchase on success, no argument on failure.
 */
package com.dorlavex.core.openiab;

import org.onepf.oms.appstore.googleUtils.Purchase;

public interface OnPurchaseFinishListener {
    void isSuccess(Purchase purchase);

    void isFailure();
}

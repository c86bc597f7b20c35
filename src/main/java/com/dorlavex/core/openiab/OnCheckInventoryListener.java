/*
 * Callback that receives the PurchaseStatus of an inventory check.
 */
package com.dorlavex.core.openiab;

public interface OnCheckInventoryListener {
    void isInInventory(PurchaseManager.PurchaseStatus purchaseStatus);
}

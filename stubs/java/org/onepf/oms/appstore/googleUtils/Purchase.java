/* Stand-in for OpenIAB's Purchase: one owned item, with the order id and time the stand-in store gave it. */
package org.onepf.oms.appstore.googleUtils;

public final class Purchase {
    private final String sku;
    private final String orderId;
    private final long purchaseTime;

    public Purchase(String sku, String orderId, long purchaseTime) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}

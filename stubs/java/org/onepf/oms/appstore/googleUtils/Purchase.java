/* Stand-in for OpenIAB's Purchase: one owned item, by sku. */
package org.onepf.oms.appstore.googleUtils;

public final class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}

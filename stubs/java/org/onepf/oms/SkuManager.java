/* Stand-in for OpenIAB's SkuManager: takes the app's sku for each store; there are no stores here to ask with them. */
package org.onepf.oms;

public final class SkuManager {
    private static final SkuManager INSTANCE = new SkuManager();

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    public SkuManager mapSku(String sku, String storeName, String storeSku) {
        return this;
    }
}

/* Stand-in for OpenIAB's SkuManager: the process-wide table from the app's skus to each store's own skus. */
package org.onepf.oms;

import java.util.HashMap;
import java.util.Map;

public final class SkuManager {
    private static final SkuManager INSTANCE = new SkuManager();

    private final Map<String, Map<String, String>> storeSkus = new HashMap<>();

    private SkuManager() {
    }

    public static SkuManager getInstance() {
        return INSTANCE;
    }

    public synchronized SkuManager mapSku(String sku, String storeName, String storeSku) {
        Map<String, String> forStore = storeSkus.get(storeName);
        if (forStore == null) {
            forStore = new HashMap<>();
            storeSkus.put(storeName, forStore);
        }
        forStore.put(sku, storeSku);
        return this;
    }
}

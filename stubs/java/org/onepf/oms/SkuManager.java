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
        if (isEmpty(sku) || isEmpty(storeName) || isEmpty(storeSku)) {
            throw new IllegalArgumentException("sku, store name and store sku must not be empty");
        }
        Map<String, String> forStore = storeSkus.get(storeName);
        if (forStore == null) {
            forStore = new HashMap<>();
            storeSkus.put(storeName, forStore);
        }
        forStore.put(sku, storeSku);
        return this;
    }

    /** The store's sku mapped for this app sku, or the app sku itself if none was mapped. */
    public synchronized String getStoreSku(String storeName, String sku) {
        Map<String, String> forStore = storeSkus.get(storeName);
        String storeSku = forStore == null ? null : forStore.get(sku);
        return storeSku == null ? sku : storeSku;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

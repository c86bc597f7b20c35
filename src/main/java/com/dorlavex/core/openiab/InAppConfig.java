/*
 * Fills the shared store key map and the SKU mappings for each store before any purchase code
 * runs. PurchaseManager reads STORE_KEYS_MAP when its helper is built, so init has to be called
 * before PurchaseManager.getInstance. The Samsung mapping depends on the agency set in the
 * resources.
 */
package com.dorlavex.core.openiab;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dorlavex.core.R;

import java.util.HashMap;
import java.util.Map;

import org.onepf.oms.SkuManager;

/**
 * contains static field so that it can be used anywhere.
 *
 */
public class InAppConfig {

	/**
	 * App-level SKU that each store maps to its own item id.
	 */
	public static final String SKU_PREMIUM_REMOVEAD = "sku_remove_ads";
    /**
     * Static and mutable, so a later call to init puts the same key again, replacing the earlier
     * value.
     */
    public static Map<String, String> STORE_KEYS_MAP = new HashMap<String, String>();
    public static final String GOOGLE_PLAY_KEY = "YOUR_GOOGLE_PLAY_PUBLIC_KEY";
	
	@SuppressLint("DefaultLocale")
	public static void init(Context context) {
        //google in app
        String publicKey = GOOGLE_PLAY_KEY;
        STORE_KEYS_MAP.put("com.google.play", publicKey);
        
        //Amazon in app
        String sku_remove_ad = SKU_PREMIUM_REMOVEAD;
        // For the Amazon store the app SKU maps to the same string.
        SkuManager.getInstance().mapSku(SKU_PREMIUM_REMOVEAD, "com.amazon.apps", sku_remove_ad);

        //Samsung in app
        HashMap<String,String> allSamsungItems = createAllSamsungItems();
        
        // Only an agency that has an entry gets a Samsung mapping; other agencies are left without
        // one.
        String thisAgency = context.getResources().getString
        		(R.string.settings_default_agency_value);
        
        if(allSamsungItems.containsKey(thisAgency)) {
	        String sku_value_samsung = allSamsungItems.get(thisAgency.toLowerCase());
	        SkuManager.getInstance().mapSku(SKU_PREMIUM_REMOVEAD, "com.samsung.apps", 
	        																sku_value_samsung);
        }        
	}

	private InAppConfig() {
		//prevent initialization
	}
	
	/**
	 * creates samsung items based on agency
	 */
	private static HashMap<String, String> createAllSamsungItems() {
		// A new map is built on every call and used only for the lookup in init.
		HashMap<String, String> samsungItemsForAllAgencies = new HashMap<String, String>();
		//Samsung item id per agency
		samsungItemsForAllAgencies.put("ttc", "100000104945/remove_ad_ttc");
		samsungItemsForAllAgencies.put("actransit", "100000105150/remove_ad_actransit");
		samsungItemsForAllAgencies.put("chapel-hill", "100000105233/remove_ad_chapel_hill");
		samsungItemsForAllAgencies.put("sf-muni", "100000105239/remove_ad_sf_muni");
		samsungItemsForAllAgencies.put("art", "100000105240/remove_ad_art");
		samsungItemsForAllAgencies.put("jtafla", "100000105241/remove_ad_jtafla");
		return samsungItemsForAllAgencies;
	}
	
}

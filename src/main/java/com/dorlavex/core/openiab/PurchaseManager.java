/*
 * Keeps one OpenIabHelper, built from InAppConfig.STORE_KEYS_MAP, behind a lazily created single
 * instance. buy and checkInInventory first check whether setup has succeeded and start it if not,
 * then launch the purchase flow or an async inventory query. Results reach callers only through
 * the OnPurchaseFinishListener and OnCheckInventoryListener callbacks. The purchase flow ends in
 * the activity's result, which must be forwarded to handleActivityResult so the helper can match
 * BUY_REQUEST_CODE.
 */
package com.dorlavex.core.openiab;

import android.app.Activity;
import android.content.Intent;

import com.dorlavex.core.utils.L;

import org.onepf.oms.OpenIabHelper;
import org.onepf.oms.appstore.googleUtils.IabHelper;
import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.Purchase;
import org.onepf.oms.util.Logger;

/**
 * Singleton manages in-app purchase flow
 *
 */
public class PurchaseManager {

	/**
	 * maintain a list of statuses that tells activity
	 * what status of inventory item is.
	 *
	 */
    public enum PurchaseStatus {
        OWNED, NOT_OWNED, UNKNOWN
    }
	
	private static final String TAG = "PurchaseManager";
	private OpenIabHelper mHelper;
	private Activity mActivity;
	/**
	 * Passed to launchPurchaseFlow, and the helper checks for it again in handleActivityResult.
	 */
	public static final int BUY_REQUEST_CODE = 559751;
	
	public static PurchaseManager instance;

	/**
	 * Singleton
	 * instance field and private constructor
	 */
	public static PurchaseManager getInstance(Activity activity) {
		PurchaseManager ret;
		// Only the first call's activity is kept; later calls return the same instance and ignore
		// the activity they pass.
		if (instance == null) {
			instance = new PurchaseManager(activity);
			ret = instance;
		} else {
			ret = instance;
		}
		return ret;
	}

	private PurchaseManager(Activity activity) {
		mActivity = activity;
		// Library logging is turned off before the helper is created.
		Logger.setLoggable(false); //disable logger
		init();
	}

	private void init() {
		int preferredStoreSearchStrategy = 0;
		
		OpenIabHelper.Options options = new OpenIabHelper.Options.Builder()
				.setStoreSearchStrategy(preferredStoreSearchStrategy)
				.addStoreKeys(InAppConfig.STORE_KEYS_MAP)
				.setVerifyMode(OpenIabHelper.Options.VERIFY_ONLY_KNOWN)
				.build();
		
        //create openIab helper
        mHelper = new OpenIabHelper(mActivity, options);	
	}

	/**
	 * Make purchase..
	 * @param sku
	 * @param listener
	 */
	public void buy(final Activity activity, final String sku,  
					final OnPurchaseFinishListener listener) {
		// If setup was not yet done, the purchase starts only once setup succeeds; a failed setup
		// calls neither listener method.
		if(mHelper.setupSuccessful()) {
			launchPurchase(activity, sku, listener);
		} else {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						launchPurchase(activity, sku, listener);
					}
				}
			});	
		}
	}
	
	private void launchPurchase(final Activity activity, final String sku, 
								final OnPurchaseFinishListener listener) {
		mHelper.launchPurchaseFlow(activity, sku, BUY_REQUEST_CODE, 
			new IabHelper.OnIabPurchaseFinishedListener() {
				
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info) {
					// Failure reports no Purchase; success passes the Purchase the library
					// returned.
					if (result.isFailure()) {
						listener.isFailure();
					} else {
						listener.isSuccess(info);
					}
				}
		});
	}
	
	/**
	 * checks if what's passed in as an argument is in inventory
	 * @param sku
	 * @param onCheckInventoryListener
	 */
	public void checkInInventory(final String sku, OnCheckInventoryListener onCheckInventoryListener) {
    	// Copied to a final local so the anonymous setup listener below can use it.
    	final OnCheckInventoryListener _OnCheckInventoryListener = onCheckInventoryListener;
    	
    	final IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener =
				new MyQueryInventoryFinishedListener(sku, _OnCheckInventoryListener);
    	
    	L.log(sku);
    	
    	// 3 is the setup-in-progress state
    	if (mHelper == null || mHelper.getSetupState() == 3) {
    		L.log("setup in progress");
    		return;
    	};
    	
        if (mHelper.setupSuccessful()) {
        	L.log("setupSuccessful");
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } else {
			L.log("setup not Successful");
          	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				
				@Override
				public void onIabSetupFinished(IabResult result) {
					L.log(result.toString());
					
					// A failed setup reports UNKNOWN rather than NOT_OWNED, since ownership could
					// not be checked.
					if (result.isFailure()) {
						L.log("PurchaseManager onQueryInventoryFinished failed.."
								+ "purchasestatus set to unknown");
						if(_OnCheckInventoryListener != null)
							_OnCheckInventoryListener.isInInventory(PurchaseStatus.UNKNOWN);
					} else {
						mHelper.queryInventoryAsync(mReceivedInventoryListener);
					}
				}
        	});
        }
	}
	
	/**
	 * Receive inventory and determines if what is passed in as argument
	 * is in inventory.
	 *
	 */
	class MyQueryInventoryFinishedListener 
		implements IabHelper.QueryInventoryFinishedListener{
		
		private String sku;
		private final OnCheckInventoryListener mOnCheckInventoryListener;

		public MyQueryInventoryFinishedListener(String sku2, 
				OnCheckInventoryListener onCheckInventoryListener) {
			this.sku = sku2;
			this.mOnCheckInventoryListener = onCheckInventoryListener;
		}

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inv) {
			// A failed query also reports UNKNOWN; a null listener is skipped in each branch.
			if (result.isFailure()) {
				L.log("PurchaseManager onQueryInventoryFinished failed..purchaseStatus set to UNKNOWN");
				if(mOnCheckInventoryListener != null)
					mOnCheckInventoryListener.isInInventory(PurchaseStatus.UNKNOWN);
			} else {
				//find out if said item is purchased
				Purchase premiumPurchase = inv.getPurchase(sku);
                // getPurchase returns null when the inventory holds no purchase for this SKU,
                // which gives NOT_OWNED.
                if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {
                	L.log("PurchaseManager onQueryInventoryFinished success: purchaseStatus OWNED");
                	if(mOnCheckInventoryListener != null)
                		mOnCheckInventoryListener.isInInventory(PurchaseStatus.OWNED);
                    // bought the premium upgrade!
                } else {
                	L.log("PurchaseManager onQueryInventoryFinished success: purchaseStatus NOT_OWNED");
                	if(mOnCheckInventoryListener != null)
                		mOnCheckInventoryListener.isInInventory(PurchaseStatus.NOT_OWNED);
                    // did not purchase the premium upgrade
                }
			}
			
		}

		private boolean verifyDeveloperPayload(Purchase premiumPurchase) {
			//nothing special here
			return true;
		}
		
	}
	
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for request codes the helper does not own, which is only logged here.
		boolean consumedIt = instance.mHelper.handleActivityResult(requestCode, resultCode, data);
		if(!consumedIt) {
			L.log("Helper did not handle the onActivityResult :(");
		}
	}
}

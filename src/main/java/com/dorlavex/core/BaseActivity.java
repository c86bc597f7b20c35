package com.dorlavex.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavex.core.openiab.InAppConfig;
import com.dorlavex.core.openiab.OnCheckInventoryListener;
import com.dorlavex.core.openiab.PurchaseManager;
import com.dorlavex.core.utils.L;

/**
 * Base of every screen: sets the layout through doSetContentView, shows the ad slot unless ads
 * were removed, and shares links.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doSetContentView();
    }

    public abstract void doSetContentView();

    /**
     * The ad slot is a plain stand-in (no ad network here): a labelled box, hidden once the
     * remove-ads item is owned.
     */
    protected void initAdView(final ViewGroup adContainer) {
        L.log();
        PurchaseManager.getInstance(this).checkInInventory(InAppConfig.SKU_PREMIUM_REMOVEAD,
                new OnCheckInventoryListener() {
                    @Override
                    public void isInInventory(PurchaseManager.PurchaseStatus purchaseStatus) {
                        L.log(purchaseStatus);
                        adContainer.removeAllViews();
                        if (purchaseStatus == PurchaseManager.PurchaseStatus.OWNED) {
                            adContainer.setVisibility(View.GONE);
                        } else {
                            TextView adSlot = new TextView(BaseActivity.this);
                            adSlot.setText("Advertisement");
                            adSlot.setGravity(Gravity.CENTER);
                            adSlot.setMinHeight(getResources().getDimensionPixelSize(R.dimen.ad_height));
                            adContainer.addView(adSlot);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    protected void launchShareDeeplinkIntent(MenuItem item, String message, String url) {
        L.log(url);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, message);
        share.putExtra(Intent.EXTRA_TEXT, message + " " + url);
        startActivity(Intent.createChooser(share, item.getTitle()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PurchaseManager.getInstance(this).handleActivityResult(requestCode, resultCode, data);
    }
}

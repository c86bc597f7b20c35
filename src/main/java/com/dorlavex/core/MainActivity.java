package com.dorlavex.core;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorlavex.core.deeplink.RouteDetailActivity;
import com.dorlavex.core.f.fav.FavoritesFragment;
import com.dorlavex.core.f.recent.RecentFragment;
import com.dorlavex.core.f.shared.HelpActivity;
import com.dorlavex.core.f.shared.OnShareMenuItemSelectedListener;
import com.dorlavex.core.f.shared.TagListener;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.f.wizard.WizardRoutesListFragment;
import com.dorlavex.core.f.wizard.WizardStopsFragment;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.openiab.InAppConfig;
import com.dorlavex.core.openiab.OnPurchaseFinishListener;
import com.dorlavex.core.openiab.PurchaseManager;
import com.dorlavex.core.utils.ContentUriHelper;
import com.dorlavex.core.utils.Helper;
import com.dorlavex.core.utils.IntentHelper;
import com.dorlavex.core.utils.L;

import org.onepf.oms.appstore.googleUtils.Purchase;

/**
 * The app's start: a side menu over the routes, favorites and recent screens. It also opens
 * search suggestions and deep links.
 */
public class MainActivity extends BaseActivity implements TagListener, ActionBarCallback,
        DrawerAdapterSelectionCallback, OnShareMenuItemSelectedListener,
        WizardRoutesListFragment.RoutesListFragmentListener, WizardStopsFragment.StopsFragmentListener,
        FavoritesFragment.OnFavoritesFragmentListener {

    public final String TAG = MainActivity.class.getName();
    /**
     * Side menu entries by position: routes, favorites, recent, help, remove ads. The first three
     * ids are the ones the fragments pass to setDrawerItemSelection.
     */
    private static final long[] DRAWER_ITEM_IDS = {36734330, 34034509, 5495456, 1, 2};
    private static final String[] HELP_FEATURES = {"routes", "favorites", "recent"};
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private int mShownDrawerPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();
        super.initAdView((ViewGroup) findViewById(R.id.llAdViewContainer));
        if (savedInstanceState == null) {
            showFragment(WizardRoutesListFragment.newInstance());
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void doSetContentView() {
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(ArrayAdapter.createFromResource(this, R.array.drawer_items,
                android.R.layout.simple_list_item_activated_1));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(mDrawerList);
                onDrawerItemSelected(position);
            }
        });
    }

    private void onDrawerItemSelected(int position) {
        L.log(position);
        if (position == 0) {
            showFragment(WizardRoutesListFragment.newInstance());
        } else if (position == 1) {
            FavoritesFragment favoritesFragment = FavoritesFragment.newInstance();
            favoritesFragment.setListener(this);
            showFragment(favoritesFragment);
        } else if (position == 2) {
            RecentFragment recentFragment = RecentFragment.getInstance();
            recentFragment.setListener(this);
            showFragment(recentFragment);
        } else if (position == 3) {
            // help and remove ads are actions: the entry of the screen shown stays checked
            mDrawerList.setItemChecked(mShownDrawerPosition, true);
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("help feature based on the side menu", HELP_FEATURES[mShownDrawerPosition]);
            startActivity(intent);
        } else {
            mDrawerList.setItemChecked(mShownDrawerPosition, true);
            PurchaseManager.getInstance(this).buy(this, InAppConfig.SKU_PREMIUM_REMOVEAD, new OnPurchaseFinishListener() {
                @Override
                public void isSuccess(Purchase purchase) {
                    Toast.makeText(MainActivity.this, R.string.remove_ads_success, Toast.LENGTH_LONG).show();
                    initAdView((ViewGroup) findViewById(R.id.llAdViewContainer));
                }

                @Override
                public void isFailure() {
                    Toast.makeText(MainActivity.this, R.string.remove_ads_failure, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * A side menu screen replaces whatever is shown, back stack included.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.container, fragment).commit();
    }

    /**
     * A picked search suggestion carries "route/{id}" or "stop/{id}"; a deep link is
     * http://{deeplink_host}/route?.. or /stop?.. as AppIndexUriHelper builds it.
     */
    private void handleIntent(Intent intent) {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        L.log(intent.getAction() + " " + data);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            long id = Long.parseLong(data.getLastPathSegment());
            if ("route".equals(data.getPathSegments().get(0))) {
                onRouteSelected(id, null);
            } else {
                IntentHelper.startStopDetailActivity(this, id);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            String stopTag = data.getQueryParameter("stop");
            Intent detail;
            if ("/route".equals(data.getPath())) {
                detail = new Intent(this, RouteDetailActivity.class);
                detail.putExtra("routeId", Helper.getRouteObjectForTag(this, data.getQueryParameter("route"))._id);
                detail.putExtra("directionId",
                        Helper.getDirectionObjectForTag(this, data.getQueryParameter("direction"))._id);
            } else {
                detail = new Intent(this, StopDetailActivity.class);
            }
            detail.putExtra("stopRowId", Helper.getStopObjectForStopTag(stopTag, this)._id);
            detail.putExtra("is this action a deeplink", true);
            startActivity(detail);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            return onSearchRequested();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void setDrawerItemSelection(long drawerItemId) {
        for (int i = 0; i < DRAWER_ITEM_IDS.length; i++) {
            if (DRAWER_ITEM_IDS[i] == drawerItemId) {
                mShownDrawerPosition = i;
                mDrawerList.setItemChecked(i, true);
            }
        }
    }

    /**
     * Shares the app's store page.
     */
    @Override
    public void launchShareIntent(MenuItem item) {
        launchShareDeeplinkIntent(item, getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=" + getPackageName());
    }

    /**
     * Asks which of the route's directions to list, then shows that direction's stops.
     */
    @Override
    public void onRouteSelected(final long routeId, View view) {
        L.log(routeId);
        Cursor c = getContentResolver().query(ContentUriHelper.getDirectionUri(routeId, this),
                new String[]{"_id", "title"}, "useForUI=?", new String[]{"1"}, null);
        final long[] directionIds = new long[c.getCount()];
        String[] titles = new String[c.getCount()];
        for (int i = 0; c.moveToNext(); i++) {
            directionIds[i] = c.getLong(0);
            titles[i] = c.getString(1);
        }
        c.close();
        new AlertDialog.Builder(this).setItems(titles, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WizardStopsFragment stopsFragment = WizardStopsFragment.newInstance(routeId,
                        new long[]{directionIds[which]}, MainActivity.this);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, stopsFragment)
                        .addToBackStack(null).commit();
            }
        }).show();
    }

    @Override
    public void onRoutePathImageSelected(long routeId) {
        IntentHelper.startRoutePathMapActivity(this, routeId, TAG);
    }

    @Override
    public void onStopSelected(long routeId, long[] directionsIds, long stopId, View view) {
        IntentHelper.startRouteDetailActivity(this, routeId, directionsIds[0], stopId);
    }

    /**
     * Opens a favorite or recent item; its rows are looked up by the stored tags.
     */
    @Override
    public void onOpenSavedItem(SavedItem savedItem) {
        L.log(savedItem);
        long stopRowId = Helper.getStopObjectForStopTag(savedItem.stopTag, this)._id;
        if ("route".equals(savedItem.itemType)) {
            IntentHelper.startRouteDetailActivity(this, Helper.getRouteObjectForTag(this, savedItem.routeTag)._id,
                    Helper.getDirectionObjectForTag(this, savedItem.directionTag)._id, stopRowId);
        } else {
            IntentHelper.startStopDetailActivity(this, stopRowId);
        }
    }

    @Override
    public String onGetTag() {
        return TAG;
    }
}

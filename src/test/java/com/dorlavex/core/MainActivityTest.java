/*
 * Walks through MainActivity under Robolectric as a user would: the side menu entries, route
 * filtering and tapping, the keyboard choice, and picking a direction and then a stop. Each test
 * calls TestSupport.startNextBusStandIn, builds the activity and waits until the route list has
 * laid-out rows. The assertions check visible text, the drawer's checked position or the extras of
 * the next started intent. The h1000dp qualifier gives a tall screen, so that enough rows are laid
 * out as child views for getChildAt to reach them.
 */
package com.dorlavex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.deeplink.RouteDetailActivity;
import com.dorlavex.core.f.fav.FavoritesFragment;
import com.dorlavex.core.f.recent.RecentFragment;
import com.dorlavex.core.f.shared.HelpActivity;
import com.dorlavex.core.f.shared.RoutePathMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: the side menu and route browsing, as a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private ListView mDrawer;

    @Before
    public void startApp() throws Exception {
        TestSupport.startNextBusStandIn();
        mController = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        mMain = mController.get();
        mDrawer = (ListView) mMain.findViewById(R.id.left_drawer);
        // getChildCount counts rows that are laid out as views, so the wait ends only after the
        // list has been drawn, not just filled.
        TestSupport.waitFor(() -> routeList().getChildCount() > 0);
    }

    private ListView routeList() {
        return (ListView) mMain.findViewById(android.R.id.list);
    }

    private void selectDrawerItem(int position) {
        // performItemClick with a null view runs the drawer's item listener for that position.
        // Idling the looper lets the fragment change and the title update finish before the
        // asserts.
        mDrawer.performItemClick(null, position, position);
        shadowOf(mMain.getMainLooper()).idle();
    }

    @Test
    public void opensOnTheRoutesOfTheAgency() {
        List<String> texts = TestSupport.screenTexts(mMain);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Choose Route", "5-Harbour", "12-College",
                "30-Airport Express")));
        // Position 0 is checked at start, which matches the routes screen that is shown first.
        assertEquals(0, mDrawer.getCheckedItemPosition());
    }

    @Test
    public void sideMenuOpensFavoritesRecentHelpAndRemoveAds() {
        selectDrawerItem(1);
        assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FavoritesFragment);
        assertEquals(1, mDrawer.getCheckedItemPosition());
        assertEquals("Favorites", mMain.getSupportActionBar().getTitle());
        // Share wraps its intent in a chooser, so the text is read from the chooser's
        // EXTRA_INTENT. The text ends with the store details link for the app's package.
        shadowOf(mMain).clickMenuItem(R.id.menu_item_share);
        Intent chooser = shadowOf(mMain).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dorlavex.core"));

        selectDrawerItem(2);
        assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RecentFragment);
        assertEquals(2, mDrawer.getCheckedItemPosition());

        selectDrawerItem(3);
        // Help starts a separate activity and passes the screen that was open, recent here, so the
        // drawer's check stays on position 2.
        Intent help = shadowOf(mMain).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("recent", help.getStringExtra("help feature based on the side menu"));
        assertEquals(2, mDrawer.getCheckedItemPosition());

        // the billing stand-in answers unpaid, so the purchase fails
        selectDrawerItem(4);
        // The extra idle runs the queued purchase result before the toast text is read.
        shadowOf(mMain.getMainLooper()).idle();
        assertEquals(mMain.getString(R.string.remove_ads_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void filterNarrowsRoutesAndRowButtonOpensThePathMap() throws Exception {
        ((EditText) mMain.findViewById(R.id.editTextFilterRoutesListView)).setText("Col");
        // "Col" matches only 12-College, so the filtered count drops to 1.
        TestSupport.waitFor(() -> routeList().getCount() == 1);
        assertEquals("12-College", ((TextView) routeList().getChildAt(0).findViewById(R.id.route_title)).getText());
        // back from another screen, the filtered rows stay
        mController.pause().stop().restart().start().resume();
        shadowOf(mMain.getMainLooper()).idle();
        assertEquals(1, routeList().getCount());
        assertEquals("12-College", ((TextView) routeList().getChildAt(0).findViewById(R.id.route_title)).getText());

        routeList().getChildAt(0).findViewById(R.id.route_path_button).performClick();
        Intent map = shadowOf(mMain).getNextStartedActivity();
        assertEquals(RoutePathMapActivity.class.getName(), map.getComponent().getClassName());
        // 12-College has row id 2, and the row's path button passes that as routeId.
        assertEquals(2, map.getLongExtra("routeId", 0));
    }

    @Test
    public void keyboardChoiceIsSavedAndApplied() {
        mMain.findViewById(R.id.keyboardSetting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 0 of the keyboard dialog is the number keyboard, which sets the filter's input
        // type to TYPE_CLASS_NUMBER.
        dialog.getListView().performItemClick(null, 0, 0);
        EditText filter = (EditText) mMain.findViewById(R.id.editTextFilterRoutesListView);
        assertEquals(InputType.TYPE_CLASS_NUMBER, filter.getInputType());

        // A second activity built afterwards has the number keyboard as well, which shows the
        // choice outlives the first instance.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText nextFilter = (EditText) next.findViewById(R.id.editTextFilterRoutesListView);
        assertEquals(InputType.TYPE_CLASS_NUMBER, nextFilter.getInputType());
    }

    @Test
    public void routeAsksItsDirectionThenListsAndFiltersItsStops() throws Exception {
        // Row 1, with id 2, is 12-College, and tapping it opens a dialog listing its two
        // directions.
        routeList().performItemClick(routeList().getChildAt(1), 1, 2);
        AlertDialog directions = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = directions.getListView();
        assertEquals(2, choices.getCount());
        assertEquals("West - 12 College towards Westgate", choices.getItemAtPosition(1));
        // Picking West, at position 1, opens its stops, and idling lets that screen load before
        // the activity is recreated.
        choices.performItemClick(null, 1, 1);
        shadowOf(mMain.getMainLooper()).idle();

        // rotated, the stops list stays and its taps still open the route detail
        mMain = mController.recreate().get();
        shadowOf(mMain.getMainLooper()).idle();
        final RecyclerView stops = (RecyclerView) mMain.findViewById(R.id.stopsRecyclerView);
        assertEquals("Choose Stop", mMain.getSupportActionBar().getTitle());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < stops.getChildCount(); i++) {
            titles.add(((TextView) stops.getChildAt(i).findViewById(R.id.stop_title)).getText().toString());
        }
        assertEquals("[East End West, Museum Park West, College Avenue West, Market & 3rd West, Westgate West]",
                titles.toString());

        ((EditText) mMain.findViewById(R.id.editTextFilterStops)).setText("Museum");
        // "Museum" narrows West's five stops down to Museum Park West.
        TestSupport.waitFor(() -> stops.getChildCount() == 1);
        stops.getChildAt(0).performClick();
        Intent detail = shadowOf(mMain).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries route 2, direction id 4 for West and the stop's row id 17.
        assertEquals(2, detail.getLongExtra("routeId", 0));
        assertEquals(4, detail.getLongExtra("directionId", 0));
        assertEquals(17, detail.getLongExtra("stopRowId", 0));
    }
}

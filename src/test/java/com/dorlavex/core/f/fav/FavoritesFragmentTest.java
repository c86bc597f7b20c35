/*
 * Robolectric tests of the Favorites screen opened from MainActivity's side menu and filled from
 * the local NextBus server. favorites() stores three items: route 5 north at central, stop
 * market3, and route 30 in at market3, which has no service. start() builds MainActivity, opens
 * Favorites from the side menu and waits for cards; the helpers read a card's title, colour and
 * four prediction lines. The tall screen config lets all three cards be laid out, so
 * findViewHolderForAdapterPosition finds each one. Tests cover showing and opening cards, refresh,
 * rename, colour and delete surviving a restart, and rotation and coming back from a search.
 */
package com.dorlavex.core.f.fav;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.deeplink.RouteDetailActivity;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


/**
 * Favorites as MainActivity's side menu opens them, with predictions from the NextBus stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class FavoritesFragmentTest {
    /**
     * Three time lines, then "-" as the fourth, such as "4min,12min,due,-".
     */
    private static final String ROUTE = "((\\d+min|due),){3}-";
    /**
     * Each of the three lines names route 12, then a newline and a time, such as
     * "12\n3min,12\ndue,12\n9min,-".
     */
    private static final String STOP = "(12\\n(\\d+min|due),){3}-";
    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView cards;

    @Before
    public void favorites() throws Exception {
        TestSupport.startNextBusStandIn();
        SavedItem route = new SavedItem();
        route.setAsRouteItem("5", "5_north", "central", "5 at Central", -1);
        SharedPreferenceHelper.putFavorites(app, route);
        SavedItem stop = new SavedItem();
        // The stop is stored with colour 0 and the routes with -1; as an ARGB int, -1 is
        // 0xFFFFFFFF, opaque white, which colour(0) reads back below.
        stop.setAsStopItem("market3", "Market & 3rd", 0);
        SharedPreferenceHelper.putFavorites(app, stop);
        SavedItem noService = new SavedItem();
        noService.setAsRouteItem("30", "30_in", "market3", "30 at Market", -1);
        SharedPreferenceHelper.putFavorites(app, noService);
    }

    /** Starts the app and opens Favorites from the side menu; waits for the first two cards' lines. */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main = controller.get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
        waitForCards();
    }

    private void waitForCards() throws Exception {
        shadowOf(getMainLooper()).idle();
        cards = (RecyclerView) main.findViewById(R.id.favorites_recycler_view);
        // Done when the list is empty or the first lines of cards 0 and 1 are filled; an empty
        // first line makes lines() start with a comma. Card 2 is waited for on its own.
        TestSupport.waitFor(() -> cards.getAdapter().getItemCount() == 0
                || !(lines(0).startsWith(",") || lines(1).startsWith(",")));
    }

    private View card(int position) {
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) card(position).findViewById(id)).getText().toString();
    }

    /** The card's four prediction lines, comma separated. */
    private String lines(int position) {
        return text(position, R.id.favorites_routes_result0) + "," + text(position, R.id.favorites_routes_result1) + ","
                + text(position, R.id.favorites_routes_result2) + "," + text(position, R.id.favorites_routes_result3);
    }

    private String title(int position) {
        return text(position, R.id.favorite_txtTitle);
    }

    private int colour(int position) {
        return ((ColorDrawable) card(position).findViewById(R.id.favorite_color).getBackground()).getColor();
    }

    @Test
    public void showsACardPerFavoriteWithFeedLinesAndOpensIt() throws Exception {
        start();

        assertEquals(3, cards.getAdapter().getItemCount());
        assertEquals("5 at Central", title(0));
        assertEquals(-1, colour(0));
        assertTrue(lines(0), lines(0).matches(ROUTE));
        assertTrue(lines(1), lines(1).matches(STOP));
        TestSupport.waitFor(() -> !lines(2).startsWith(","));
        // The card with no service shows "-" on all four lines.
        assertEquals("-,-,-,-", lines(2));

        card(0).findViewById(R.id.btn_open).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Route 5, 5_north, central resolves to route, direction and stop row ids 1, 1, 3.
        assertEquals("1 1 3", detail.getLongExtra("routeId", 0) + " " + detail.getLongExtra("directionId", 0) + " "
                + detail.getLongExtra("stopRowId", 0));
        card(1).findViewById(R.id.btn_open).performClick();
        detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Stop market3 has row id 12.
        assertEquals(12, detail.getLongExtra("stopRowId", 0));
    }

    @Test
    public void refreshRenameColourAndDeleteAreShownAndStoredForTheNextStart() throws Exception {
        start();

        // refresh one card, then all: the blanked lines come back from the feed
        ((TextView) card(0).findViewById(R.id.favorites_routes_result0)).setText("");
        // Refreshing a single card must bring its blanked line back from the feed.
        card(0).findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> lines(0).matches(ROUTE));
        ((TextView) card(1).findViewById(R.id.favorites_routes_result0)).setText("");
        // The menu refresh reloads every card, including card 1.
        shadowOf(main).clickMenuItem(R.id.menu_item_refresh);
        TestSupport.waitFor(() -> lines(1).matches(STOP));

        card(1).findViewById(R.id.btn_edit).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment rename = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(RenameFavoriteDialogFragment.TAG);
        ((EditText) rename.getView().findViewById(R.id.favorite_rename_edittext)).setText("Home stop ");
        rename.getView().findViewById(R.id.favorite_rename_button).performClick();
        shadowOf(getMainLooper()).idle();
        // The name typed with a trailing space is stored and shown trimmed.
        assertEquals("Home stop", title(1));

        card(0).findViewById(R.id.btn_palette).performClick();
        // The palette opens a popup of swatches; the colour of swatch 3 is read from the swatch
        // rather than fixed in the test.
        ViewGroup swatches = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int green = ((ColorDrawable) swatches.getChildAt(3).getBackground()).getColor();
        swatches.getChildAt(3).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(green, colour(0));

        card(2).findViewById(R.id.btn_delete).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this item?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Confirming the dialog removes the no-service card, leaving two.
        assertEquals(2, cards.getAdapter().getItemCount());

        // A new MainActivity reads the same stored preferences, so the rename, colour and deletion
        // must all show again.
        start();
        assertEquals("[5 at Central, Home stop]", "[" + title(0) + ", " + title(1) + "]");
        assertEquals(green, colour(0));
        for (int i = 0; i < 2; i++) {
            // Each deletion moves the next card to position 0, so two rounds empty the list.
            card(0).findViewById(R.id.btn_delete).performClick();
            shadowOf(getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(main.findViewById(R.id.empty).isShown());

        start();
        // After a restart with nothing stored, the empty message is shown.
        assertTrue(TestSupport.screenTexts(main).contains("No favorites yet. Tap the star on a route or stop to add one."));
    }

    /**
     * Rotated with the rename dialog open, the screen comes back without it and its cards still
     * open; a search's stops list laid over Favorites goes back to the list as stored meanwhile.
     */
    @Test
    public void rotatingOrComingBackShowsTheStoredFavorites() throws Exception {
        start();
        card(1).findViewById(R.id.btn_edit).performClick();
        shadowOf(getMainLooper()).idle();
        // recreate() plays a rotation; the rename dialog must not come back and the cards must
        // still open.
        main = controller.recreate().get();
        waitForCards();
        assertNull(main.getSupportFragmentManager().findFragmentByTag(RenameFavoriteDialogFragment.TAG));
        card(1).findViewById(R.id.btn_open).performClick();
        assertEquals(StopDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A search for route 2 arrives as a new intent; its direction dialog is answered with item
        // 0, which lays the stops list over Favorites.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH, Uri.parse("route/2")));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        shadowOf(getMainLooper()).idle();
        // Deleting everything while Favorites is covered checks that going back reloads from
        // storage instead of showing the old cards.
        for (SavedItem item : SharedPreferenceHelper.getSavedItems(app)) {
            SharedPreferenceHelper.deleteFavorites(app, item);
        }
        main.onBackPressed();
        waitForCards();
        assertEquals(0, cards.getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.empty).isShown());
    }
}

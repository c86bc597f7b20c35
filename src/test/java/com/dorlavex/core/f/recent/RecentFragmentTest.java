/*
 * Drives the Recent screen through MainActivity's side drawer after a saved route and two stop
 * screens have been recorded as recent items. It checks card order, titles, relative time,
 * prediction rows, per-card and menu refresh, the open button and the empty state. Before each
 * test, standIn starts the NextBus feed through TestSupport so that prediction requests get
 * answers. openRecent must run before text, because it sets the cards field that text reads.
 * Predictions arrive asynchronously, so every check on them goes through TestSupport.waitFor.
 */
package com.dorlavex.core.f.recent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavex.core.MainActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.TestSupport;
import com.dorlavex.core.f.stops.StopDetailActivity;
import com.dorlavex.core.models.RecentItem;
import com.dorlavex.core.models.SavedItem;
import com.dorlavex.core.utils.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Recent as MainActivity's side menu opens it, after stop screens were opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RecentFragmentTest {
    /**
     * A prediction row as a card shows it: route tag 5 or 12, a line break, then minutes such as
     * 4min or the word due. The tests wait for rows to match this before they read them.
     */
    private static final String LINE = "(5|12)\n(\\d+min|due)";
    private MainActivity main;
    private RecyclerView cards;

    @Before
    public void standIn() throws Exception {
        TestSupport.startNextBusStandIn();
    }

    /**
     * The drawer click uses position and id 2. idle() then runs the work that the click posted, so
     * the recycler view can be found afterwards.
     */
    private void openRecent() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
        shadowOf(getMainLooper()).idle();
        cards = (RecyclerView) main.findViewById(R.id.recent_recycler_view);
    }

    /**
     * Reads a text from the card bound at an adapter position. findViewHolderForAdapterPosition
     * gives null for a card that is not laid out, so reading a card off screen throws.
     */
    private String text(int position, int id) {
        return ((TextView) cards.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsOpenedScreensNewestFirstWithTimeAndPredictions() throws Exception {
        // A route item is stored as recent before any stop opens, so it is the oldest entry and
        // ends up at position 2.
        SavedItem route = new SavedItem();
        route.setAsRouteItem("5", "5_north", "central", "5 at Central", 0);
        SharedPreferenceHelper.putRecentItem(RuntimeEnvironment.getApplication(), new RecentItem(route, 1));
        // Rows 12 then 3 are opened, with a 5 ms pause so the two entries get separate times.
        // Newest first puts row 3 (Central Station) at position 0 and row 12 (Market & 3rd) at
        // position 1.
        for (long stopRowId : new long[]{12, 3}) {
            Robolectric.buildActivity(StopDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    StopDetailActivity.class).putExtra("stopRowId", stopRowId)).setup();
            Thread.sleep(5);
        }
        // the framework's clock (DateUtils) starts at 1970 under Robolectric: set it to two minutes
        // from now
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 150000);
        // Opened only after the clock moved, so the relative times are computed against the
        // shifted clock.
        openRecent();
        // The first prediction row of both stop cards must be filled before titles and times are
        // read.
        TestSupport.waitFor(() -> text(0, R.id.favorites_routes_result0).matches(LINE)
                && text(1, R.id.favorites_routes_result0).matches(LINE));

        assertEquals("Central Station", text(0, R.id.recent_listview_row_txtTitle));
        assertEquals("Market & 3rd", text(1, R.id.recent_listview_row_txtTitle));
        // 150000 ms is two and a half minutes. Whole minutes give 2, and the spare half minute
        // keeps the text at 2 while the test runs.
        assertEquals("2 minutes ago", text(0, R.id.recent_txtTime));
        assertTrue(text(0, R.id.favorites_routes_result3).matches(LINE));

        // The row is cleared first, so the wait can pass only after this card's own refresh button
        // has reloaded position 1.
        View card = cards.findViewHolderForAdapterPosition(1).itemView;
        ((TextView) card.findViewById(R.id.favorites_routes_result0)).setText("");
        card.findViewById(R.id.btn_refresh).performClick();
        TestSupport.waitFor(() -> text(1, R.id.favorites_routes_result0).matches(LINE));

        ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorites_routes_result0)).setText("");
        // Card 0 was cleared just before, so the wait shows that the toolbar refresh reloads the
        // cards too.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_item_refresh));
        TestSupport.waitFor(() -> text(0, R.id.favorites_routes_result0).matches(LINE));

        // The newest card opens the stop screen for row 3.
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_open).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getLongExtra("stopRowId", 0));

        // a card bound to another item shows that item's lines only: "-" past route 5's three,
        // none while its request runs
        RecyclerView.ViewHolder first = cards.findViewHolderForAdapterPosition(0);
        // The route card at position 2 shows bare times without a route prefix. Waiting for them
        // makes sure item 2 has predictions before holder 0 is rebound to it.
        TestSupport.waitFor(() -> text(2, R.id.favorites_routes_result0).matches("\\d+min|due"));
        // Holder 0 held a stop card with filled rows, so this check catches rows carried over into
        // a card with only three.
        cards.getAdapter().bindViewHolder(first, 2);
        assertEquals("-", ((TextView) first.itemView.findViewById(R.id.favorites_routes_result3)).getText());
        // The refresh is not waited on, so the next rebind happens while item 2's request is still
        // running.
        shadowOf(main).clickMenuItem(R.id.menu_item_refresh);
        cards.getAdapter().bindViewHolder(first, 2);
        assertFalse(first.itemView.findViewById(R.id.recent_result_container).isShown());
    }

    @Test
    public void showsTheEmptyViewWhenNothingWasOpened() {
        openRecent();
        // With nothing stored as recent, the adapter has no items and the fragment shows its empty
        // text instead.
        assertEquals(0, cards.getAdapter().getItemCount());
        assertTrue(TestSupport.screenTexts(main).contains("Nothing opened yet."));
    }
}

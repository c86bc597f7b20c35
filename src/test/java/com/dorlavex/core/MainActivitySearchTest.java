/*
 * Drives MainActivity's search under Robolectric. Each test calls TestSupport.startNextBusStandIn
 * and builds the activity. One test then types into the real search dialog and checks what a
 * picked suggestion opens; the other queries suggestions directly through SearchManager. A
 * SearchManager shadow is registered so that the searchable configuration comes from the
 * activity's meta-data. A picked suggestion starts an intent aimed back at MainActivity, which the
 * test hands over with newIntent to see what the activity does next.
 */
package com.dorlavex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.SearchView;

import com.dorlavex.core.f.stops.StopDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search menu item opens the system search dialog on res/xml/searchable.xml; typing asks the
 * provider for suggestions and a picked one comes back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivitySearchTest.SearchService.class)
public class MainActivitySearchTest {

    /** Robolectric's search service knows no searchable; this one reads the activity's meta-data. */
    @Implements(SearchManager.class)
    public static class SearchService extends ShadowSearchManager {
        /**
         * Loads the android.app.searchable meta-data of the named activity and parses it with
         * SearchableInfo's hidden static factory, reached by reflection. An activity that is not
         * found fails the test with IllegalStateException.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName name) {
            Context cx = RuntimeEnvironment.getApplication();
            XmlPullParser xml;
            try {
                xml = cx.getPackageManager().getActivityInfo(name, PackageManager.GET_META_DATA)
                        .loadXmlMetaData(cx.getPackageManager(), "android.app.searchable");
            } catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, cx), ClassParameter.from(XmlPullParser.class, xml),
                    ClassParameter.from(ComponentName.class, name));
        }
    }

    private ActivityController<MainActivity> controller;

    @Before
    public void startApp() throws Exception {
        TestSupport.startNextBusStandIn();
        // setup runs create, start and resume and makes the activity visible, so its menu and
        // views exist before each test.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    @Test
    public void pickedRouteAsksItsDirectionAndPickedStopOpensItsDetail() throws Exception {
        MainActivity main = controller.get();
        // Typing "college" lists the route title before the stops. Picking it starts an intent for
        // MainActivity, and handing that back through newIntent makes the activity ask for the
        // route's direction.
        assertEquals("[12-College, College Avenue, College Avenue West]", typeAndPickFirst(main, "college"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        assertEquals("[East - 12 College towards East End, West - 12 College towards Westgate]",
                Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));

        // A picked stop goes back through newIntent the same way, and MainActivity then starts
        // StopDetailActivity with the stop's row id, which is 3 for Central Station.
        assertEquals("[Central Station, Central Station South]", typeAndPickFirst(main, "central"));
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(StopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getLongExtra("stopRowId", 0));
    }

    @Test
    public void wordsMatchTheStartsOfTitlesAndRouteLists() {
        SearchManager searchManager = (SearchManager) controller.get().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchable = searchManager.getSearchableInfo(controller.get().getComponentName());
        // Each typed word must match the start of a word in a title or a route list. So "mark 3"
        // finds the Market & 3rd stops, "bour" finds nothing even though Harbour contains it, and
        // "harbo" finds 5-Harbour.
        assertEquals("[Market & 3rd, Market & 3rd West]", titles(searchManager.getSuggestions(searchable, "mark 3")));
        String route30 = titles(searchManager.getSuggestions(searchable, "30"));
        // Only the first three titles are checked. After route 30 itself come stops matched
        // through the 30 in their route lists, such as Market & 3rd.
        assertTrue(route30, route30.startsWith("[30-Airport Express, Market & 3rd, Airport,"));
        assertEquals("[]", titles(searchManager.getSuggestions(searchable, "bour")));
        assertEquals("[5-Harbour]", titles(searchManager.getSuggestions(searchable, "harbo")));
        assertEquals("[Library Square, Library Square South]", titles(searchManager.getSuggestions(searchable, "library sq")));
        // the type and icon columns are not searched
        for (String hidden : new String[]{"2", "stop", "route", "android"}) {
            assertEquals(hidden, "[]", titles(searchManager.getSuggestions(searchable, hidden)));
        }
    }

    /** Opens the search from the menu, types the words and picks the first suggestion; gives the suggestions. */
    private static String typeAndPickFirst(MainActivity main, String words) throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_item_search));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // the dialog's window is shown to the user, so its SearchView runs suggestion queries
        ReflectionHelpers.callInstanceMethod(dialog.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        // dispatchAppVisibility is a hidden ViewRootImpl method called by reflection, and the
        // looper is idled after it so the visibility change is handled before any text is typed.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's SearchView and its text field use framework ids, so they are looked up by
        // name in the android package.
        SearchView search = (SearchView) dialog.findViewById(main.getResources().getIdentifier("search_view", "id", "android"));
        final AutoCompleteTextView text = (AutoCompleteTextView) search.findViewById(
                main.getResources().getIdentifier("search_src_text", "id", "android"));
        // false sets the text without submitting it, so only suggestions are fetched, and waitFor
        // then polls until the adapter holds rows.
        search.setQuery(words, false);
        TestSupport.waitFor(() -> text.getAdapter() != null && text.getAdapter().getCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < text.getAdapter().getCount(); i++) {
            Cursor row = (Cursor) text.getAdapter().getItem(i);
            titles.add(row.getString(row.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // Calling the item click listener at position 0 picks the first suggestion as a tap on
        // that row would.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        return titles.toString();
    }

    private static String titles(Cursor cursor) {
        List<String> titles = new ArrayList<>();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        cursor.close();
        return titles.toString();
    }
}

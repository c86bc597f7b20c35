/*
 * Checks when two SavedItem objects count as one entry, through equals and hashCode, and how
 * StringHelper labels a number of minutes. The title and the colour never affect equality. The
 * direction tag matters for route items but not for stop items.
 */
package com.dorlavex.core.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dorlavex.core.utils.StringHelper;

import org.junit.Test;

/**
 * The rules favorites and recents rest on: which saved items are one entry, and a line's minutes.
 */
public class SavedItemTest {

    /**
     * Every item gets the same fixed arguments "12" and "market3" from setAsRouteItem, and
     * itemType is then overwritten. Across calls only the type, the direction tag, the title and
     * the colour vary.
     */
    private static SavedItem item(String type, String direction, String title, int color) {
        SavedItem item = new SavedItem();
        item.setAsRouteItem("12", direction, "market3", title, color);
        item.itemType = type;
        return item;
    }

    @Test
    public void oneEntryByTypeAndTagsWhateverTitleAndColour() {
        // These two stop items are equal even though their direction, title and colour all differ,
        // so for type stop the direction tag takes no part.
        assertEquals(item("stop", "12_east", "Market & 3rd", 0), item("stop", "12_west", "Home", -256));
        assertEquals(item("route", "12_east", "a", 0), item("route", "12_east", "b", 1));
        assertEquals(item("route", "12_east", "a", 0).hashCode(), item("route", "12_east", "b", 1).hashCode());
        // For route items the direction tag does count, and the next line shows that the type
        // counts as well.
        assertNotEquals(item("route", "12_east", "a", 0), item("route", "12_west", "a", 0));
        assertNotEquals(item("route", "12_east", "a", 0), item("stop", "12_east", "a", 0));
    }

    @Test
    public void zeroMinutesReadsDue() {
        // Zero becomes the word due, and any other value gets a min suffix with no space, so 4
        // gives 4min.
        assertEquals("due", StringHelper.createFormattedMinuteString("0"));
        assertEquals("4min", StringHelper.createFormattedMinuteString("4"));
    }
}

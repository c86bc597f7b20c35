/*
 * Opens HelpActivity with the side menu's feature extra set to favorites. It checks that the
 * WebView loaded the agency's help page, with that feature as the anchor after the agency
 * parameter.
 */
package com.dorlavex.core.f.shared;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dorlavex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void loadsTheHelpPageOfTheAgencyAtTheSectionShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        // The key is the literal string that the activity reads. Its value becomes the part after
        // the '#'.
        intent.putExtra("help feature based on the side menu", "favorites");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView webView = (WebView) help.findViewById(R.id.helpWebView);
        assertEquals("http://lkt.transit.example.com/help.html?agency=lkt#favorites",
                shadowOf(webView).getLastLoadedUrl());
    }
}

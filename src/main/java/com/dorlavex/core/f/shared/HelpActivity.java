/*
 * Shows a help page in a WebView inside a screen with a toolbar and an ad container. onCreate
 * builds the page address from a string resource, the default agency setting and a section name
 * passed in the launching intent, then loads it. doSetContentView supplies the layout and the
 * toolbar whose views onCreate looks up.
 */
package com.dorlavex.core.f.shared;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorlavex.core.BaseActivity;
import com.dorlavex.core.R;
import com.dorlavex.core.utils.L;

/**
 * Load help url into this activity's webview.
 */
public class HelpActivity extends BaseActivity implements TagListener {
    public final String TAG = HelpActivity.class.getName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log();

        // Init admob.
        LinearLayout adViewContainer = (LinearLayout) findViewById(R.id.llAdViewContainer);
        super.initAdView(adViewContainer);

        // The extra names the section to jump to; when it is absent the value is null, and the
        // concatenation below then appends the text "null" after "#".
        String helpFeature =   getIntent().getStringExtra("help feature based on the side menu");
        WebView webView = (WebView) findViewById(R.id.helpWebView);
        WebSettings webSettings = webView.getSettings();

        webSettings.setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.log(url);
                // Logs each link and returns the base class result, which leaves the navigation to
                // the WebView itself rather than to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.getSettings().setBuiltInZoomControls(true);


        String helpBaseUrl = getString(R.string.help_weburl);
        String agency = getString(R.string.settings_default_agency_value);

        // For base B, agency A and section S this yields "B?agency=A#S", so the query carries the
        // agency and the fragment scrolls to the section.
        String helpUrl = helpBaseUrl + "?agency=" + agency + "#" + helpFeature;

        //add agency param and target bookmark based on extras.
        webView.loadUrl(helpUrl);
    }

    @Override
    public void doSetContentView() {
        L.log();
        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
            // set up toolbar with title and nav icon.
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setTitle(getString(R.string.help));
        }
    }



    @Override
    public String onGetTag() {
        return TAG;
    }
}

package com.dorlavex.core.deeplink;

import android.content.Context;
import android.net.Uri;

import com.dorlavex.core.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Links to the detail screens. The web link is http://{deeplink_host}/route?agency=..&route=..
 * &direction=..&stop=.. (or /stop?agency=..&stop=..), which the manifest routes to the app; the
 * app URI is the same link in App Indexing's android-app://{package}/http/{host}/.. form.
 */
public class AppIndexUriHelper {

    public static Uri getAppUriForRouteDetail(String agency, String routeTag, String directionTag, String stopTag,
                                              Context context) {
        Uri link = getWebLink(context).appendPath("route").appendQueryParameter("agency", agency)
                .appendQueryParameter("route", routeTag).appendQueryParameter("direction", directionTag)
                .appendQueryParameter("stop", stopTag).build();
        return toAppUri(link, context);
    }

    public static Uri getAppUriForStopDetail(String agency, String stopTag, Context context) {
        Uri link = getWebLink(context).appendPath("stop").appendQueryParameter("agency", agency)
                .appendQueryParameter("stop", stopTag).build();
        return toAppUri(link, context);
    }

    public static String getUrlForRouteDetail(String agency, String routeTag, String directionTag, String stopTag,
                                              Context context) throws UnsupportedEncodingException {
        return "http://" + context.getString(R.string.deeplink_host) + "/route"
                + "?agency=" + URLEncoder.encode(agency, "UTF-8")
                + "&route=" + URLEncoder.encode(routeTag, "UTF-8")
                + "&direction=" + URLEncoder.encode(directionTag, "UTF-8")
                + "&stop=" + URLEncoder.encode(stopTag, "UTF-8");
    }

    private static Uri.Builder getWebLink(Context context) {
        return new Uri.Builder().scheme("http").authority(context.getString(R.string.deeplink_host));
    }

    private static Uri toAppUri(Uri webLink, Context context) {
        return Uri.parse("android-app://" + context.getPackageName() + "/http/" + webLink.getAuthority()
                + webLink.getEncodedPath() + "?" + webLink.getEncodedQuery());
    }
}

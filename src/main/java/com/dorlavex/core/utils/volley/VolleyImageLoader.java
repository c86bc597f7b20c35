/*
 * Keeps a single image loader for the whole process. It is built lazily on the first getInstance
 * call, with its own Volley request queue and an LRU cache of bitmaps keyed by URL.
 */
package com.dorlavex.core.utils.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One app-wide Volley image loader with a small in-memory cache.
 */
public class VolleyImageLoader extends ImageLoader {

    private static VolleyImageLoader instance;

    private VolleyImageLoader(Context context) {
        super(Volley.newRequestQueue(context), new ImageCache() {
            // LruCache counts entries, not bytes, so it holds up to 20 bitmaps whatever their
            // size.
            private final LruCache<String, Bitmap> mCache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return mCache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                mCache.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleyImageLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is used, so the long-lived request queue does not hold on to
            // an activity.
            instance = new VolleyImageLoader(context.getApplicationContext());
        }
        return instance;
    }
}

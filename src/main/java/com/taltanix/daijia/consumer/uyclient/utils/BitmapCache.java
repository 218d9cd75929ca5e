/*
 * Keeps Volley bitmaps in an LruCache keyed by URL and bounded by bytes rather than by entry
 * count.
 */
package com.taltanix.daijia.consumer.uyclient.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** Volley image cache kept in memory (up to 8 MB). */
public class BitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Size in bytes, e.g. a 100x100 ARGB_8888 bitmap has 400-byte rows and counts as 40000
            // of the 8388608 allowed.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}

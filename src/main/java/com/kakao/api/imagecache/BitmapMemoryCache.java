package com.kakao.api.imagecache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * LRU memory cache keyed by string. Sizes are counted in bytes, so maxSize caps the total bitmap
 * bytes, not the entry count.
 */
class BitmapMemoryCache extends LruCache<String, Bitmap> {
    final ImageCache imageCache;

    /**
     * Initialize LruCache with the determined size.
     *
     * @param maxSize
     *        The maximum sum of the sizes of the Bitmaps in the
     *        cache is expressed in bytes.
     */
    BitmapMemoryCache(ImageCache imageCache, int maxSize) {
        super(maxSize);
        this.imageCache = imageCache;
    }

    /**
     * Returns the number of bytes used by a single Bitmap.
     *
     * @param key
     *        (unused) The key for the Bitmap to measure.
     * @param bitmap
     *        The Bitmap to measure.
     *
     * @return The number of bytes used by the Bitmap.
     */
    @Override protected int sizeOf(String key, Bitmap bitmap) {
        // Must use the same byte unit as maxSize, or eviction happens too early or too late.
        return ImageUtils.getBitmapSize(bitmap);
    }
}

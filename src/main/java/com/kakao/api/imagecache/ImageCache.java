/*
 * Two-level bitmap cache. Lookups go to memory first and then to PNG files named from a name-based
 * UUID of the key. Adding writes both levels and then trims the disk to its size limit.
 */
package com.kakao.api.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * Bitmaps by key: in memory (an eighth of the heap at most) and on disk as "cache_" PNG files, of
 * which the oldest are deleted past DISK_CACHE_SIZE bytes.
 */
class ImageCache {
    private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

    private final BitmapMemoryCache memoryCache;
    private final File diskCacheDir;

    ImageCache(Context context) {
        // maxMemory is in bytes, and min keeps the eighth inside int range; a 256 MB heap gives 32
        // MB.
        memoryCache = new BitmapMemoryCache(this, (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
        diskCacheDir = new File(context.getCacheDir(), "images");
        diskCacheDir.mkdirs();
    }

    Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    Bitmap getBitmapFromDiskCache(String key) {
        final File file = fileOf(key);
        // Returns null when no file exists for the key, and the decoded bitmap is not put back
        // into memory.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    void addBitmapToCache(String key, Bitmap bitmap) {
        memoryCache.put(key, bitmap);
        final File file = fileOf(key);
        // An existing file is kept as it is, and trimming is skipped.
        if (file.exists()) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A partly written file is removed so that a later read does not decode it.
            file.delete();
            return;
        }
        final File[] files = diskCacheDir.listFiles(new CacheFileFilter());
        // Newest first, so sizes add up starting from the newest file.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        long size = 0;
        for (File cached : files) {
            size += cached.length();
            // Once the running total passes the limit, every remaining file is deleted: with 6, 3
            // and 2 MB from newest, the totals 6, 9 and 11 remove the 2 MB file.
            if (size > DISK_CACHE_SIZE)
                cached.delete();
        }
    }

    private File fileOf(String key) {
        // The same key always gives the same file name; getBytes uses the platform charset.
        return new File(diskCacheDir, "cache_" + UUID.nameUUIDFromBytes(key.getBytes()));
    }
}

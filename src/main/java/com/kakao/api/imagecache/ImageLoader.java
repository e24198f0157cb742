/*
 * Shows images in ImageViews: a bitmap found in the memory cache is set at once, and otherwise a
 * WorkerBitmapDrawable holding a new BitmapWorkerTask goes on the view before that task starts.
 * processBitmap downloads and decodes an image, and displayImage sets a finished bitmap.
 * getBitmapWorkerTask reads a view's pending task back from its drawable, so that drawable is the
 * only link between a view and its task.
 */
package com.kakao.api.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads images from their URLs into ImageViews. A bitmap in the memory cache shows at once; any
 * other is read from the disk cache or downloaded by a BitmapWorkerTask, which the view holds
 * through a WorkerBitmapDrawable until the bitmap replaces it.
 */
public class ImageLoader {
    final ImageCache imageCache;
    /// While paused, tasks neither load nor show bitmaps.
    boolean paused;
    private final Resources resources;

    public ImageLoader(Context context) {
        resources = context.getResources();
        imageCache = new ImageCache(context);
    }

    public void loadImage(Object data, ImageView imageView) {
        // The cache key is String.valueOf(data), so a null data is looked up under the text
        // "null".
        final Bitmap bitmap = imageCache.getBitmapFromMemCache(String.valueOf(data));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        final BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
        // The placeholder goes on before execute, so the view already holds the task when it
        // starts; its bitmap is null until the result replaces it.
        imageView.setImageDrawable(new WorkerBitmapDrawable(resources, null, task));
        task.execute(data);
    }

    /// Downloads the image at the URL that data stands for; null when it cannot be had.
    Bitmap processBitmap(Object data) {
        try (InputStream in = new URL(String.valueOf(data)).openStream()) {
            // decodeStream also yields null for bytes it cannot decode, so a caller gets null both
            // for that and for a failed download.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("ImageLoader", "download failed: " + data, e);
            return null;
        }
    }

    void displayImage(ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // A null view, or a view showing any other drawable, yields null.
        final Drawable drawable = imageView != null ? imageView.getDrawable() : null;
        if (drawable instanceof WorkerBitmapDrawable) {
            return ((WorkerBitmapDrawable) drawable).getWorkerTask();
        }
        return null;
    }
}

package com.kakao.api.imagecache;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
    final ImageLoader loader;
    /**
     * Weak, so the ImageView can be collected while the task runs. The task then finds no view and
     * skips display.
     */
    private final WeakReference<ImageView> imageViewReference;
    Object data;

    public BitmapWorkerTask(ImageLoader imageLoader, ImageView imageView) {
        loader = imageLoader;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    /**
     * Return the ImageView associated with this task as long as the ImageView's task still
     * points to this task as well. Returns null otherwise.
     */
    private ImageView getAttachedImageView() {
        final ImageView imageView = imageViewReference.get();
        final BitmapWorkerTask bitmapWorkerTask = ImageLoader.getBitmapWorkerTask(imageView);

        // Views can be rebound to a newer task. If the view now points elsewhere, this result is
        // stale and must not be shown.
        if (this == bitmapWorkerTask) {
            return imageView;
        }

        return null;
    }

    /**
     * The main processing method
     */
    protected Bitmap loadBitmap(Object... params) {
        // The first param is the request. Its String.valueOf form is the cache key, so a null
        // param becomes the key "null".
        data = params[0];
        final String dataString = String.valueOf(data);
        Bitmap bitmap = null;

        // Try the disk cache first if the task is still wanted and the loader is not paused
        if (loader.imageCache != null && !isCancelled() && getAttachedImageView() != null
                && !loader.paused) {
            bitmap = loader.imageCache.getBitmapFromDiskCache(dataString);
        }

        // If the bitmap was not found in the cache and this task has not been cancelled by
        // another thread and the ImageView that was originally bound to this task is still
        // bound back to this task and the loader is not paused then try and process
        // the bitmap
        if (bitmap == null && !isCancelled() && getAttachedImageView() != null
                && !loader.paused) {
            // Only reached on a cache miss, and re-checked because the disk read may take long
            // enough for a cancel or pause.
            bitmap = loader.processBitmap(params[0]);
        }

        // If the bitmap was processed and the image cache is available, then add the processed
        // bitmap to the cache for future use. Note we don't check if the task was cancelled
        // here, if it was, and the thread is still running, we may as well add the processed
        // bitmap to our cache as it might be used again in the future
        if (bitmap != null && loader.imageCache != null) {
            loader.imageCache.addBitmapToCache(dataString, bitmap);
        }

        return bitmap;
    }

    /**
     * Once the image is processed, associates it to the imageView
     */
    protected void displayBitmap(Bitmap bitmap) {
        // A cancelled task or a paused loader drops its result, so nothing is drawn even if
        // loading succeeded.
        if (isCancelled() || loader.paused) {
            bitmap = null;
        }

        // Re-checked on the UI thread because the view may have been rebound while loading.
        final ImageView imageView = getAttachedImageView();
        if (bitmap != null && imageView != null) {
            loader.displayImage(imageView, bitmap);
        }
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Object... params) {
        return loadBitmap(params);
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        displayBitmap(bitmap);
    }
}

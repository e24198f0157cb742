/*
 * Tests ImageLoader's lookup order (memory cache, disk cache under cacheDir/images, then the
 * source) and how each ImageView is bound to one pending BitmapWorkerTask. AsyncTask work is held
 * in a PausedExecutorService, so nothing loads until runTasks. runTasks runs the queued background
 * work, then idles the main looper for the results. image writes PNGs into filesDir and gives
 * their file: URIs as source addresses, and widthShown checks that a view holds a finished bitmap
 * rather than the WorkerBitmapDrawable placeholder.
 */
package com.kakao.api.imagecache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdTasks() {
        // Set before each test so every task queues until runTasks.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /// The address of a new PNG of the given width.
    private String image(String name, int width) throws Exception {
        final File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Height is fixed at 2; the width is the mark each test checks.
            Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    private void runTasks() {
        background.runAll();
        // Background first, then the main looper, so the results posted by finished tasks reach
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int widthShown(ImageView view) {
        assertFalse(view.getDrawable() instanceof WorkerBitmapDrawable);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void downloadsOnAMissThenServesFromMemoryAndDisk() throws Exception {
        final String url = image("eight.png", 8);
        final ImageLoader loader = new ImageLoader(context);
        final ImageView view = new ImageView(context);
        loader.loadImage(url, view);
        // On a miss the view is bound to a pending task and shows no bitmap yet.
        assertTrue(ImageLoader.getBitmapWorkerTask(view) != null);
        runTasks();
        assertEquals(8, widthShown(view));
        // One file is accepted by CacheFileFilter in the images cache directory, so the download
        // was written to disk.
        assertEquals(1, new File(context.getCacheDir(), "images").list(new CacheFileFilter()).length);

        final ImageView shownAtOnce = new ImageView(context);
        // Same loader, same URL: the memory cache serves it without running tasks.
        loader.loadImage(url, shownAtOnce);
        assertEquals(8, widthShown(shownAtOnce));

        // With the source gone, a loader with an empty memory cache can only find it on disk.
        assertTrue(new File(context.getFilesDir(), "eight.png").delete());
        final ImageView fromDisk = new ImageView(context);
        // A new loader starts with an empty memory cache, and the source is deleted, so the width
        // of 8 can only come from disk.
        new ImageLoader(context).loadImage(url, fromDisk);
        runTasks();
        assertEquals(8, widthShown(fromDisk));
    }

    @Test
    public void viewReboundToANewerTaskSkipsTheStaleOne() throws Exception {
        final String stale = image("eight.png", 8);
        final ImageLoader loader = new ImageLoader(context);
        final ImageView view = new ImageView(context);
        loader.loadImage(stale, view);
        final BitmapWorkerTask staleTask = ImageLoader.getBitmapWorkerTask(view);
        // Rebinding the view to a second URL while the first task is still queued.
        loader.loadImage(image("sixteen.png", 16), view);
        runTasks();
        assertEquals(16, widthShown(view));
        // The stale task's result is null and nothing was cached for its URL, so it did no load.
        assertNull(staleTask.get());
        assertNull(loader.imageCache.getBitmapFromMemCache(stale));
    }
}

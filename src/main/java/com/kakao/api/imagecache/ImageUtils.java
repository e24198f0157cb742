/*
 * Bitmap helpers: one gives the byte size of a bitmap's pixels, the other writes a bitmap as a
 * JPEG at quality 90 to a file in the app's cache folder and returns that file's path.
 */
package com.kakao.api.imagecache;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    /// The bytes the bitmap's pixels take.
    static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    /// Writes the image to post to story as a JPEG in the cache folder and returns its path.
    public static String writeStoryImage(Context context, Bitmap bitmap) throws IOException {
        // The file name is fixed, so each call overwrites the previous story image.
        final File file = new File(context.getCacheDir(), "story_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out))
                throw new IOException("the story image could not be written");
        }
        return file.getAbsolutePath();
    }
}

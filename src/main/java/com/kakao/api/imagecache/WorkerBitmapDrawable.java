package com.kakao.api.imagecache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * A BitmapDrawable that keeps a weak reference to the worker task loading its image.
 */
class WorkerBitmapDrawable extends BitmapDrawable {
    /**
     * Weak, so a pending task can be garbage collected. getWorkerTask may then return null.
     */
    private final WeakReference<BitmapWorkerTask> workerTaskReference;

    public WorkerBitmapDrawable(Resources res, Bitmap bitmap,
                                BitmapWorkerTask bitmapWorkerTask) {
        super(res, bitmap);
        workerTaskReference =
                new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
    }

    public BitmapWorkerTask getWorkerTask() {
        return workerTaskReference.get();
    }
}

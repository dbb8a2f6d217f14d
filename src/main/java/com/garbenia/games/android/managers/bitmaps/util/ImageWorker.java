package com.garbenia.games.android.managers.bitmaps.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads images on worker threads into an ImageView or a HandlerDrawableDownloadsInterface. The
 * target first gets an AsyncDrawable (the loading image, tied to its task), then, on the UI
 * thread, the final BitmapDrawable, unless another load has taken the target meanwhile. Images
 * come from the memory cache, else the disk cache, else processBitmap, and go into both caches.
 */
public abstract class ImageWorker {

    private ImageCache mImageCache;
    private Bitmap mLoadingBitmap;
    private volatile boolean mExitTasksEarly = false;
    private boolean mPauseWork = false;
    private final Object mPauseWorkLock = new Object();
    protected final Resources mResources;
    /**
     * Size an image for an ImageView is decoded at; handlers give their own.
     */
    protected int mImageWidth;
    protected int mImageHeight;

    protected ImageWorker(Context context) {
        mResources = context.getResources();
    }

    /**
     * Makes the bitmap for data at about the size asked, or null; runs on a worker thread.
     */
    protected abstract Bitmap processBitmap(Object data, int reqWidth, int reqHeight);

    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        BitmapDrawable value = getFromMemCache(data);
        if (value != null) {
            imageView.setImageDrawable(value);
        } else if (cancelPotentialWork(data, getBitmapWorkerTask(imageView.getDrawable()))) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, imageView, null, mImageWidth, mImageHeight);
            imageView.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * As for an ImageView; the size is the handler's getWidth() and getHeight().
     */
    public void loadImage(Object data, HandlerDrawableDownloadsInterface handler) {
        if (data == null) {
            return;
        }
        BitmapDrawable value = getFromMemCache(data);
        if (value != null) {
            handler.setImageDrawable(value);
        } else if (cancelPotentialWork(data, handler.getBitmapWorkerTask())) {
            BitmapWorkerTask task = new BitmapWorkerTask(data, null, handler, handler.getWidth(), handler.getHeight());
            handler.setImageDrawable(new AsyncDrawable(mResources, mLoadingBitmap, task));
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private BitmapDrawable getFromMemCache(Object data) {
        return mImageCache == null ? null : mImageCache.getBitmapFromMemCache(String.valueOf(data));
    }

    public void setLoadingImage(int resId) {
        mLoadingBitmap = BitmapFactory.decodeResource(mResources, resId);
    }

    /**
     * Caches the images in the cache that the activity of fragmentManager keeps for cacheParams.
     */
    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
    }

    /**
     * With true, pending tasks stop before their result is delivered.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        mExitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    /**
     * With true, tasks wait before loading until it is set back to false.
     */
    public void setPauseWork(boolean pauseWork) {
        synchronized (mPauseWorkLock) {
            mPauseWork = pauseWork;
            if (!mPauseWork) {
                mPauseWorkLock.notifyAll();
            }
        }
    }

    public void flushCache() {
        if (mImageCache != null) {
            mImageCache.flush();
        }
    }

    public void closeCache() {
        if (mImageCache != null) {
            mImageCache.close();
        }
    }

    public void clearCache() {
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }

    /**
     * Cancels the task of another image on the same target. False when the target is already
     * loading this data.
     */
    private static boolean cancelPotentialWork(Object data, BitmapWorkerTask task) {
        if (task != null) {
            if (data.equals(task.mData)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(Drawable drawable) {
        return drawable instanceof AsyncDrawable ? ((AsyncDrawable) drawable).getBitmapWorkerTask() : null;
    }

    /**
     * Loads one image for one target.
     */
    public class BitmapWorkerTask extends AsyncTask<Void, Void, BitmapDrawable> {
        private final Object mData;
        private final WeakReference<ImageView> imageViewReference;
        private final HandlerDrawableDownloadsInterface handler;
        private final int reqWidth;
        private final int reqHeight;

        BitmapWorkerTask(Object data, ImageView imageView, HandlerDrawableDownloadsInterface handler,
                         int reqWidth, int reqHeight) {
            mData = data;
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.handler = handler;
            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        protected BitmapDrawable doInBackground(Void... params) {
            String dataString = String.valueOf(mData);
            synchronized (mPauseWorkLock) {
                while (mPauseWork && !isCancelled()) {
                    try {
                        mPauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        return null;
                    }
                }
            }
            Bitmap bitmap = null;
            if (mImageCache != null && !isCancelled() && isAttached() && !mExitTasksEarly) {
                bitmap = mImageCache.getBitmapFromDiskCache(dataString);
            }
            if (bitmap == null && !isCancelled() && isAttached() && !mExitTasksEarly) {
                bitmap = processBitmap(mData, reqWidth, reqHeight);
            }
            BitmapDrawable drawable = null;
            if (bitmap != null) {
                drawable = new BitmapDrawable(mResources, bitmap);
                if (mImageCache != null) {
                    mImageCache.addBitmapToCache(dataString, drawable);
                }
            }
            return drawable;
        }

        @Override
        protected void onPostExecute(BitmapDrawable value) {
            if (value == null || isCancelled() || mExitTasksEarly || !isAttached()) {
                return;
            }
            if (handler != null) {
                handler.setImageDrawable(value);
            } else {
                imageViewReference.get().setImageDrawable(value);
            }
        }

        @Override
        protected void onCancelled(BitmapDrawable value) {
            synchronized (mPauseWorkLock) {
                mPauseWorkLock.notifyAll();
            }
        }

        /**
         * True while the target still shows this task's placeholder.
         */
        private boolean isAttached() {
            if (handler != null) {
                return handler.getBitmapWorkerTask() == this;
            }
            ImageView imageView = imageViewReference.get();
            return imageView != null && getBitmapWorkerTask(imageView.getDrawable()) == this;
        }
    }

    /**
     * The loading image, standing in the target while its task runs.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}

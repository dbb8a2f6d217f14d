/*
 * Contract for an image holder: it receives a bitmap drawable, reports pixel size, load state and
 * cache path, exposes any pending worker task, and can be disposed.
 */
package com.garbenia.games.android.managers.bitmaps.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public interface HandlerDrawableDownloadsInterface {

    void setImageDrawable(BitmapDrawable imageDrawable);

    Drawable getDrawable();

    ImageWorker.BitmapWorkerTask getBitmapWorkerTask();

    int getHeight();

    int getWidth();

    boolean isLoaded();

    String getFilePath();

    String getFileIcon();

    int getImgIdx();

    void dispose();
}

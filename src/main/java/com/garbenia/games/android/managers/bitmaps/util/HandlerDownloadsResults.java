/*
 * Single-method callback that HandlerDrawableDownloads calls after each setImageDrawable attempt.
 */
package com.garbenia.games.android.managers.bitmaps.util;

public interface HandlerDownloadsResults {

    void handleLoadConfig();

}

package com.garbenia.games.android.volley;

import com.android.volley.RequestQueue;

/**
 * Keeps one raw file download running per caller: the previous request is cancelled (Volley then
 * delivers nothing for it) and the next one is queued. Volley ends the next request in exactly one
 * delivery, the handler to its listener or an error to its error listener, which the caller waits
 * for.
 */
public class RawFileDownloadManager {

    /**
     * handler is the one next was built with; previous may be null.
     */
    public static void load(RequestQueue queue, RawFileHandler handler, RawFileRequestVolley previous,
                            RawFileRequestVolley next) {
        if (previous != null && previous != next) {
            previous.cancel();
        }
        queue.add(next);
    }
}

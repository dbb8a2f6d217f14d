package com.garbenia.games.android.managers.bitmaps.logger;

/**
 * Logging facade: writes to Android's log. The tag may be null; a null message is written as "null".
 */
public class Log {

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

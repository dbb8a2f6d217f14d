package com.garbenia.games.android.managers.bitmaps.logger;

/**
 * Basic interface for things that need to look like a log node, printlns go in, flow gets output
 *
 */
public interface LogNode {
    /**
     * Takes one log message with its priority, tag and throwable.
     */
    public void println(int priority, String tag, String msg, Throwable tr);
}

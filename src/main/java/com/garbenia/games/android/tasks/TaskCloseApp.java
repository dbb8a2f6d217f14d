/*
 * Runnable whose run only calls exit on its Level target, without synchronization.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskCloseApp extends Task<Level>{

    public TaskCloseApp(Level target) {
        super(target);
    }

    @Override
    public void run() {
        target.exit();
    }
}

/*
 * Runnable that hides the replay title, checks the play file's read status and then stops the
 * level.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;

public class TaskExePlayVideoCallback extends Task<Level> {

    public TaskExePlayVideoCallback(Level target) {
        super(target);
    }

    @Override
    public void run() {
        target.getScreenTransitionControl().hideReplayTitle();

        boolean fileExists = ScreenFactory.checkFileReadStatus(target);
        if (fileExists) {
            try {
                target.getPlayFileOrigem().equalsIgnoreCase("http");
            } catch (Exception e) {
            }
        }
        // stopLevel runs whether or not the file check passed, and exceptions from the origin
        // check above are swallowed.
        target.getGameStateManager().stopLevel();
    }

}

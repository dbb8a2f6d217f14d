/*
 * Runnable that calls getLogicCfg on the app's level and hides the Level's game replay button.
 */
package com.garbenia.games.android.tasks;

import android.view.View;

import com.garbenia.capsracing.Level;
import com.garbenia.games.core.level.GameApp;

public class TaskExeGameMenuListener extends Task<Level> {

    public TaskExeGameMenuListener(Level target) {
        super(target);
    }

    @Override
    public synchronized void run() {
        GameApp app = target.getApp();
        // With no app or no level, the replay button keeps its current visibility.
        if (app != null && app.getLevel() != null) {
            app.getLevel().getLogicCfg();
            target.getGameReplayButton().setVisibility(View.GONE);
        }
    }
}

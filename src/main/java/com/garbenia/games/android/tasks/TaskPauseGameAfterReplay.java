/*
 * Ends a replay on screen: hides the replay title, shows the replay button again and then shows
 * the lost-focus screen, in that order.
 */
package com.garbenia.games.android.tasks;

import android.view.View;

import com.garbenia.capsracing.Level;

public class TaskPauseGameAfterReplay extends Task<Level> {
	
	public TaskPauseGameAfterReplay(Level target) {
		super(target);
	}
	
	@Override
	public synchronized void run() {
		target.getScreenTransitionControl().hideReplayTitle();
		target.getGameReplayButton().setVisibility(View.VISIBLE);
		target.getScreenTransitionControl().showLostFocusScreen();
	}
}

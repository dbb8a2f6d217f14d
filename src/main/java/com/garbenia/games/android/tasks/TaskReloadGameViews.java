/*
 * Reactivates the Level's game view by delegating to activeGameView when run.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskReloadGameViews extends Task<Level> {

	public TaskReloadGameViews(Level target) {
		super(target);
	}

	@Override
	public void run() {
		target.activeGameView();
	}
}

/*
 * Delegates to the Level's activeGameViewInBackground; the task holds no state of its own.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskReloadGameViewsInBackGround extends Task<Level> {

	public TaskReloadGameViewsInBackGround(Level target) {
		super(target);
	}

	@Override
	public void run() {
		target.activeGameViewInBackground();
	}

}

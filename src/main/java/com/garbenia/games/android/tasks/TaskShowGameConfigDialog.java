/*
 * Shows the Level's game configuration dialog, then unblocks the screen transition control; run is
 * synchronized on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowGameConfigDialog extends Task<Level> {
	public TaskShowGameConfigDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showGameConfigDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

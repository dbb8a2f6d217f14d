/*
 * Shows the Level's replay dialog, then unblocks the screen transition control; run is
 * synchronized on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowReplayDialog extends Task<Level> {
	
	public TaskShowReplayDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showReplayDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

/*
 * Shows the Level's info dialog, then unblocks the screen transition control; run is synchronized
 * on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowInfoDialog extends Task<Level> {
	
	public TaskShowInfoDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showInfoDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

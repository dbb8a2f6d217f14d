/*
 * Shows the Level's configuration dialog, then unblocks the screen transition control; run is
 * synchronized on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowConfigDialog extends Task<Level> {
	
	public TaskShowConfigDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showConfigDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

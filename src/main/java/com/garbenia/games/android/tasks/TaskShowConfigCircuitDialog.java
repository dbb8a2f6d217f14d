/*
 * Shows the Level's circuit configuration dialog, then unblocks the screen transition control; run
 * is synchronized on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowConfigCircuitDialog extends Task<Level> {
	
	public TaskShowConfigCircuitDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showConfigCircuitDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

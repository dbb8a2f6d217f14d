/*
 * Shows the Level's cap configuration dialog, then unblocks the screen transition control; run is
 * synchronized on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowConfigCapDialog extends Task<Level> {

	
	public TaskShowConfigCapDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showConfigCapDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

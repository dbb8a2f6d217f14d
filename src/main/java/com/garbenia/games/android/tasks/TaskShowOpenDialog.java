/*
 * Shows the Level's open dialog, then unblocks the screen transition control; run is synchronized
 * on the task.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShowOpenDialog extends Task<Level> {
	
	public TaskShowOpenDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showOpenDialog();
		target.getScreenTransitionControl().unBlocked();
	}
}

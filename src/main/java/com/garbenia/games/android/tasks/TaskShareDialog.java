/*
 * Shows the Level's share dialog, and only after that call unblocks the screen transition control.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskShareDialog extends Task<Level> {
	
	public TaskShareDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showShareDlg();
		target.getScreenTransitionControl().unBlocked();
	}
}

/*
 * Shows the save-as dialog for the file given through setFile, then unblocks the screen transition
 * control; without setFile the file is null.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

import java.io.File;

public class TaskShowSaveAsDialog extends Task<Level> {
	
	private File file;

	public TaskShowSaveAsDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showSaveAsDialog(file);
		target.getScreenTransitionControl().unBlocked();
	}

	public void setFile(File file) {
		this.file = file;
	}
}

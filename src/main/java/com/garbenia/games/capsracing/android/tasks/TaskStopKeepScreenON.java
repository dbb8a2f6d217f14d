/*
 * Runnable that clears only the keep-screen-on flag from an activity's window. Any fullscreen flag
 * stays set.
 */
package com.garbenia.games.capsracing.android.tasks;

import android.app.Activity;
import android.view.WindowManager;

public class TaskStopKeepScreenON extends Task<Activity> {

	public TaskStopKeepScreenON(Activity act) {
		super(act);
	}

	@Override
	public void run(){
		target.getWindow().clearFlags(this.getFlag());
	}

	private int getFlag(){
		return WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
	}
}

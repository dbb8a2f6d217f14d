/*
 * Runnable that adds the keep-screen-on and fullscreen flags to an activity's window. The display
 * stays awake and the status bar is hidden.
 */
package com.garbenia.games.capsracing.android.tasks;

import android.app.Activity;
import android.view.WindowManager;

public class TaskKeepScreenON extends Task<Activity> {

	public TaskKeepScreenON(Activity act) {
		super(act);
	}

	@Override
	public void run(){
		target.getWindow().addFlags(this.getFlag());
        target.getWindow().addFlags(this.getFlagFullScreen());
	}

    private int getFlag(){
        return WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    }

    private int getFlagFullScreen(){
        return WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

}

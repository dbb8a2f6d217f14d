/*
 * Holds screen helpers for an activity. ScreenControl posts keep-on and stop-keep-on tasks to the
 * activity's UI thread. initScreenControl builds one, attaches a full wake lock to it and sets the
 * window to full brightness.
 */
package com.garbenia.games.capsracing.android.helper;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;
import android.view.WindowManager;

import com.garbenia.games.capsracing.android.tasks.TaskKeepScreenON;
import com.garbenia.games.capsracing.android.tasks.TaskStopKeepScreenON;

public class AndroidHelper {
	
	public static class ScreenControl {
		
		private TaskKeepScreenON taskKeepScreenON;
		private TaskStopKeepScreenON taskStopKeepScreenON;
		private Activity act;
		/**
		 * Set only by initScreenControl; a ScreenControl built directly leaves it null, and the
		 * lock is created here but never acquired.
		 */
		public PowerManager.WakeLock wl;
		
		public ScreenControl(Activity act) {
			super();
			this.act = act;
			this.taskKeepScreenON = new TaskKeepScreenON(act);
			this.taskStopKeepScreenON = new TaskStopKeepScreenON(act);
		}

		public void keepScreenOn() {
			act.runOnUiThread(taskKeepScreenON);
		}
		
		public void stopKeepingScreenOn() {
			act.runOnUiThread(taskStopKeepScreenON);
		}
	}	

	public static ScreenControl initScreenControl(Activity act) {
		ScreenControl screenControl = new ScreenControl(act);
		PowerManager pm = (PowerManager) act.getSystemService(Context.POWER_SERVICE);
		screenControl.wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "LockTag");
		WindowManager.LayoutParams lp = act.getWindow().getAttributes();
		// A screenBrightness of 1.0 means full brightness for this window only, applied once the
		// changed attributes are set back.
		lp.screenBrightness = 1.0f;
		act.getWindow().setAttributes(lp);
		return screenControl;
	}
}

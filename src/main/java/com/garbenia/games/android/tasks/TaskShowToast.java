/*
 * Shows a toast for the message resource set through setMsgId; the id stays 0 until set, and the
 * target can be any Activity.
 */
package com.garbenia.games.android.tasks;

import android.app.Activity;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;

public class TaskShowToast extends Task<Activity> {
	
	private int msgId;
	
	public TaskShowToast(Activity target) {
		super(target);
	}

	@Override
	public void run() {
		ScreenFactory.showToast(msgId, target);
	}

	public void setMsgId(int msgId){
		this.msgId=msgId;
	}
}

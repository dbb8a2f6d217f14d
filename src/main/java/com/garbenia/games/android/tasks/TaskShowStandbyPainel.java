/*
 * Makes the Level's standby panel visible and adds it to the frame layout; addView throws if the
 * panel already has a parent.
 */
package com.garbenia.games.android.tasks;

import android.view.View;

import com.garbenia.capsracing.Level;

public class TaskShowStandbyPainel extends Task<Level> {

	
	public TaskShowStandbyPainel(Level target) {
		super(target);
	}


	@Override
	public void run() {
		View standbyPanel = target.getStandByPanel();
		if(standbyPanel!=null){
			standbyPanel.setVisibility(View.VISIBLE);
			target.getFrameLayout().addView(standbyPanel);
		}
	}
}

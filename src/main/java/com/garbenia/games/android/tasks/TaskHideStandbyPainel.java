/*
 * Hides the Level's standby panel with GONE when it exists; the panel stays attached to the parent
 * view it was added to.
 */
package com.garbenia.games.android.tasks;

import android.view.View;

import com.garbenia.capsracing.Level;

public class TaskHideStandbyPainel extends Task<Level> {

	
	public TaskHideStandbyPainel(Level target) {
		super(target);
	}


	@Override
	public void run() {
		View standbyPanel = target.getStandByPanel();
		if(standbyPanel!=null){
			standbyPanel.setVisibility(View.GONE);
		}
	}
}

/*
 * Picks an exit dialog from the current game state. The listed in-game states pause the level
 * before the exit-game dialog, states 0 and 2 get the general exit dialog, and any other state
 * shows nothing. The screen transition control is unblocked in every case.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;

public class TaskShowExitDialog extends Task<Level> {

	public TaskShowExitDialog(Level target) {
		super(target);
	}

	@Override
	public void run() {
		ScreenTransitionControl stc = target.getScreenTransitionControl();
		final int gs = target.getGameStateManager().getGameState();
		// In-game states pause the level and ask to leave the match
		if(gs==4 || gs==5 ||
		   gs==9 || gs==11){
			target.getGameStateManager().pauseLevel();
			target.showExitGameDialog();
		}else if(target.getGameStateManager().getGameState()==0 || target.getGameStateManager().getGameState()==2) {
			target.showExitDialog();
		}
		
		stc.unBlocked();
	}
}

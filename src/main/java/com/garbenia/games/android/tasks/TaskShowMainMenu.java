/*
 * Returns to the main menu when the Level has one: it deactivates the game view, sets game state 2
 * and unblocks the screen transition control. When the Level is connected but the session manager
 * is not, it shows the first multiplayer menu panel. Otherwise the session manager switches to its
 * main screen.
 */
package com.garbenia.games.android.tasks;

import android.animation.Animator;

import com.garbenia.capsracing.AnimatorEndListener;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.capsracing.R;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.network.MultiplayerSessionManager;

public class TaskShowMainMenu extends Task<Level> {

	public TaskShowMainMenu(Level target) {
		super(target);
	}

	@Override
	public void run() {
		final MainMenuFragment mainMenu = target.getMainMenu();
		if(mainMenu!=null){
			target.deactiveGameView();
			target.getGameStateManager().setGameState(2);
			target.getScreenTransitionControl().unBlocked();
			final MultiplayerSessionManager msm = target.getMsm();
			if(target.isConnected() && !msm.isConnected()){
				target.getScreenTransitionControl().switchToScreen(msm, R.id.painelMenuMultiplayer1);
			}else{
				msm.switchToMainScreen(target.isConnected());
			}
			ScreenAnimations.animLoadMainMenu(mainMenu).addListener(new AnimatorEndListener<Level>(target) {
				@Override
				public void onAnimationEnd(Animator animation) {
					// Rechecked when the menu load animation ends, so TaskInitSignInApp is posted
					// only if the session manager is still disconnected then.
					if (target.isConnected() && !msm.isConnected()) {
						target.runOnUiThread(new TaskInitSignInApp(target));
					}
				}
			});
		}
	}
}

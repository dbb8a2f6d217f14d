/*
 * Removes the main menu fragment in a back-stack transaction and then starts a level on the
 * Level's game state manager. Callers set the back stack name and the level number through the
 * setters before the task runs. If no fragment is found under the menu tag, nothing happens and no
 * level starts.
 */
package com.garbenia.games.android.tasks;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;

public class TaskHideMainMenu extends Task<Level> {

	private int levelNum;
	private String frgName;
	
	public TaskHideMainMenu(Level target) {
		super(target);
	}
	
	public void setFrgName(String frgName){
		this.frgName=frgName;
	}

	public void setLevelNum(int levelNum) {
		this.levelNum = levelNum;
	}

	@Override
	public synchronized void run() {
		try {
			FragmentManager fragmentManager = target.getSupportFragmentManager();
			MainMenuFragment mainMenu = (MainMenuFragment) fragmentManager.findFragmentByTag(Constants.FRAGMENT_NAME_MAIN_MENU);
			if(mainMenu!=null){
				FragmentTransaction fragmentTransaction = fragmentManager	.beginTransaction();
				mainMenu.resumeMainScreen();
				fragmentTransaction.remove(mainMenu);
				fragmentTransaction.addToBackStack(frgName);
				fragmentTransaction.commit();
				
				target.getGameStateManager().startLevel(levelNum);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}

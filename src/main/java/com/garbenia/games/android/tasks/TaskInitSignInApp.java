/*
 * Asks the Level's multiplayer session manager to connect, and does nothing when the Level has
 * none; TaskShowMainMenu posts it to the UI thread.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.android.network.MultiplayerSessionManager;

public class TaskInitSignInApp extends Task<Level> {
	
	public TaskInitSignInApp(Level target) {
		super(target);
	}

	@Override
	public void run() {
		MultiplayerSessionManager msm = target.getMsm();
		if(msm!=null){
			msm.connect();
		}
	}

}

/*
 * Runnable that asks the Level's screen transition control to show the lost-focus screen, and does
 * nothing else.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskExeGameLostFocusCallback extends Task<Level> {
    
    public TaskExeGameLostFocusCallback(Level target) {
	super(target);
    }

   
    @Override
    public synchronized void run() {
	target.getScreenTransitionControl().showLostFocusScreen();
    }

}

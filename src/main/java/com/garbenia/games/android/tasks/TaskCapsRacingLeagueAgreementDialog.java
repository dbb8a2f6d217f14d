/*
 * Runnable that shows the league agreement dialog on a Level, then calls unBlocked on its screen
 * transition control.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskCapsRacingLeagueAgreementDialog extends Task<Level> {
    
    public TaskCapsRacingLeagueAgreementDialog(Level target) {
	super(target);
    }

    @Override
    public synchronized void run() {
	target.showCapsLeagueAgreement();
	target.getScreenTransitionControl().unBlocked();
    }
    
}

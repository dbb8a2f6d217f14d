/*
 * Runnable that shows the league unregister dialog on a CapsRacingLeagueFragmentActivity, then
 * calls unBlocked on its screen transition control; run is synchronized per task instance.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.CapsRacingLeagueFragmentActivity;

public class TaskCapsRacingLeagueUnregisterDialog extends Task<CapsRacingLeagueFragmentActivity> {

    public TaskCapsRacingLeagueUnregisterDialog(CapsRacingLeagueFragmentActivity target) {
        super(target);
    }

    @Override
    public synchronized void run() {
        target.showCapsLeagueUnregister();
        target.getScreenTransitionControl().unBlocked();
    }

}

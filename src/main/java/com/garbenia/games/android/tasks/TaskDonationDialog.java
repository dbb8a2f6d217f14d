/*
 * Runnable that shows the donation dialog on a Level, then calls unBlocked on its screen
 * transition control.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;

public class TaskDonationDialog extends Task<Level> {

    public TaskDonationDialog(Level target) {
        super(target);
    }

    @Override
    public synchronized void run() {
        target.showDonationDlg();
        target.getScreenTransitionControl().unBlocked();
    }
}

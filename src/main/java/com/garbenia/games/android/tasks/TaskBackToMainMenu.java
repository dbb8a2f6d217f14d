/*
 * Runnable that returns a Level from play to its main menu. It hides the game controls, leaves the
 * level in GameApp and restores the main menu fragment. It then updates the game state and player,
 * switches screens and plays the menu animation.
 */
package com.garbenia.games.android.tasks;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.games.capsracing.android.managers.GameStateManagerAndroid;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.core.level.GameApp;

public class TaskBackToMainMenu extends Task<Level> {

    public TaskBackToMainMenu(Level target) {
        super(target);
    }

    /**
     * synchronized only serializes concurrent runs of this one task instance.
     */
    @Override
    public synchronized void run() {
        target.hideGameButtons();
        target.deactiveGameView();

        //show main menu widgets
        ScreenTransitionControl sct = target.getScreenTransitionControl();
        sct.mainMenuWidgetsShow();

        GameStateManagerAndroid gs = target.getGameStateManager();
        gs.getGameApp().leaveLevel();

        FragmentManager frm = target.getSupportFragmentManager();

        MainMenuFragment mm = target.getMainMenu();

        FragmentTransaction transaction = frm.beginTransaction();
        // Pops back to and including the entry named by the main menu constant, and only when the
        // menu fragment is not currently added.
        if (!mm.isAdded()) {
            frm.popBackStackImmediate(Constants.FRAGMENT_NAME_MAIN_MENU, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        transaction.commit();
        target.getGameStateManager().setGameState(2);

        GameApp app = target.getApp();
        // Without a GameApp the player reset is skipped; with one, the level's player becomes its
        // game player.
        if (app != null) {
            app.getLevel().setPlayer(app.getLevel().getGamePlayer());
        }
        target.getMsm().switchToMainScreen(target.getMsm().isConnected());
        ScreenAnimations.animLoadMainMenu(mm);
    }
}

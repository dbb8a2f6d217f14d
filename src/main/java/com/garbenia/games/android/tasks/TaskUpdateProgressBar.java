package com.garbenia.games.android.tasks;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.games.capsracing.android.managers.GameStateManagerAndroid;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.LoadingManager;

/**
 * Shows the loading progress of the game app on the main menu's loading screen. When loading is
 * complete the bar is set to exactly 100, which the menu animations wait for, and the main menu is
 * asked for once.
 */
public class TaskUpdateProgressBar extends Task<GameStateManagerAndroid> {

	private boolean mainMenuRequested = false;

	public TaskUpdateProgressBar(GameStateManagerAndroid gsm) {
		super(gsm);
	}

	@Override
	public void run() {
		Level level = target.getLevel();
		GameApp gameApp = target.getGameApp();
		MainMenuFragment mainMenu = level.getMainMenu();
		if (gameApp == null || mainMenu == null || mainMenu.getProgressBar() == null)
			return;
		LoadingManager lm = gameApp.getLoadingManager();
		if (lm == null)
			return;

		ProgressBar progressBar = mainMenu.getProgressBar();
		TextView textLoading = mainMenu.getTextLoading();
		TextView textPercent = mainMenu.getTextLoadingPercent();

		if (lm.isLoadingComplete()) {
			progressBar.setProgress(100);
			textPercent.setText("100%");
			textLoading.setText(lm.getLastTaskLoaded());
			if (!mainMenuRequested && target.getGameState() == 0) {
				mainMenuRequested = true;
				level.getScreenTransitionControl().readyToLoadMainMenu(target);
			}
		} else {
			int percent = (int) (lm.getLoadPercent() * 100);
			progressBar.setProgress(percent);
			textPercent.setText(percent + "%");
			textLoading.setText(lm.getLastTaskLoaded());
		}
	}
}

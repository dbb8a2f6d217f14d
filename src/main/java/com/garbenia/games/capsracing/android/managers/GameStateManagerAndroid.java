/*
 * Runs a polled state machine for the game's Android screen. Methods such as startLevel, stopLevel
 * and pauseLevel only record a requested state in gameState, and each call to check() acts on that
 * state: it hands transition states to the level's ScreenTransitionControl, and in menu or running
 * states it updates the progress bar and the ad banners. UI work is posted through
 * level.runOnUiThread using Runnable tasks that are built once in the constructor and reused.
 * gameApp is filled in lazily by the first check(), so startLevel and stopLevel need check() to
 * have run at least once.
 */
package com.garbenia.games.capsracing.android.managers;

import android.view.View;

import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.games.android.tasks.TaskBackToMainMenu;
import com.garbenia.games.android.tasks.TaskCloseApp;
import com.garbenia.games.android.tasks.TaskExeGameLostFocusCallback;
import com.garbenia.games.android.tasks.TaskExePlayVideoCallback;
import com.garbenia.games.android.tasks.TaskReloadGameViews;
import com.garbenia.games.android.tasks.TaskReloadGameViewsInBackGround;
import com.garbenia.games.android.tasks.TaskShowMainMenu;
import com.garbenia.games.android.tasks.TaskUpdateProgressBar;
import com.garbenia.games.capsracing.android.callbacks.ReplayExekAndStopGameCallback;
import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Callback;
import com.google.android.gms.ads.AdView;

public class GameStateManagerAndroid {

	private GameApp gameApp;
    private String filePath;

	/**
	 * Ignores the level it is given and posts the shared play-video task to the UI thread;
	 * getPlayVideoCallbackGoToMainMenu hands out the instance built in the constructor.
	 */
	public class PlayVideoCallback implements Callback<BaseLevel> {

		@Override
		public void execute(BaseLevel arg0) {

			level.runOnUiThread(taskExePlayVideoCallback);
		}
	}

	public class GameLostFocusCallback implements Callback<BaseLevel> {

		@Override
		public void execute(BaseLevel baseLevel) {
			// Blocks the player first, so input stops before the lost-focus screen is posted to
			// the UI thread below.
			baseLevel.setPlayerBlocked(true);

			HUDHandler hud = baseLevel.getHudHandler();

			// The HUD and its timer can each be null, so the timer is paused only when both exist.
			if (hud != null) {
				if (hud.getTimer() != null) {
					hud.getTimer().setPause(true);
				}
			}

			baseLevel.getIndicator();

			level.runOnUiThread(showLostFocusScreen);
		}

	}

	private Level level;
	/**
	 * Codes kept in gameState and gameStatePrev; setGameState accepts any int, and a value
	 * matching none of the branches makes check() do nothing and return true.
	 */
	private static final int GS_EXE_MAIN_MENU = 0;
	private static final int GS_SHOW_MAIN_MENU = 1;
	private static final int GS_STOP_SHOW_MAIN_MENU = 2;
	private static final int GS_PRE_INIT_LEVEL = 3;
	private static final int GS_INIT_LEVEL = 4;
	private static final int GS_EXE_LEVEL = 5;
	private static final int GS_PRE_STOP_LEVEL = 6;
	private static final int GS_STOP_LEVEL = 7;
	private static final int GS_PAUSE_LEVEL = 8;
	private static final int GS_PAUSE_BY_LOST_FOCUS = 9;
	private static final int GS_IDLE_LEVEL = 10;
	private static final int GS_UNPAUSE_LEVEL = 12;
	private static final int GS_CLOSE_APP = 14;

	private int gameState = GS_EXE_MAIN_MENU;
	private int levelID = -1;
	/**
	 * -1 means no pause is recorded; pauseLevel and pauseLevelByLostFocus act only while it holds
	 * -1.
	 */
	private int gameStatePrev = -1;
	/**
	 * t11 is the latest sample time and t01 the start of the current 60-second banner cycle in
	 * checkAdState1; resetTime sets t01 and t02 to now.
	 */
	private long t11;
	private long t12;
	private long t01;
	private long t02;

	/**
	 * While true, unpauseLevel leaves gameState unchanged.
	 */
	private boolean unpauseBlocked = false;

	private TaskUpdateProgressBar updateProgressBar;
	private TaskReloadGameViews reloadGameViews;
	private TaskReloadGameViewsInBackGround reloadGameViewsInBackground;
	private TaskShowMainMenu showMainMenu;
	private TaskCloseApp closeAppThreadAux;
	private TaskBackToMainMenu backToMainMenu;
	private TaskExeGameLostFocusCallback showLostFocusScreen;
	private Callback<BaseLevel> playVideoCallback;
	private Callback<BaseLevel> playVideoCallback1;
	private Callback<BaseLevel> gameLostFocusCallback;
	private ReplayExekAndStopGameCallback replayExekAndStopGameCallback;
	private TaskExePlayVideoCallback taskExePlayVideoCallback;

	public GameStateManagerAndroid(Level level) {

		this.level = level;

		updateProgressBar = new TaskUpdateProgressBar(this);
		reloadGameViews = new TaskReloadGameViews(level);
		reloadGameViewsInBackground = new TaskReloadGameViewsInBackGround(level);
		showMainMenu = new TaskShowMainMenu(level);
		closeAppThreadAux = new TaskCloseApp(level);
		backToMainMenu = new TaskBackToMainMenu(level);
		showLostFocusScreen = new TaskExeGameLostFocusCallback(level);

		playVideoCallback1 = new PlayVideoCallback();

		gameLostFocusCallback = new GameLostFocusCallback();

		replayExekAndStopGameCallback = new ReplayExekAndStopGameCallback(level);

		taskExePlayVideoCallback = new TaskExePlayVideoCallback(level);

	}

	public ReplayExekAndStopGameCallback getReplayExeCallbackAndStop() {

		return replayExekAndStopGameCallback;
	}

	public Callback<BaseLevel> getGameLostFocusCallback() {
		return gameLostFocusCallback;
	}

	public Level getLevel() {
		return level;
	}

	public int getGameState() {
		return gameState;
	}

	/*
	 * @return false when the level is idle or the main menu is being stopped
	 */
	public boolean check() {

		boolean ret = true;

		// Fetched on the first poll and then kept, so later calls reuse the same app.
		if (gameApp == null) {

			gameApp = level.getApp();
		}

		// Fetched again on each poll rather than cached.
		ScreenTransitionControl stc = level.getScreenTransitionControl();

		if (gameState == GS_PRE_INIT_LEVEL) {

			stc.gsPreInitRunning(this);

		} else if (gameState == GS_INIT_LEVEL) {
			stc.gsInitRunning(this);
		} else if (gameState == GS_PRE_STOP_LEVEL) {
			stc.gsPreStopRunning(this);
		} else if (gameState == GS_STOP_LEVEL) {
			stc.gsStopRunning(this);
		} else if (gameState == GS_PAUSE_LEVEL) {
			stc.gsPauseRunning(this);
		} else if (gameState == GS_PAUSE_BY_LOST_FOCUS) {
			stc.gsLostFocus(this);
		} else if (gameState == GS_UNPAUSE_LEVEL) {
			stc.gsUnpauseRunning(this);

		} else if (gameState == GS_EXE_MAIN_MENU) {
			checkProgress();
			checkAdState0();
		} else if (gameState == GS_SHOW_MAIN_MENU) {

			stc.gsShowMainMenu(this);
		} else if (gameState == GS_EXE_LEVEL) {
			checkAdState();
		} else if (gameState == GS_CLOSE_APP) {

			stc.gsCloseApp(this);
		}

		else if (gameState == GS_IDLE_LEVEL || gameState == GS_STOP_SHOW_MAIN_MENU) {

			// A false result marks the two waiting states; ad visibility is still kept current
			// while waiting.
			ret = false;

			if (gameState == GS_STOP_SHOW_MAIN_MENU) {
				checkAdState0();
			} else if (gameState == GS_IDLE_LEVEL) {
				checkAdState();
			}
		}

		return ret;
	}

	/**
	 * Runs the timed second banner and its launch shift first, then the third ad view.
	 */
	private void checkAdState() {

		checkAdState1();
		checkAdState2();
	}

	private synchronized void checkAdState0() {

		BaseLevel l = gameApp.getLevel();

		// Ad view 1 is changed only while a level exists. It is shown only from GONE and hidden
		// only from VISIBLE, so an INVISIBLE view is left alone.
		if (l != null) {

			if (level.canShowAds0()) {

				if (level.getAdView1Visible() == View.GONE) {
					level.checkAdView1Visibility();
				}
			} else {

				if (level.getAdView1Visible() == View.VISIBLE) {
					level.checkAdView1Hide();
				}
			}
		}
	}

	private void checkAdState1() {

		BaseLevel l = gameApp.getLevel();

		if (l != null) {

			t11 = System.currentTimeMillis();
			long delay;

			if (l.canShowAds1()) {

				// Example: with t01 = 0 and t11 = 45000 the delay falls in the hide band. At
				// 61000, t01 becomes 61000, and that poll neither shows nor hides the banner.
				delay = t11 - t01;

				// shown for the first 30 seconds, hidden for the next 30, then the cycle restarts
				if (delay < 30000) {
					level.checkAdView2Visibility();
				} else if (delay < 60000) {
					level.checkAdView2Hide();
				} else {
					t01 = t11;
				}

			} else {

				// Restarting the cycle while ads are disallowed means the next allowed poll begins
				// a full 30-second shown phase.
				t01 = t11;

				level.checkAdView2Hide();
			}

			if (level.isAdView2Open()) {

				AdView adv2 = level.getAdView2();

				if (adv2 != null) {

					float shift;
					// Example: translationY 0 and height 150 give a launch shift of -150, moving
					// the launch up by the banner's extent.
					shift = adv2.getTranslationY() + adv2.getHeight();
					((CapsRacing) gameApp).setVerticalLaunchShift(-((int) shift));
				}
			} else {

				((CapsRacing) gameApp).setVerticalLaunchShift(0);
			}
		}
	}

	private void checkAdState2() {

		BaseLevel l = gameApp.getLevel();

		if (l != null) {

			// Same rule as ad view 1: show only from GONE, hide only from VISIBLE.
			if (l.canShowAds2()) {

				if (level.getAdView3Visible() == View.GONE) {
					level.checkAdView3Visibility();
				}
			} else {

				if (level.getAdView3Visible() == View.VISIBLE) {
					level.checkAdView3Hide();
				}
			}
		}
	}

	public void showMainMenu() {

		level.runOnUiThread(showMainMenu);
	}

	private synchronized void checkProgress() {

		// Checks the state again because the progress task should only be posted while the main
		// menu runs.
		if (gameState == GS_EXE_MAIN_MENU) {

			level.runOnUiThread(updateProgressBar);
		}
	}

	public void startLevel(int levelID) {

		// Clearing filePath and the play-video callback makes the next PRE_INIT start a live level
		// rather than a replay.
		level.runOnUiThread(reloadGameViews);

		this.levelID = levelID;
		filePath = null;
		playVideoCallback = null;

		gameApp.prepareToStartGame();

		gameState = GS_PRE_INIT_LEVEL;
	}

	/*
	 * used in replay
	 */
	public void playReplay(String filePath, Callback<BaseLevel> playVideoCallback) {

		// Unlike startLevel, this keeps levelID and does not call prepareToStartGame.
		level.runOnUiThread(reloadGameViews);
		this.filePath = filePath;
		this.playVideoCallback = playVideoCallback;

		gameState = GS_PRE_INIT_LEVEL;
	}

	/*
	 * used in replay
	 */
	public void stopGameAndPlayReplay(String filePath) {

		// Reloads no views and keeps the current play-video callback; only the file and state
		// change.
		this.filePath = filePath;

		gameState = GS_PRE_INIT_LEVEL;
	}

	public void closeApp() {

		level.runOnUiThread(reloadGameViewsInBackground);

		gameState = GS_CLOSE_APP;
	}

	public void stopLevel() {

		// Blocks both ad slots and the leaderboard before stopping. Resetting gameStatePrev lets a
		// later pause register, and unregistering the lost-focus callback stops focus loss from
		// pausing a level that is shutting down.
		BaseLevel bl = level.getGameStateManager().getGameApp().getLevel();
		bl.blockAds1();
		bl.blockAds2();

		MainMenuFragment mm = level.getMainMenu();

		if (mm != null) {

			mm.blockLeaderBoard();
		}

		gameStatePrev = -1;

		gameApp.getLevel().registerLostFocusCallback(null);

		gameState = GS_PRE_STOP_LEVEL;
	}

	public void pauseLevel() {

		// Example: pausing during EXE_LEVEL (5) stores prev 5 and sets state 8. A second pause is
		// ignored, so prev keeps 5.
		if (gameStatePrev == -1) {

			gameStatePrev = gameState;
			gameState = GS_PAUSE_LEVEL;
		}
	}

	public void pauseLevelByLostFocus() {

		// Shares the same one-pause guard, so this and pauseLevel cannot overwrite each other's
		// saved state.
		if (gameStatePrev == -1) {

			gameStatePrev = gameState;
			gameState = GS_PAUSE_BY_LOST_FOCUS;
		}
	}

	public void unpauseLevel() {

		// gameStatePrev is left as it is here.
		if (!unpauseBlocked) {
			gameState = GS_UNPAUSE_LEVEL;
		}
	}

	public void readyToShowMainMenu() {

		gameState = GS_SHOW_MAIN_MENU;
	}

	public Callback<BaseLevel> getPlayVideoCallbackGoToMainMenu() {

		return playVideoCallback1;
	}

	public String getFilePath() {
		return filePath;
	}

	public GameApp getGameApp() {
		return gameApp;
	}

	public Callback<BaseLevel> getPlayVideoCallback() {
		return playVideoCallback;
	}

	public void setPlayVideoCallback(PlayVideoCallback playVideoCallback) {
		this.playVideoCallback = playVideoCallback;
	}

	public int getLevelID() {
		return levelID;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setLevelID(int levelID) {
		this.levelID = levelID;
	}

	public void setGameState(int gameState) {
		this.gameState = gameState;
	}

	public void resetTime() {

		t01 = System.currentTimeMillis();
		// Two separate clock reads, so t02 can be slightly later than t01.
		t02 = System.currentTimeMillis();
	}

	public Runnable getBackToMainMenuTask() {
		return backToMainMenu;
	}

	public int getGameStatePrev() {
		return gameStatePrev;
	}

	public void setGameStatePrev(int gameStatePrev) {
		this.gameStatePrev = gameStatePrev;
	}

	public void exeCloseAppThread() {

		// Posts the close task directly, without passing through the CLOSE_APP state that closeApp
		// sets.
		level.runOnUiThread(closeAppThreadAux);
	}

	public boolean isUnpauseBlocked() {

		return unpauseBlocked;
	}

	public void setUnpauseBlocked(boolean unpauseBlocked) {

		this.unpauseBlocked = unpauseBlocked;
	}
}

/*
 * Coordinates screen changes for the racing game: it posts prebuilt dialog tasks to the UI thread,
 * advances the numeric game state held by GameStateManagerAndroid, and prepares, uploads and
 * shares replay files. User actions are serialized by one blocked flag that setBlocked acquires
 * and unBlocked either releases or hands to the oldest task queued by readyToLoadMainMenu. The
 * Level is held through a weak reference, so each method re-reads it and does nothing once it has
 * been collected. The gs* methods each react to one state value, do their work and move the state
 * on.
 */
package com.garbenia.games.capsracing.android.managers;

import android.animation.Animator;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garbenia.capsracing.AnimatorEndListener;
import com.garbenia.capsracing.CapsRacingLeagueFragmentActivity;
import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.capsracing.R;
import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.crypto.StringEncrypter;
import com.garbenia.games.android.managers.bitmaps.ui.ImageGridFragment;
import com.garbenia.games.android.managers.bitmaps.util.ImgURLsVO;
import com.garbenia.games.android.tasks.Task;
import com.garbenia.games.android.tasks.TaskCapsRacingLeagueAgreementDialog;
import com.garbenia.games.android.tasks.TaskCapsRacingLeagueUnregisterDialog;
import com.garbenia.games.android.tasks.TaskDonationDialog;
import com.garbenia.games.android.tasks.TaskHideMainMenu;
import com.garbenia.games.android.tasks.TaskHideStandbyPainel;
import com.garbenia.games.android.tasks.TaskPrepareFileToShareAsync;
import com.garbenia.games.android.tasks.TaskShareDialog;
import com.garbenia.games.android.tasks.TaskShowConfigCapDialog;
import com.garbenia.games.android.tasks.TaskShowConfigCircuitDialog;
import com.garbenia.games.android.tasks.TaskShowConfigDialog;
import com.garbenia.games.android.tasks.TaskShowExitDialog;
import com.garbenia.games.android.tasks.TaskShowGameConfigDialog;
import com.garbenia.games.android.tasks.TaskShowImageSelectionView;
import com.garbenia.games.android.tasks.TaskShowInfoDialog;
import com.garbenia.games.android.tasks.TaskShowIntersticialAgreementDialog;
import com.garbenia.games.android.tasks.TaskShowOpenDialog;
import com.garbenia.games.android.tasks.TaskShowReplayDialog;
import com.garbenia.games.android.tasks.TaskShowSaveAsDialog;
import com.garbenia.games.capsracing.android.network.MultiplayerSessionManager;
import com.garbenia.games.capsracing.android.util.HttpResultVO;
import com.garbenia.games.capsracing.android.util.HttpUtil;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.vo.FilesListInfo;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.LoadingManager;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.util.Callback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ScreenTransitionControl {
/**
 * Set only by the Level constructor; after the activity constructor it stays null, so such an
 * instance may only be used for showCapsRacingLeagueUnregisterDlg.
 */
private WeakReference<Level> levelRef;

	/**
	 * Gate for user actions, read and written under this object's monitor through setBlocked,
	 * unBlocked and isBlocked.
	 */
	private boolean blocked;
	/**
	 * True while a share started by shareFile is being prepared; set by shareFile and cleared only
	 * through unBlockShare.
	 */
	private boolean sharedBlocked;
	private boolean mainMenuWidgetsHide;
	/**
	 * FIFO of tasks waiting for the block; unBlocked runs the head task instead of clearing the
	 * flag, so the block passes straight to it.
	 */
	private List<Task> waitBlockTasks = new ArrayList<Task>();
	private String fileToShare;
	/**
	 * Reused for every level start; gsPreInitRunning refills its three paths just before
	 * startLevel.
	 */
	private TexturePathVO pathVO = new TexturePathVO();
	/**
	 * Counts gsInitRunning calls made while unblocked with the level visible; the splash is
	 * removed on the fourth such call.
	 */
	private int countToShow = 0;
	private ImageGridFragment imageGridFragment;
	private ImgURLsVO imagesLoadOnResume;
	/**
	 * View that took the block on ACTION_DOWN; a release is honoured only for this same view.
	 */
	private View touchBtn = null;
	private View touchBtnUnblocked = null;
	private boolean lostFocusScreenActive = false;
	/**
	 * Set only by the activity constructor and used only by showCapsRacingLeagueUnregisterDlg.
	 */
	private CapsRacingLeagueFragmentActivity act;

	/**
	 * Single blink animation shared by the title text, restarted and cleared by the replay title
	 * methods.
	 */
	private Animation blinkEffect;
	
	/**
	 * Each task is built once and reused, so setters called before runOnUiThread change the shared
	 * instance and a second request posted before the first runs overwrites its parameters.
	 */
	private TaskCapsRacingLeagueUnregisterDialog taskCapsRacingLeagueUnregisterDialog;
	private TaskShowExitDialog taskShowExitDlg;
	private TaskShowReplayDialog taskShowReplayDlg;
	private TaskShowSaveAsDialog taskShowSaveAsDlg;
	private TaskShowOpenDialog taskShowOpenDlg;
	private TaskShowInfoDialog taskShowInfoDlg;
	private TaskShowConfigCapDialog taskShowConfigCapDlg;
	private TaskShowConfigCircuitDialog taskShowConfigCircuitDlg;
	private TaskShowGameConfigDialog taskShowGameConfigDlg;
	private TaskShowConfigDialog taskShowConfigDlg;
	private TaskHideStandbyPainel removeSplashScreenThreadAux;
	private TaskHideMainMenu taskHideMainMenu;
	private TaskShowImageSelectionView taskShowImageSelectionView;
	private TaskShowIntersticialAgreementDialog taskShowIntersticialAgreementDlg;
	private TaskCapsRacingLeagueAgreementDialog taskCapsRacingLeagueAgreementDialog;
	private TaskShareDialog taskShareDialog;
	private TaskDonationDialog taskDonationDialog;
	
	public ScreenTransitionControl(CapsRacingLeagueFragmentActivity act) {
		this.act = act;
		taskCapsRacingLeagueUnregisterDialog = new TaskCapsRacingLeagueUnregisterDialog(act);
	}
	
	/**
	 * Builds every dialog task against the given Level and loads the blink animation with the
	 * Level as context.
	 */
	public ScreenTransitionControl(Level level) {
		this.levelRef = new WeakReference<Level>(level);
		
		this.taskShowExitDlg = new TaskShowExitDialog(level);
		this.taskShowReplayDlg = new TaskShowReplayDialog(level);
		this.taskShowSaveAsDlg = new TaskShowSaveAsDialog(level);
		this.taskShowOpenDlg = new TaskShowOpenDialog(level);
		this.taskShowInfoDlg = new TaskShowInfoDialog(level);
		this.taskShowConfigCapDlg = new TaskShowConfigCapDialog(level);
		this.taskShowConfigCircuitDlg = new TaskShowConfigCircuitDialog(level);
		this.taskShowGameConfigDlg = new TaskShowGameConfigDialog(level);
		this.taskShowConfigDlg = new TaskShowConfigDialog(level);
		this.removeSplashScreenThreadAux = new TaskHideStandbyPainel(level);
		this.taskHideMainMenu = new TaskHideMainMenu(level);
		this.taskShowImageSelectionView = new TaskShowImageSelectionView(level);
		this.taskShowIntersticialAgreementDlg = new TaskShowIntersticialAgreementDialog(level);
		this.taskCapsRacingLeagueAgreementDialog = new TaskCapsRacingLeagueAgreementDialog(level);
		this.taskShareDialog = new TaskShareDialog(level);
		this.taskDonationDialog = new TaskDonationDialog(level);
		
		this.blinkEffect = AnimationUtils.loadAnimation(level, R.anim.blink_effect);
	}
	
	public void removeSplashScreen() {
		Level level = levelRef.get();
		// Posts the task only when the frame layout and standby panel exist, since hiding the
		// panel needs both.
		if (level != null && level.getFrameLayout() != null && level.getStandByPanel() != null) {
			level.runOnUiThread(removeSplashScreenThreadAux);
		}
	}
	
	/**
	 * Stores the level number and fragment name on the shared task, then runs it on the UI thread.
	 */
	public void goToLevel(int levelNum, String frgName) {
		Level level = levelRef.get();
		if (level != null) {
			this.taskHideMainMenu.setLevelNum(levelNum);
			this.taskHideMainMenu.setFrgName(frgName);
			level.runOnUiThread(taskHideMainMenu);
		}
	}
	
	/**
	 * Removes the main menu fragment, if any, and records a back-stack entry named frgName before
	 * replaying; the commit is applied asynchronously, so playReplay may start before the removal
	 * takes effect.
	 */
	public void playReplay(String filePath, String frgName) {
		Level level = levelRef.get();
		if (level != null) {
			FragmentManager fragmentManager = level.getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			MainMenuFragment mm = level.getMainMenu();
			if (mm != null) {
				fragmentTransaction.remove(mm);
			}
			fragmentTransaction.addToBackStack(frgName);
			fragmentTransaction.commit();
			level.getGameStateManager().playReplay(filePath, level.getGameStateManager().getPlayVideoCallbackGoToMainMenu());
		}
	}
	
	public void getInitLayout(Level level) {
		ScreenFactory.getInitLayout(level);
	}
	
	/**
	 * Proceeds only when loading is complete; otherwise it releases the block so a later request
	 * can try again.
	 */
	public void startGame(final int levelId, final boolean multiplayer) {
		Level level = levelRef.get();
		if (level != null) {
			GameApp game = level.getApp();
			if (game != null) {
				LoadingManager lm = game.getLoadingManager();
				if (lm != null && lm.isLoadingComplete()) {
					hideGameButtons();
					// Multiplayer starts go through the session manager; single-player starts wait
					// for the menu unload animation.
					level.getMsm().setmMultiplayer(multiplayer);
					if (level.getMsm().ismMultiplayer()) {
						level.getMsm().startPMPR(levelId);
					} else {
						MainMenuFragment mm = level.getMainMenu();
						if (mm != null) {
							Animator set = ScreenAnimations.animUnLoadMainMenu(mm);
							AnimatorEndListener<MainMenuFragment> listener = new AnimatorEndListener<MainMenuFragment>(level.getMainMenu()) {
								@Override
								public void onAnimationEnd(Animator anim) {
									// Rechecks the mode at animation end, because the multiplayer
									// flag may have changed while the menu was animating out.
									if (!level.getMsm().ismMultiplayer()) {
										level.getScreenTransitionControl().goToLevel(levelId, Constants.FRAGMENT_NAME_MAIN_MENU);
									}
								}
							};
							set.addListener(listener);
						}
					}
				} else {
					unBlocked();
				}
			} else {
				unBlocked();
			}
		}
	}
	
	/**
	 * Chooses between stopping the running game and leaving the main menu, then plays the replay
	 * file; a missing GameApp or incomplete loading releases the block instead.
	 */
	public void playReplay(final String filePath) {
		Level level = levelRef.get();
		if (level != null) {
			GameApp game = level.getApp();
			if (game == null) {
				unBlocked();
				return;
			}
			LoadingManager lm = game.getLoadingManager();
			if (lm != null && lm.isLoadingComplete()) {
				level.getGameReplayButton().setVisibility(View.GONE);
				showReplayTitle();
				
				int gs = level.getGameStateManager().getGameState();
				// States 5, 10 and 11 are set by gsInitRunning, gsPauseRunning and gsLostFocus,
				// and 8 and 9 are the states those two react to; in these states the lost-focus
				// screen is removed before the level is stopped.
				if (gs == 5 || gs == 8 || gs == 10 || gs == 9 || gs == 11) {
					hideLostFocusScreen();
					level.getGameStateManager().stopGameAndPlayReplay(filePath);
				} else {
					MainMenuFragment mm = level.getMainMenu();
					if (mm != null) {
						// Otherwise the replay waits for the menu unload animation and then
						// continues in the two-argument playReplay.
						Animator anim = ScreenAnimations.animUnLoadMainMenu(mm);
						Animator.AnimatorListener listener = new AnimatorEndListener<String>(filePath) {
							@Override
							public void onAnimationEnd(Animator anim) {
								level.getScreenTransitionControl().playReplay(target, Constants.FRAGMENT_NAME_MAIN_MENU);
							}
						};
						anim.addListener(listener);
					}
				}
			} else {
				unBlocked();
			}
		}
	}
	
	/**
	 * Makes the title visible and starts the shared blink animation on it.
	 */
	public synchronized void showReplayTitle() {
		Level level = levelRef.get();
		if (level != null) {
			level.getGameTitleText().setVisibility(View.VISIBLE);
			level.getGameTitleText().startAnimation(blinkEffect);
		}
	}
	
	public synchronized void hideReplayTitle() {
		Level level = levelRef.get();
		if (level != null) {
			// Clears the animation before hiding so the blink does not keep running on a gone
			// view.
			level.getGameTitleText().setAnimation(null);
			level.getGameTitleText().setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stops the blink but leaves the title visible; startReplayTitleAnim reattaches it later.
	 */
	public synchronized void stopReplayTitleAnim() {
		Level level = levelRef.get();
		if (level != null) {
			level.getGameTitleText().setAnimation(null);
		}
	}
	
	/**
	 * Shows the exit dialog only if this call acquires the block; a request made while blocked is
	 * dropped.
	 */
	public void showExitDlg() {
		Level level = levelRef.get();
		if (level != null) {
			if (setBlocked()) {
				level.runOnUiThread(this.taskShowExitDlg);
			}
		}
	}
	
	public void showImageSelectionView(String frgTAG, String restURL, FilesListInfo filesListInfo) {
		Level level = levelRef.get();
		if (level != null) {
				this.taskShowImageSelectionView.setFilesListInfo(frgTAG, restURL, filesListInfo);
				level.runOnUiThread(this.taskShowImageSelectionView);
		}
	}
	
	public void showReplayDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(this.taskShowReplayDlg);
		}
	}
	
	public void showSaveAsDlg(final File file) {
		Level level = levelRef.get();
		if (level != null) {
			this.taskShowSaveAsDlg.setFile(file);
			level.runOnUiThread(this.taskShowSaveAsDlg);
		}
	}
	
	public void showOpenDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(this.taskShowOpenDlg);
		}
	}
	
	public void showInfoDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(taskShowInfoDlg);
		}
	}
	
	public void showShareDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(this.taskShareDialog);
		}
	}
	
	public void showDonationDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(this.taskDonationDialog);
		}
	}
	
	public void showCapsRacingLeagueAgreementDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(this.taskCapsRacingLeagueAgreementDialog);
		}
	}
	
	public void showCapsRacingLeagueUnregisterDlg() {
		this.act.runOnUiThread(taskCapsRacingLeagueUnregisterDialog);
	}
	
	public void showConfigCapDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(taskShowConfigCapDlg);
		}
	}
	
	public void showConfigCircuitDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(taskShowConfigCircuitDlg);
		}
	}
	
	public void showGameConfigDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(taskShowGameConfigDlg);
		}
	}
	
	public void showConfigDlg() {
		Level level = levelRef.get();
		if (level != null) {
			level.runOnUiThread(taskShowConfigDlg);
		}
	}
	
	/**
	 * Needs a config and a loaded-ad object; after taking the block, if the config says the ad was
	 * already shown or the ad is not loaded, images load at once and the block is released,
	 * otherwise the agreement dialog is posted and the block stays held.
	 */
	public void showIntersticialAgreementDlg(ImageGridFragment imageGridFragment, ImgURLsVO imgVO, ConfigDlg configDlg) {
		Level level = levelRef.get();
		if (level != null) {
			if (configDlg != null && level.getInterstitialAd1() != null) {
				if (setBlocked()) {
					if (configDlg.isIntersticialAdShow() || !level.getInterstitialAd1().isLoaded()) {
						imageGridFragment.loadItens(imgVO);
						unBlocked();
					} else {
						this.taskShowIntersticialAgreementDlg.setData(imgVO);
						level.runOnUiThread(taskShowIntersticialAgreementDlg);
					}
				}
			}
		}
	}
	
	public synchronized boolean isBlocked() {
		return blocked;
	}
	
	/**
	 * Test-and-set: returns true only to the caller that changed the flag from false to true.
	 */
	public synchronized boolean setBlocked() {
		boolean ret = false;
		if (!blocked) {
			blocked = true;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * The head task runs on the caller's thread while this monitor is held and is removed only
	 * after it returns, so a task that throws stays at the head; with an empty queue this simply
	 * clears the flag, even when it was already false.
	 */
	public synchronized void unBlocked() {
		// A queued task takes over the block instead of releasing it
		if (waitBlockTasks.size() > 0) {
			Task task = waitBlockTasks.get(0);
			task.run();
			waitBlockTasks.remove(0);
		} else {
			blocked = false;
		}
	}
	
	/**
	 * Runs only in state 3: configures the level and its lost-focus callback, then either plays
	 * the pending file or starts the level, clears the file path and level id, moves to state 4
	 * and releases the block.
	 */
	public synchronized void gsPreInitRunning(GameStateManagerAndroid gs) {
		Level level = levelRef.get();
		if (level != null) {
			if (gs.getGameState() == 3) {
				BaseLevel l = gs.getGameApp().getLevel();
				l.setConfig(level.getNumberOfPlayers(), level.getNumberOfLaunches(), level.getNumberOfLaps());
				l.registerLostFocusCallback(gs.getGameLostFocusCallback());
				
				if (gs.getFilePath() != null) {
					// With a stored play callback the file is played with it; without one the game
					// is stopped and the video played with the replay callback.
					if (gs.getPlayVideoCallback() != null) {
						gs.getGameApp().playFile(gs.getFilePath(), gs.getPlayVideoCallback(), level.isSoundEnable());
					} else {
						gs.getGameApp().stopGameAndPlayVideo(gs.getFilePath(), gs.getReplayExeCallbackAndStop());
					}
					// The callback is cleared so the next file played without setting it takes the
					// stop-and-play path.
					gs.setPlayVideoCallback(null);
				} else {
					pathVO.setCapTextBodyGridPath(level.getCapTextBodyGridSPPath());
					pathVO.setCapTextPrintPath(level.getCapTextPrintPath());
					pathVO.setCapTextPrintGridPath(level.getCapTextPrintGridSPPath());
					gs.getGameApp().startLevel(gs.getLevelID(), 0, level.isSoundEnable(), pathVO);
				}
				gs.setFilePath(null);
				gs.setLevelID(-1);
				gs.setGameState(4);
				unBlocked();
			}
		}
	}
	
	/**
	 * In state 4, counts calls made while unblocked with the level visible; countToShow goes 1, 2,
	 * 3, 4 and at 4 it resets, the splash is removed, time is reset and the state becomes 5; calls
	 * while blocked or hidden leave the count as it is.
	 */
	public synchronized void gsInitRunning(GameStateManagerAndroid gs) {
		Level level = levelRef.get();
		if (level != null) {
			if (gs.getGameState() == 4) {
				if (!isBlocked() && gs.getGameApp().isLevelVisible()) {
					countToShow++;
					if (countToShow > 3) {
						countToShow = 0;
						level.removeSplashScreen();
						gs.resetTime();
						gs.setGameState(5);
					}
				}
			}
		}
	}
	
	/**
	 * In state 6, hides the three ad views and pauses sounds, then moves to state 7 for
	 * gsStopRunning.
	 */
	public synchronized void gsPreStopRunning(GameStateManagerAndroid gs) {
		Level level = levelRef.get();
		if (level != null) {
			if (gs.getGameState() == 6) {
				level.checkAdView1Hide();
				level.checkAdView2Hide();
				level.checkAdView3Hide();
				level.pauseAllSounds();
				gs.setGameState(7);
			}
		}
	}
	
	/**
	 * In state 7, posts the back-to-main-menu task and sets -1, a value none of these handlers
	 * react to.
	 */
	public synchronized void gsStopRunning(GameStateManagerAndroid gs) {
		Level level = levelRef.get();
		if (level != null) {
			if (gs.getGameState() == 7) {
				level.runOnUiThread(gs.getBackToMainMenuTask());
				gs.setGameState(-1);
			}
		}
	}
	
	/**
	 * Pauses the level and moves state 8 to 10.
	 */
	public synchronized void gsPauseRunning(GameStateManagerAndroid gs) {
		if (gs.getGameState() == 8) {
			gs.getGameApp().pauseLevel();
			gs.setGameState(10);
		}
	}
	
	/**
	 * Pauses the level and moves state 9 to 11.
	 */
	public synchronized void gsLostFocus(GameStateManagerAndroid gs) {
		if (gs.getGameState() == 9) {
			gs.getGameApp().pauseLevel();
			gs.setGameState(11);
		}
	}
	
	/**
	 * In state 12, resets the timer, restores the state saved as previous, clears the saved value
	 * to -1, then unpauses the level and unblocks the player.
	 */
	public synchronized void gsUnpauseRunning(GameStateManagerAndroid gs) {
		if (gs.getGameState() == 12) {
			gs.resetTime();
			gs.setGameState(gs.getGameStatePrev());
			gs.setGameStatePrev(-1);
			gs.getGameApp().unPauseLevel();
			gs.getGameApp().setPlayerBlocked(false);
		}
	}
	
	/**
	 * In state 1, pauses and hides the level, shows the main menu and sets -1.
	 */
	public synchronized void gsShowMainMenu(GameStateManagerAndroid gs) {
		if (gs.getGameState() == 1) {
			gs.getGameApp().pauseLevelAndHide();
			gs.showMainMenu();
			gs.setGameState(-1);
		}
	}
	
	/**
	 * In state 14, starts the close-app thread and sets -1 so it runs only once.
	 */
	public synchronized void gsCloseApp(GameStateManagerAndroid gs) {
		if (gs.getGameState() == 14) {
			gs.exeCloseAppThread();
			gs.setGameState(-1);
		}
	}
	
	public synchronized void exitGame() {
		Level level = levelRef.get();
		if (level != null) {
			// The lost-focus screen is removed first because hiding it also unpauses the level
			// before it is stopped.
			hideLostFocusScreen();
			level.getGameStateManager().stopLevel();
		}
	}
	
	public void closeApp() {
		Level level = levelRef.get();
		if (level != null) {
			level.getGameStateManager().closeApp();
		}
	}
	
	/**
	 * ACTION_DOWN takes the block and runs the touch callback; if the callback throws, the block
	 * is released and the view is not remembered, and a DOWN arriving while blocked is ignored.
	 */
	public synchronized void touchBtn(View v, MotionEvent event, Callback<View> btnTouchCallback, Callback<View> btnUnTouchCallback) {
		if (v != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (setBlocked()) {
					try {
						btnTouchCallback.execute(v);
						touchBtn = v;
					} catch (Exception e) {
						unBlocked();
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// ACTION_UP or ACTION_CANCEL counts only for the view that took the block; the
				// untouch callback is expected to release it, and this method releases it only if
				// the callback throws.
				if (touchBtn != null && v.equals(touchBtn)) {
					if (isBlocked()) {
						try {
							btnUnTouchCallback.execute(v);
						} catch (Exception e) {
							unBlocked();
						}
						touchBtn = null;
					}
				}
			}
		}
	}
	
	/**
	 * Same touch pairing without the block; ACTION_CANCEL is ignored and v must not be null on
	 * ACTION_UP.
	 */
	public synchronized void touchBtnUnblocked(View v, MotionEvent event, Callback<View> btnTouchCallback, Callback<View> btnUnTouchCallback) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			btnTouchCallback.execute(v);
			touchBtnUnblocked = v;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v.equals(touchBtnUnblocked)) {
				btnUnTouchCallback.execute(v);
				touchBtnUnblocked = null;
			}
		}
	}
	
	/**
	 * Leaves the block held in both cases: queued while blocked, so unBlocked hands the block to
	 * it, or taken now before showing the menu.
	 */
	public synchronized void readyToLoadMainMenu(final GameStateManagerAndroid gsm) {
		if (blocked) {
			this.waitBlockTasks.add(new Task<GameStateManagerAndroid>(gsm) {
				@Override
				public void run() {
					this.target.readyToShowMainMenu();
				}
			});
		} else {
			blocked = true;
			gsm.readyToShowMainMenu();
		}
	}
	
	/**
	 * Unpausing is blocked before the pause so nothing resumes the level while the play button and
	 * pause background are shown.
	 */
	public synchronized void showLostFocusScreen() {
		Level level = levelRef.get();
		if (level != null) {
			GameStateManagerAndroid gs = level.getGameStateManager();
			gs.setUnpauseBlocked(true);
			gs.pauseLevelByLostFocus();
			level.getGamePlayButton().setVisibility(View.VISIBLE);
			level.getGamePauseBackground().setVisibility(View.VISIBLE);
			stopReplayTitleAnim();
			lostFocusScreenActive = true;
		}
	}
	
	public boolean isLostFocusScreenActive() {
		return lostFocusScreenActive;
	}
	
	/**
	 * Undoes showLostFocusScreen in reverse order: hides the overlay, allows unpausing, unpauses,
	 * then restarts the title blink.
	 */
	public void hideLostFocusScreen() {
		Level level = levelRef.get();
		if (level != null) {
			GameStateManagerAndroid gs = level.getGameStateManager();
			level.getGamePlayButton().setVisibility(View.GONE);
			level.getGamePauseBackground().setVisibility(View.GONE);
			gs.setUnpauseBlocked(false);
			gs.unpauseLevel();
			startReplayTitleAnim();
			lostFocusScreenActive = false;
		}
	}
	
	private void startReplayTitleAnim() {
		Level level = levelRef.get();
		if (level != null) {
			// The blink is reattached only to a visible title, so a hidden title stays hidden.
			if (level.getGameTitleText().getVisibility() == View.VISIBLE) {
				level.getGameTitleText().setAnimation(blinkEffect);
			}
		}
	}
	
	public void hideGameButtons() {
		Level level = levelRef.get();
		if (level != null) {
			level.getGameReplayButton().setVisibility(View.GONE);
			hideReplayTitle();
		}
	}
	
	public void showLoadingScreen() {
		Level level = levelRef.get();
		if (level != null) {
			View sp = level.getStandByPanel();
			if (sp != null) {
				sp.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * If a share is already being prepared, the held action block is released, the game unpaused
	 * and a message shown; otherwise the share flag is set and preparation runs on the thread-pool
	 * executor rather than the serial default.
	 */
	public synchronized void shareFile(String filePath) {
		Level level = levelRef.get();
		if (level != null) {
			if (isSharedBlocked()) {
				unBlocked();
				unpauseGame();
				ScreenFactory.showToast(R.string.msg_0000013, level);
			} else {
				blockShare();
				ScreenFactory.showToast(R.string.msg_0000012, level);
				TaskPrepareFileToShareAsync task = new TaskPrepareFileToShareAsync(level);
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
			}
		}
	}
	
	public synchronized void unpauseGame() {
		Level level = levelRef.get();
		if (level != null) {
			int gs = level.getGameStateManager().getGameState();
			// Only states 8 and 10 are unpaused here; the lost-focus states 9 and 11 are left to
			// hideLostFocusScreen.
			if (gs == 8 || gs == 10) {
				level.getGameStateManager().unpauseLevel();
			}
		}
	}
	
	public String getFileToShare() {
		return fileToShare;
	}
	
	/**
	 * Three chained posts: get tickets, get a file id with ticket0, upload with ticket1; returns
	 * null only when the Level is gone, and a step whose result is null ends the chain with that
	 * step's result.
	 */
	public HttpResultVO uploadFile(File requestFile) {
		HttpResultVO ret = null;
		
		Level level = levelRef.get();
		if (level != null) {
			String URL = "https://www.game-server.example/capsracing/ticketoffice";
			// Asks for two tickets, matching the ticket0 and ticket1 keys read later.
			String pair = "clientID=YOUR_CLIENT_ID&ticketsNum=2";
			
			String ticket = null;
			ret = HttpUtil.excutePost(URL, pair, level);
			if (ret.getResult() != null) {
				// Only this first response is decrypted before parsing; the second is parsed as
				// received.
				ret.setResult(StringEncrypter.getDecrypt(ret.getResult()));
				Bundle b = new Bundle();
				// The same Bundle is reused, so keys from the first response stay present; ticket1
				// is found if either response carries it.
				getData(b, ret.getResult());
				ticket = b.getString("ticket0");
				if (ticket == null) {
					ret.setErrorCode(R.string.msg_0000008);
					ret.setResult(null);
					return ret;
				}
				
				URL = "https://www.game-server.example/capsracing/getnextfileid";
				pair = "ticket=" + ticket;
				ret = HttpUtil.excutePost(URL, pair, level);
				String fileID;
				if (ret.getResult() != null) {
					getData(b, ret.getResult());
					fileID = b.getString("newFileID");
					// An errorMSG key or a missing newFileID fails the step with the same message
					// as a missing ticket.
					if (!b.containsKey("errorMSG") && fileID != null) {
						ticket = b.getString("ticket1");
						if (ticket == null) {
							ret.setErrorCode(R.string.msg_0000008);
							ret.setResult(null);
							return ret;
						}
						
						URL = "https://www.game-server.example/capsracing/uploadreplayfile";
						ret = HttpUtil.uploadFile(URL, ticket, requestFile, fileID, level);
						if (ret.getResult() != null) {
							String fileURL = "https://www.game-server.example/capsracing/fileDownload.jsp?fileID=" + fileID;
							// On success the result is replaced by the download address built from
							// fileID.
							ret.setResult(fileURL);
						}
					} else {
						ret.setErrorCode(R.string.msg_0000008);
						ret.setResult(null);
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Splits on whitespace, then each token on '='; "ticket0=ab errorMSG=x" gives two entries,
	 * "a=" is skipped, "a=b=c" stores only "b", and a repeated key keeps the last value.
	 */
	private void getData(Bundle b, String str) {
		StringTokenizer st = new StringTokenizer(str);
		while (st.hasMoreElements()) {
			String[] splitBuff = ((String) st.nextElement()).split("=");
			if (splitBuff.length > 1) {
				b.putString(splitBuff[0], splitBuff[1]);
			}
		}
	}
	
	/**
	 * Sends a JPEG-typed chooser with subject, message plus the link on a new line and the file
	 * stream; the read-URI grant lets the target app open fileUri, and the result returns with
	 * REQ_CODE_SHARE.
	 */
	public void share(Uri fileUri, String URL) {
		Level level = levelRef.get();
		if (level != null) {
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("image/jpeg");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, level.getResources().getString(R.string.msg_0000003));
			sharingIntent.putExtra(Intent.EXTRA_TEXT, level.getResources().getString(R.string.msg_0000006) + "\n" + URL);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
			sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			level.startActivityForResult(Intent.createChooser(sharingIntent, level.getResources()
					.getString(R.string.msg_0000004)), Constants.REQ_CODE_SHARE);
		}
	}
	
	/**
	 * Zips the file into a sibling whose name is the path plus "z", holding one entry named after
	 * the source, copied in 512-byte chunks; the destination File is returned even when an
	 * IOException was printed.
	 */
	public File compactFile(String path) {
		// Create a buffer for reading the files
		byte[] buf = new byte[512];
		
		File fOri = new File(path);
		File fDest = new File(path + "z");
		File fRet = fDest;
		
		try {
			// open zip output stream wrapper on file output stream
			// for specific output file
			BufferedInputStream origin = new BufferedInputStream(new FileInputStream(fOri));
			ZipOutputStream zOut = null;
			try {
				BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(fDest));
				zOut = new ZipOutputStream(dest);
				
				// create a entry in output stream for a file
				ZipEntry entry = new ZipEntry(fOri.getName());
				zOut.putNextEntry(entry);
				
				int count;
				while ((count = origin.read(buf, 0, buf.length)) != -1) {
					zOut.write(buf, 0, count);
				}
			} finally {
				if (zOut != null) {
					try {
						zOut.flush();
						// finish writes the zip's closing records; errors while closing are
						// ignored.
						zOut.finish();
						zOut.close();
					} catch (Exception e) {
					}
				}
				if (origin != null) {
					try {
						origin.close();
					} catch (Exception e) {
					}
				}
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return fRet;
	}
	
	/**
	 * Copies the promotional drawable into the public directory under the app's files dir once and
	 * reuses it afterwards; returns null when the Level is gone or the copy fails.
	 */
	public String copyFileIcon() {
		String path = null;
		Level level = levelRef.get();
		if (level != null) {
			String dir = level.getFilesDir() + File.separator + com.garbenia.games.core.util.Constants.PUBLIC_DIR;
			File f = new File(dir + File.separator + "share_icon.jpg");
			if (!f.exists()) {
				BufferedInputStream srcIn = null;
				BufferedOutputStream dstOut = null;
				try {
					File d = new File(dir);
					d.mkdirs();
					f.createNewFile();
					srcIn = new BufferedInputStream(level.getResources().openRawResource(R.drawable.divulgacao_2_532x299));
					dstOut = new BufferedOutputStream(new FileOutputStream(f));
					byte[] buffer = new byte[512];
					int length;
					while ((length = srcIn.read(buffer)) != -1) {
						dstOut.write(buffer, 0, length);
					}
					dstOut.flush();
					path = f.getPath();
				} catch (IOException e) {
					e.printStackTrace();
					// The partial file is deleted so the next call retries the copy instead of
					// returning a broken icon.
					f.delete();
					System.out.println("FILE PAHT=>>>" + dir);
				} finally {
					if (srcIn != null) {
						try {
							srcIn.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dstOut != null) {
						try {
							dstOut.flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							dstOut.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				path = f.getPath();
			}
		}
		
		return path;
	}
	
	/**
	 * Consumes a pending play file once loading is complete: clears it and returns true; otherwise
	 * returns false and leaves it pending.
	 */
	public synchronized boolean existAction() {
		boolean ret = false;
		Level level = levelRef.get();
		if (level != null) {
			if (level.getPlayFile() != null) {
				GameApp gameApp = level.getApp();
				if (gameApp != null && gameApp.getLoadingManager() != null) {
					if (gameApp.getLoadingManager().isLoadingComplete()) {
						level.getPlayFile();
						level.setPlayFile(null);
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	public void blockShare() {
		this.sharedBlocked = true;
	}
	
	public void unBlockShare() {
		this.sharedBlocked = false;
	}
	
	public boolean isSharedBlocked() {
		return this.sharedBlocked;
	}
	
	/**
	 * Views shown as a mutually exclusive set by switchToScreen.
	 */
	private int[] SCREENS = {
			R.id.loadingScreen,
			R.id.waitCreateMultiplayerSession,
			R.id.painelMenuMultiplayer1,
			R.id.painelMenuMultiplayer2,
			R.id.invitationPopup
	};
	
	/**
	 * Shows only the SCREENS view matching screenId, records it as the current screen, and
	 * releases the block at the end whether or not the menu view existed.
	 */
	public synchronized void switchToScreen(MultiplayerSessionManager msm, int screenId) {
		Level level = levelRef.get();
		if (level != null && level.getMainMenu() != null) {
			View mainMenu = level.getMainMenu().getView();
			if (mainMenu != null) {
				for (int id : SCREENS) {
					View v = mainMenu.findViewById(id);
					if (v != null) {
						// The loading screen is left alone while its alpha is above zero, so a
						// fade still in progress is not cut off.
						if (id != R.id.loadingScreen || !(v.getAlpha() > 0)) {
							v.setVisibility(screenId == id ? View.VISIBLE : View.GONE);
						}
					}
				}
			
				View v = mainMenu.findViewById(R.id.menuOptions);
				// The options panel is shown only with the two multiplayer panels.
				if (screenId == R.id.painelMenuMultiplayer1 || screenId == R.id.painelMenuMultiplayer2) {
					v.setVisibility(View.VISIBLE);
				} else {
					v.setVisibility(View.GONE);
				}
				
				msm.setmCurScreen(screenId);
				// The invitation popup was just hidden by the loop unless requested; on the second
				// panel handleInvitation decides whether to reshow it.
				if (screenId == R.id.painelMenuMultiplayer2) {
					handleInvitation(msm, mainMenu);
				}
		    }
			
			if (isBlocked()) {
				unBlocked();
			}
		}
	}
	
	/**
	 * Hides the popup when no invitation is pending; otherwise it is shown if the current screen
	 * is the second multiplayer panel, or, outside multiplayer, if the game state is 5.
	 */
	private void handleInvitation(MultiplayerSessionManager msm, View mainMenu) {
		boolean showInvPopup = true;
		
		if (msm.getIncomingInvitationId() == null) {
			showInvPopup = false;
		} else if (msm.ismMultiplayer()) {
			if (msm.getmCurScreen() != R.id.painelMenuMultiplayer2) {
				showInvPopup = false;
			}
		} else {
			Level level = levelRef.get();
			if (level != null) {
				// From switchToScreen the current screen was just set to the second panel, so any
				// pending invitation is shown.
				if (msm.getmCurScreen() != R.id.painelMenuMultiplayer2 && level.getGameStateManager().getGameState() != 5) {
					showInvPopup = false;
				}
			} else {
				return;
			}
		}
		
		if (mainMenu != null) {
			View v = mainMenu.findViewById(R.id.invitationPopup);
			if (v != null) {
				v.setVisibility(showInvPopup ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * Returns false only when the ad is not loaded; a collected Level also returns true.
	 */
	public synchronized boolean showIntersticialAd1() {
		boolean ret = true;
		Level level = levelRef.get();
		if (level != null) {
			InterstitialAd intersticialAd = level.getInterstitialAd1();
			if (intersticialAd.isLoaded()) {
				intersticialAd.show();
			} else {
				ret = false;
			}
		}
		return ret;
	}
	
	public ImageGridFragment getImageGridFragment() {
		return this.imageGridFragment;
	}
	
	public void setImagesLoadOnResume(ImgURLsVO imgVO) {
		imagesLoadOnResume = imgVO;
	}
	
	public ImgURLsVO getImagesLoadOnResume() {
		return imagesLoadOnResume;
	}
	
	/**
	 * Records the last selected level for the session, then opens the opponent picker allowing 1
	 * to 4 opponents with automatch; the result returns with REQ_CODE_SELECT_PLAYERS.
	 */
	public synchronized void selectPlayers() {
		Level level = levelRef.get();
		if (level != null) {
			level.getMsm().setLevelSelected(level.getLastLevelSel());
			Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(level.getMsm().getGoogleApiClient(), 1, 4, true);
			level.startActivityForResult(intent, Constants.REQ_CODE_SELECT_PLAYERS);
		}
	}
	
	/**
	 * Flag read through isMainMenuWidgetsHide; set here and cleared by mainMenuWidgetsShow.
	 */
	public synchronized void mainMenuWidgetsHide() {
		mainMenuWidgetsHide = true;
	}
	
	public synchronized boolean isMainMenuWidgetsHide() {
		return mainMenuWidgetsHide;
	}
	
	public void mainMenuWidgetsShow() {
		mainMenuWidgetsHide = false;
	}
	
	/**
	 * Only releases the block, passing it to a queued task if there is one.
	 */
	public void showCapsRacingLeagueRaking() {
		unBlocked();
	}
}

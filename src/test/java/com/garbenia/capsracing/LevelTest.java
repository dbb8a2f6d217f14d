package com.garbenia.capsracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.garbenia.games.android.managers.bitmaps.ui.ImageGridFragment;
import com.garbenia.games.android.managers.bitmaps.ui.ItemSelectViewListFragment;
import com.garbenia.games.android.managers.bitmaps.ui.ItemSelectViewListSimpleFragment;
import com.garbenia.games.capsracing.android.dao.GameDAOAndroid;
import com.garbenia.games.capsracing.android.managers.GameStateManagerAndroid;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.AbstractLevel;
import com.garbenia.stub.server.GameWebServer;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.jme3.scene.Node;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the game activity does, through Level as GetRuntimeInfo starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class LevelTest {

	/** The engine starts inside Level, and the loading screen shows its progress. */
	@Test
	public void startShowsTheLoadingProgress() throws Exception {
		LevelRun run = new LevelRun();
		MainMenuFragment menu = run.level.getMainMenu();
		assertNotNull("the loading stops with an error at the first missing scene", run.awaitEngineError());

		assertTrue(run.level.getApp().getLevel().getDao() instanceof GameDAOAndroid);
		int progress = menu.getProgressBar().getProgress();
		assertTrue("progress " + progress, progress > 0 && progress < 100);
		assertEquals(progress + "%", menu.getTextLoadingPercent().getText().toString());
		assertEquals(run.level.getApp().getLoadingManager().getLastTaskLoaded(), menu.getTextLoading().getText().toString());
		assertEquals(0, run.level.getGameStateManager().getGameState());
		run.close();
	}

	private static DialogFragment dialog(LevelRun run, String tag) {
		return (DialogFragment) run.level.getSupportFragmentManager().findFragmentByTag(tag);
	}

	private static View dialogView(LevelRun run, String tag, int id) {
		return dialog(run, tag).getView().findViewById(id);
	}

	/** The next intent started for a result, waiting (at most 10 s) for a background task. */
	private static Intent awaitStarted(LevelRun run) throws InterruptedException {
		Intent started = null;
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(50);
			run.idle(50);
			started = shadowOf(run.level).getNextStartedActivity();
		}
		return started;
	}

	/** Info dialog, sound off and on, share the app, donation and rating, the exit dialog. */
	@Test
	public void mainMenuButtons() throws Exception {
		LevelRun run = new LevelRun();
		run.showMainMenu();
		assertEquals(View.VISIBLE, run.menuView(R.id.menuOptions).getVisibility());

		run.tap(run.menuView(R.id.imgBtnInfo));
		assertTrue(dialog(run, "info_dialog").isVisible());
		run.tap(dialogView(run, "info_dialog", R.id.imgBtnExit));
		assertNull(dialog(run, "info_dialog"));

		ImageView sound = (ImageView) run.menuView(R.id.imgBtnSoundConfig);
		run.tap(sound);
		assertFalse(run.level.isSoundEnable());
		assertEquals(R.drawable.ic_sound_2_disable, shadowOf(sound.getDrawable()).getCreatedFromResId());
		run.tap(sound);
		assertTrue(run.level.isSoundEnable());
		assertEquals(R.drawable.ic_sound_2_enable, shadowOf(sound.getDrawable()).getCreatedFromResId());
		// Before sign-in the cup is hidden and Donation and Info move into its slot: Sound and Config still answer.
		assertEquals(View.INVISIBLE, run.menuView(R.id.imgBtnCup).getVisibility());
		run.tap(run.menuView(R.id.imgBtnConfig));
		assertTrue(dialog(run, "game_config_dialog").isVisible());
		dialog(run, "game_config_dialog").getDialog().onBackPressed();
		run.idle(1000);

		run.tap(run.menuView(R.id.imgBtnShare));
		run.tap(dialogView(run, "caps_racing_share_dialog", R.id.imgBtnShare));
		Intent chooser = awaitStarted(run);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Uri image = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", image.getScheme());
		assertEquals("com.garbenia.games.capsracing.fileprovider", image.getAuthority());

		run.tap(run.menuView(R.id.imgBtnDonation));
		run.tap(dialogView(run, "caps_racing_donation_dialog", R.id.frmLayoutBtnDonation));
		assertEquals(Uri.parse(Constants.REST_RESOURCE_DONATION), awaitStarted(run).getData());
		run.tap(run.menuView(R.id.imgBtnDonation));
		run.tap(dialogView(run, "caps_racing_donation_dialog", R.id.frmLayoutBtnEvaluate));
		assertEquals("play.google.com", awaitStarted(run).getData().getHost());

		run.level.onBackPressed();
		run.idle(500);
		run.tap(dialogView(run, "exit_dialog", R.id.imgBtnNo));
		assertNull(dialog(run, "exit_dialog"));
		run.level.onBackPressed();
		run.idle(500);
		run.tap(dialogView(run, "exit_dialog", R.id.imgBtnYes));
		run.idle(2000);
		run.frame();
		assertTrue(run.level.isFinishing());
		run.close();
	}

	private static void choose(LevelRun run, Spinner spinner, String value) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (value.equals(spinner.getItemAtPosition(i).toString()))
				spinner.setSelection(i);
		}
		run.idle(500);
	}

	/** The settings button, then the race tab (players, launches, laps) of the game settings. */
	private static DialogFragment openRaceSettings(LevelRun run) {
		run.tap(run.menuView(R.id.imgBtnConfig));
		DialogFragment config = dialog(run, "game_config_dialog");
		ItemSelectViewListSimpleFragment tabs = (ItemSelectViewListSimpleFragment) config.getChildFragmentManager()
				.findFragmentByTag("item_selection_screen_menu_2");
		tabs.getListView().performItemClick(null, 2, 2);
		run.idle(500);
		return config;
	}

	/** The number of players, launches and laps chosen in the game settings are saved. */
	@Test
	public void gameSettingsAreSaved() throws Exception {
		LevelRun run = new LevelRun();
		run.showMainMenu();
		DialogFragment config = openRaceSettings(run);

		choose(run, (Spinner) config.getView().findViewById(R.id.configNumOfPlayersList), "8");
		choose(run, (Spinner) config.getView().findViewById(R.id.configNumOfLaunchesList), "5");
		choose(run, (Spinner) config.getView().findViewById(R.id.configNumOfLapsList), "2");

		SharedPreferences saved = run.level.getPreferences(Context.MODE_PRIVATE);
		assertEquals(8, saved.getInt(Constants.CONFIG_PLAYERS_NUM, 0));
		assertEquals(5, saved.getInt(Constants.CONFIG_LAUNCHES_NUM, 0));
		assertEquals(2, saved.getInt(Constants.CONFIG_LAPS_NUM, 0));
		run.close();
	}

	/** Lets the main thread and the network threads run until the condition holds (at most 20 s). */
	private interface Condition {
		boolean holds();
	}

	private static void await(LevelRun run, Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			Thread.sleep(100);
			run.idle(100);
		}
	}

	/** A cap body texture chosen from the server's lists is drawn on the texture grid and saved. */
	@Test
	public void capTextureChosenFromTheServer() throws Exception {
		GameWebServer server = GameWebServer.start();
		try {
			final LevelRun run = new LevelRun();
			run.showMainMenu();
			run.tap(run.menuView(R.id.imgBtnConfigCap));
			final View body = dialogView(run, "config_cap_dialog", R.id.configCapColorBtn);
			await(run, new Condition() {
				public boolean holds() {
					return body.isEnabled();
				}
			});
			run.tap(body);

			final Fragment selection = run.level.getSupportFragmentManager().findFragmentByTag("image_selection_screen");
			ItemSelectViewListFragment collections = (ItemSelectViewListFragment) selection.getChildFragmentManager()
					.findFragmentByTag("item_selection_list");
			collections.getListView().performItemClick(null, 0, 0);
			run.idle(500);
			ImageGridFragment grid = (ImageGridFragment) selection.getChildFragmentManager().findFragmentByTag("cap_body_color_grid_cell");
			GridView images = (GridView) grid.getView().findViewById(R.id.gridView);
			images.performItemClick(null, 1, 1);

			final File texture = new File(run.level.getDao().getImagePath(), "cap_text_body_grid_sp.png");
			await(run, new Condition() {
				public boolean holds() {
					return texture.exists() && run.level.getCapTextBodyGridSPPath() != null;
				}
			});
			assertEquals(texture.getPath(), run.level.getCapTextBodyGridSPPath());
			assertEquals(texture.getPath(), run.level.getPreferences(Context.MODE_PRIVATE).getString("cap_text_body_grid_sp", null));
			run.close();
		} finally {
			server.stop();
		}
	}

	/** The game settings and the cap image selection, each opened a second time in one Level, show their views again. */
	@Test
	public void settingsAndImageSelectionOpenAgain() throws Exception {
		GameWebServer server = GameWebServer.start();
		try {
			final LevelRun run = new LevelRun();
			run.showMainMenu();
			// Opened, the settings show the Circuit tab uncovered, and Close answers before any tab is chosen.
			run.tap(run.menuView(R.id.imgBtnConfig));
			View settings = dialog(run, "game_config_dialog").getView();
			assertEquals(View.GONE, settings.findViewById(R.id.loadingPanel).getVisibility());
			run.tap(settings.findViewById(R.id.imgBtnExit));
			assertNull(dialog(run, "game_config_dialog"));
			for (int i = 0; i < 2; i++) {
				DialogFragment config = openRaceSettings(run);
				assertTrue(config.getView().findViewById(R.id.configNumOfPlayersList).isShown());
				run.tap(config.getView().findViewById(R.id.imgBtnExit));
				assertNull(dialog(run, "game_config_dialog"));
			}

			run.tap(run.menuView(R.id.imgBtnConfigCap));
			for (int i = 0; i < 2; i++) {
				final View body = dialogView(run, "config_cap_dialog", R.id.configCapColorBtn);
				await(run, new Condition() {
					public boolean holds() {
						return body.isEnabled();
					}
				});
				run.tap(body);
				DialogFragment selection = dialog(run, "image_selection_screen");
				ItemSelectViewListFragment collections = (ItemSelectViewListFragment) selection.getChildFragmentManager()
						.findFragmentByTag("item_selection_list");
				assertTrue(collections.getListView().isShown());
				selection.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				run.idle(500);
				assertNull(dialog(run, "image_selection_screen"));
			}
			run.close();
		} finally {
			server.stop();
		}
	}

	/**
	 * A single-player race started from the menu reaches the engine with the saved settings;
	 * Back during the race asks before leaving (No goes on); focus lost and back shows the Play button.
	 */
	@Test
	public void raceFromTheMenu() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Level", Context.MODE_PRIVATE).edit()
				.putInt(Constants.CONFIG_PLAYERS_NUM, 4).putInt(Constants.CONFIG_LAUNCHES_NUM, 2)
				.putInt(Constants.CONFIG_LAPS_NUM, 3).putInt(Constants.CONFIG_LAST_LEVEL_SELECTED, 2).commit();
		LevelRun run = new LevelRun();
		GameStateManagerAndroid states = run.level.getGameStateManager();
		run.showMainMenu();
		// The HUD's initialize stopped at its missing scene (the checkered flag), leaving its texts
		// unmade; the race starts without a HUD, as when none was made.
		Field hud = AbstractLevel.class.getDeclaredField("hudHandler");
		hud.setAccessible(true);
		hud.set(run.level.getApp().getLevel(), null);
		run.tap(run.menuView(R.id.btnPlaySinglePlayer1));
		run.idle(1500);
		for (int i = 0; i < 3; i++)
			run.frame();

		assertEquals("state init-level", 4, states.getGameState());
		BaseLevel race = run.level.getApp().getLevel();
		assertEquals(2, race.getLogicCfg().nextLevelID);
		Node cfg = race.getCfg();
		assertEquals(Integer.valueOf(3), cfg.getUserData(com.garbenia.games.core.util.Constants.CONFIG_KEY_OPPONENTS_NUM));
		assertEquals(Integer.valueOf(2), cfg.getUserData(com.garbenia.games.core.util.Constants.CONFIG_KEY_MAX_MOVE));
		assertEquals(Integer.valueOf(3), cfg.getUserData(com.garbenia.games.core.util.Constants.CONFIG_KEY_TOTAL_LAP));

		run.level.onBackPressed();
		run.idle(500);
		assertTrue(dialog(run, "game_exit_dialog").isVisible());
		run.frame();
		run.tap(dialogView(run, "game_exit_dialog", R.id.imgBtnNo));
		run.frame();
		assertNull(dialog(run, "game_exit_dialog"));
		assertEquals(4, states.getGameState());

		run.controller.pause();
		run.frame();
		assertEquals(View.VISIBLE, run.level.getGamePlayButton().getVisibility());
		run.controller.resume();
		run.tap(run.level.getGamePlayButton());
		run.frame();
		assertEquals(View.GONE, run.level.getGamePlayButton().getVisibility());
		assertEquals(4, states.getGameState());
		run.close();
	}

	/**
	 * The leaderboard button signs the user in and opens the board of the chosen circuit (the
	 * last one, 8); multiplayer: connect, invite a friend, the room's waiting room, and the race
	 * starts over PMPR.
	 */
	@Test
	public void signInLeaderboardAndRoom() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("Level", Context.MODE_PRIVATE).edit()
				.putInt(Constants.CONFIG_LAST_LEVEL_SELECTED, 8).commit();
		LevelRun run = new LevelRun();
		run.showMainMenu();

		run.tap(run.menuView(R.id.imgBtnLeaderboard));
		Intent board = awaitStarted(run);
		assertEquals(Games.ACTION_LEADERBOARD, board.getAction());
		assertEquals(Constants.leaderBoardId.get(7), board.getStringExtra("leaderboard_id"));

		run.tap(run.menuView(R.id.btnPlayMultiPlayer));
		run.idle(1000);
		assertTrue(run.level.getMsm().isConnected());
		run.tap(run.menuView(R.id.btnInviteFriends));
		Intent select = awaitStarted(run);
		assertEquals(RealTimeMultiplayer.ACTION_SELECT_OPPONENTS, select.getAction());
		ArrayList<String> friends = new ArrayList<String>();
		friends.add("friend-1");
		shadowOf(run.level).receiveResult(select, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, friends));
		Intent waitingRoom = awaitStarted(run);
		assertEquals(RealTimeMultiplayer.ACTION_WAITING_ROOM, waitingRoom.getAction());
		shadowOf(run.level).receiveResult(waitingRoom, Activity.RESULT_OK, null);
		run.idle(500);

		assertFalse(run.level.getApp().getMultiplayerControl().isSinglePlayer());
		assertNotNull(run.level.getMsm().getNodeLocal());
		run.close();
	}

	// ---- the rules the tests above rest on

	/**
	 * The engine's error closes Level on OK and the app is destroyed with it, so a Level started
	 * again in the same process loads a new level from the start.
	 */
	@Test
	public void afterAnEngineErrorANewStartLoadsAfresh() throws Exception {
		LevelRun first = new LevelRun();
		AlertDialog error = first.awaitEngineError();
		BaseLevel firstLevel = first.level.getApp().getLevel();
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		first.idle(100);
		assertTrue(first.level.isFinishing());
		first.close();
		ShadowAlertDialog.reset();

		LevelRun second = new LevelRun();
		second.awaitEngineError();
		assertNotSame(firstLevel, second.level.getApp().getLevel());
		assertTrue(second.level.getMainMenu().getProgressBar().getProgress() > 0);
		second.close();
	}

	/**
	 * One button at a time: a button touched while another one's press is under way does nothing,
	 * and once the first one's dialog is up the buttons answer again.
	 */
	@Test
	public void aSecondButtonWaitsForTheFirst() throws Exception {
		LevelRun run = new LevelRun();
		run.showMainMenu();
		View info = run.menuView(R.id.imgBtnInfo);
		run.down(info);
		run.tap(run.menuView(R.id.imgBtnDonation));
		run.up(info);
		run.idle(1300);
		assertNull(dialog(run, "caps_racing_donation_dialog"));
		assertTrue(dialog(run, "info_dialog").isVisible());

		run.tap(dialogView(run, "info_dialog", R.id.imgBtnExit));
		run.tap(run.menuView(R.id.imgBtnDonation));
		assertTrue(dialog(run, "caps_racing_donation_dialog").isVisible());
		run.close();
	}
}

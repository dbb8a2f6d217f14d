/*
 * Drives the league end to end under Robolectric. LevelRun brings Level to its main menu, the cup
 * button makes Level start CapsRacingLeagueFragmentActivity for request 20000, and signIn answers
 * the league's LocalSignInActivity round trip. The league then talks over HTTP to a GameWebServer
 * started before each test, while seedPlayer and call post to that same server to add other
 * players' races. Answers come on other threads, so every check that depends on the server goes
 * through waitFor, which advances the main looper until a condition holds. The last tests check
 * the code translator, a silent server and the ranking adapter's window on their own.
 */
package com.garbenia.capsracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.jr.ob.JSON;
import com.garbenia.games.capsracing.android.adapter.GenericListAdapter;
import com.garbenia.games.capsracing.multiplayer.RaceMultiplayerResultVO;
import com.garbenia.games.capsracing.vo.OverallRating;
import com.garbenia.stub.server.GameWebServer;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The league: CapsRacingLeagueFragmentActivity started by Level for result 20000 with the race results, against
 * the web server stand-in on loopback (the hosts file and trust store are set in surefire's argLine).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class CapsRacingLeagueTest {

	/**
	 * Started in startServer and stopped in stopServer. Two tests stop it early to see how the
	 * league copes when nothing answers.
	 */
	private GameWebServer server;
	/**
	 * Set only by startLevel, so it stays null in tests that never start Level; that is why
	 * stopServer checks it.
	 */
	private LevelRun levelRun;

	@Before
	public void startServer() throws Exception {
		// The app's fixed ports: wait while another test JVM on this machine holds them.
		for (int i = 0; server == null; i++) {
			// Retries every 500 ms and rethrows at i == 120, so it gives up after 121 attempts and
			// about 60 s of sleeping.
			try {
				server = GameWebServer.start();
			} catch (java.net.BindException e) {
				if (i == 120) {
					throw e;
				}
				Thread.sleep(500);
			}
		}
	}

	@After
	public void stopServer() {
		if (levelRun != null) {
			levelRun.close();
		}
		server.stop();
	}

	@Test
	public void newPlayerAgreesAndLevelStartsTheLeague() throws Exception {
		// Without enableCapsLeagueAcess the cup opens the agreement dialog rather than the league.
		// After the box is ticked and yes is tapped, Level must both start the league for 20000
		// and count as a league player.
		Level level = startLevel();
		tapCup();
		CapsRacingLeagueAgreementDialogFragment dlg = (CapsRacingLeagueAgreementDialogFragment) level
				.getSupportFragmentManager().findFragmentByTag("caps_racing_league_agreement_dialog");
		// The check box is clicked directly, but yes goes through tap, which also idles the looper
		// for the press animation and the start it triggers.
		dlg.getView().findViewById(R.id.agreeCheckBox).performClick();
		levelRun.tap(dlg.getView().findViewById(R.id.imgBtnYes));

		assertEquals(20000, shadowOf(level).getNextStartedActivityForResult().requestCode);
		assertTrue(level.isCapsLeaguePlayer());
	}

	@Test
	public void signsInAndShowsTheUsersAccess() throws Exception {
		CapsRacingLeagueFragmentActivity act = openLeague(startLeague(startLevel()));

		// A user who has just signed in has no races yet, so the count reads 0; the name is
		// checked only for its "Player " prefix.
		assertTrue(text(act, R.id.userName).startsWith("Player "));
		assertEquals("0", text(act, R.id.textRaceNum));
		assertEquals(View.VISIBLE, act.findViewById(R.id.playerResults).getVisibility());
	}

	@Test
	public void overviewShowsTheTopThreeOfEachRankingWithPictures() throws Exception {
		// ann has three wins, bob one win and a second place, and cid only a third place. The wins
		// ranking's first three places therefore read 3, 1 and 0.
		seedPlayer("ann", 1, 1, 1);
		seedPlayer("bob", 1, 2);
		seedPlayer("cid", 3);
		CapsRacingLeagueFragmentActivity act = openLeague(startLeague(startLevel()));

		assertEquals("3", text(act, R.id.textWinsNumFirst1));
		assertEquals("1", text(act, R.id.textWinsNumSecond1));
		assertEquals("0", text(act, R.id.textWinsNumThird1));
		ImageView third = (ImageView) act.findViewById(R.id.imageThirdPlace3);
		// The place pictures arrive after the numbers, so the test waits for the drawable before
		// checking that the view is visible.
		waitFor("the third place's picture", () -> third.getDrawable() != null);
		assertEquals(View.VISIBLE, third.getVisibility());
	}

	@Test
	public void rankingListPagesDownAndBack() throws Exception {
		// 25 players with one win each give 25 ranking rows, and the list opens on its first page
		// of 10.
		for (int i = 0; i < 25; i++) {
			seedPlayer("p" + (100 + i), 1);
		}
		CapsRacingLeagueFragmentActivity act = openLeague(startLeague(startLevel()));
		act.findViewById(R.id.overallRankingPanel).performClick();
		ListView list = waitForList(act, 10);
		assertEquals(List.of(1, 10), ranks(list));

		// A "more" page starts on the row already at the edge, and that repeated row is dropped.
		// So pressing below adds rows 11 to 19, and the list shows 1 to 19 rather than 1 to 20.
		clickMore(list, false);
		waitFor("more rows below", () -> ranks(list).equals(List.of(1, 19)));
		listDialog(act).getLastPageBtn().performClick();
		// The last page is the final 10 rows, 16 to 25.
		waitFor("the last page", () -> ranks(list).equals(List.of(16, 25)));
		clickMore(list, true);
		// The same overlap rule upward: the fetched page ends on row 16, which is already shown,
		// so rows 7 to 15 are added above.
		waitFor("more rows above", () -> ranks(list).equals(List.of(7, 25)));
		listDialog(act).getFirstPageBtn().performClick();
		waitFor("the first page", () -> ranks(list).equals(List.of(1, 10)));
		// Back on the list dialog removes it and must bring the overview panel back.
		listDialog(act).getDialog().onBackPressed();
		waitFor("the overview again", () -> listDialog(act) == null
				&& act.findViewById(R.id.mainMenuPanel).getVisibility() == View.VISIBLE);
	}

	@Test
	public void sendsTwoResultsAndSeesThemCounted() throws Exception {
		Level level = startLevel();
		// Two pending results for the same circuit, one of them a first place, are sent by the
		// league when it opens. The overview is then recounted to two races and one win.
		level.getApp().getLevel().setRaceMultiplayerResult("circuit_1", result("race-1", 1));
		level.getApp().getLevel().setRaceMultiplayerResult("circuit_1", result("race-2", 3));
		ShadowActivity.IntentForResult started = startLeague(level);
		CapsRacingLeagueFragmentActivity act = openLeague(started);

		waitFor("the recounted overview", () -> "2".equals(text(act, R.id.textRaceNum)));
		assertEquals("1", text(act, R.id.textWinNum));
		// Back: FragmentActivity hands it to Activity.onBackPressed, which ends in finish() on a device;
		// Robolectric's shadow of it finishes without the activity's finish(), so that is called here.
		act.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		// receiveResult hands the league's answer to Level's onActivityResult as a device would;
		// afterwards Level must hold no pending results.
		shadowOf(level).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		assertTrue(level.getApp().getLevel().getAllRaceMultiplayerResults().isEmpty());
	}

	@Test
	public void yearChangedWhileResultsAreSentSendsEachOnce() throws Exception {
		Level level = startLevel();
		for (int i = 1; i <= 3; i++) {
			// Three pending results, then a year change while they are still being sent.
			level.getApp().getLevel().setRaceMultiplayerResult("circuit_1", result("race-" + i, i));
		}
		ShadowActivity.IntentForResult started = startLeague(level);
		CapsRacingLeagueFragmentActivity act = openLeague(started);
		Spinner years = (Spinner) act.findViewById(R.id.configYear);

		// The test waits until the spinner is enabled again and neither the submit row nor the
		// loading panel shows; after that Level must have no results left to send.
		years.setSelection(1);
		waitFor("the results sent", () -> years.isEnabled()
				&& act.findViewById(R.id.resultsSubmit).getVisibility() != View.VISIBLE
				&& act.findViewById(R.id.loadingPanel).getVisibility() != View.VISIBLE);
		act.finish();
		shadowOf(level).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(act).getResultIntent());
		assertTrue(level.getApp().getLevel().getAllRaceMultiplayerResults().isEmpty());
	}

	@Test
	public void leavingTheLeagueClearsLevelsLeagueFlag() throws Exception {
		Level level = startLevel();
		ShadowActivity.IntentForResult started = startLeague(level);
		CapsRacingLeagueFragmentActivity act = openLeague(started);

		// The register button opens the leave dialog. The dialog is added asynchronously, so the
		// test waits for both the fragment and its view before tapping.
		levelRun.tap(act.findViewById(R.id.imgBtnRegister));
		waitFor("the leave dialog", () -> act.getSupportFragmentManager()
				.findFragmentByTag("caps_racing_league_unregister_dialog") != null);
		CapsRacingLeagueUnregisterDialogFragment dlg = (CapsRacingLeagueUnregisterDialogFragment) act
				.getSupportFragmentManager().findFragmentByTag("caps_racing_league_unregister_dialog");
		waitFor("the leave dialog's view", () -> dlg.getView() != null);
		levelRun.tap(dlg.getView().findViewById(R.id.imgBtnUnregister));
		waitFor("the league to close", act::isFinishing);
		// Leaving ends the league with result code 30003. Once Level receives that code, it must
		// no longer count as a league player.
		assertEquals(30003, shadowOf(act).getResultCode());
		shadowOf(level).receiveResult(started.intent, 30003, shadowOf(act).getResultIntent());
		assertFalse(level.isCapsLeaguePlayer());
	}

	// ---- the rules the tests above rest on

	@Test
	public void serverCodesMapToTheResultsLevelHandles() {
		// null and both INFO codes translate to 30000. The loop checks that the lower-case codes
		// info0000002 to info0000009 each translate to 30001.
		assertEquals(30000, CapsRacingLeagueFragmentActivity.codeErrorTranslator(null));
		assertEquals(30000, CapsRacingLeagueFragmentActivity.codeErrorTranslator("INFO0000010"));
		assertEquals("a code the client does not know is an error", 30000,
				CapsRacingLeagueFragmentActivity.codeErrorTranslator("INFO0000011"));
		for (int i = 2; i <= 9; i++) {
			assertEquals(30001, CapsRacingLeagueFragmentActivity.codeErrorTranslator("info000000" + i));
		}
	}

	@Test
	public void leagueClosesWith30000WhenTheServerDoesNotAnswer() throws Exception {
		// The server is stopped before Level starts the league, so the league's first request
		// fails. The league must close with 30000, and Level must toast msg_0000034 while keeping
		// the player in the league.
		server.stop();
		Level level = startLevel();
		ShadowActivity.IntentForResult started = startLeague(level);
		ActivityController<CapsRacingLeagueFragmentActivity> ctl = signIn(started);
		waitFor("the league to close", ctl.get()::isFinishing);
		assertEquals(30000, shadowOf(ctl.get()).getResultCode());
		shadowOf(level).receiveResult(started.intent, 30000, shadowOf(ctl.get()).getResultIntent());
		assertEquals(level.getString(R.string.msg_0000034), lastToast());
		assertTrue(level.isCapsLeaguePlayer());
	}

	@Test
	public void rankingThatFailsToLoadGoesBackToTheOverviewWithAToast() throws Exception {
		CapsRacingLeagueFragmentActivity act = openLeague(startLeague(startLevel()));
		// This time the server stops after the overview has loaded, so only the ranking request
		// fails. The list dialog must go away again and the main menu fragment stay added.
		server.stop();
		act.findViewById(R.id.overallBestTimePanel).performClick();
		waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals(act.getString(R.string.msg_0000034), lastToast());
		waitFor("the overview back", () -> listDialog(act) == null
				&& act.getSupportFragmentManager().findFragmentByTag("caps_racing_league_main_menu").isAdded());
	}

	@Test
	public void rankingWindowKeepsThreePagesAndDropsTheOverlapRow() {
		// Only the adapter's list arithmetic is used, so the nulls are never touched. With pages
		// of 10, the window holds three pages, 30 rows.
		OverallRatingListAdapter a = new OverallRatingListAdapter(null, R.layout.caps_racing_league_rating_list_item, 10, null);
		a.setModelList(rows(1, 30));
		// 1..30 plus 30..39 without the repeated 30 gives 39 rows; the first 9 are dropped to keep
		// 30, leaving 10..39.
		a.showMoreItensDown(rows(30, 39));
		assertEquals(30, a.getCount());
		assertEquals(10, (int) a.getItem(0).getClassification());
		assertEquals(39, (int) a.getItem(29).getClassification());
		assertTrue(a.hasMoreItensUp());

		// 1..10 without the repeated 10 goes on top, 1..39; the bottom 9 are dropped, leaving
		// 1..30 with more below.
		a.showMoreItensUp(rows(1, 10));
		assertEquals(30, a.getCount());
		assertEquals(1, (int) a.getItem(0).getClassification());
		assertEquals(30, (int) a.getItem(29).getClassification());
		assertTrue(a.hasMoreItensDown());
	}

	// ---- helpers

	private static List<OverallRating> rows(int from, int to) {
		// Each row carries only a classification and an equal id, which is enough for the adapter
		// and ranks() to tell rows apart.
		List<OverallRating> rows = new ArrayList<OverallRating>();
		for (int i = from; i <= to; i++) {
			OverallRating r = new OverallRating();
			r.setClassification(i);
			r.setIdUser((long) i);
			rows.add(r);
		}
		return rows;
	}

	/** Level as GetRuntimeInfo starts it, with its main menu up (LevelRun). */
	private Level startLevel() throws InterruptedException {
		// Kept in the field so stopServer can close it.
		levelRun = new LevelRun();
		levelRun.showMainMenu();
		return levelRun.level;
	}

	/** The cup button, shown once the player has signed in (the multiplayer button). */
	private void tapCup() {
		levelRun.tap(levelRun.menuView(R.id.btnPlayMultiPlayer));
		// Gives what the multiplayer button opens a second to show before the cup is tapped.
		levelRun.idle(1000);
		levelRun.tap(levelRun.menuView(R.id.imgBtnCup));
	}

	/** The cup button of Level's main menu, for a player who has agreed to the league: Level starts it for 20000. */
	private ShadowActivity.IntentForResult startLeague(Level level) {
		// Marks the player as having agreed, so the cup starts the league at once instead of
		// showing the agreement dialog.
		level.enableCapsLeagueAcess();
		tapCup();
		ShadowActivity.IntentForResult started = shadowOf(level).getNextStartedActivityForResult();
		assertEquals(20000, started.requestCode);
		return started;
	}

	/** Starts the league activity, answers its sign-in through the sign-in screen and waits for the overview. */
	private static CapsRacingLeagueFragmentActivity openLeague(ShadowActivity.IntentForResult started) {
		CapsRacingLeagueFragmentActivity act = signIn(started).get();
		// The league may finish instead of reaching the overview, so the wait also requires that
		// it is not finishing.
		waitFor("the overview", () -> !act.isFinishing() && act.findViewById(R.id.mainMenuPanel) != null
				&& act.findViewById(R.id.mainMenuPanel).getVisibility() == View.VISIBLE);
		return act;
	}

	private static ActivityController<CapsRacingLeagueFragmentActivity> signIn(ShadowActivity.IntentForResult started) {
		// setup runs create, start and resume, during which the league starts LocalSignInActivity
		// for a result. The pause, stop, restart and resume around receiveResult follow the order
		// in which a device covers the league and delivers the answer before onResume.
		ActivityController<CapsRacingLeagueFragmentActivity> ctl = Robolectric
				.buildActivity(CapsRacingLeagueFragmentActivity.class, started.intent).setup();
		CapsRacingLeagueFragmentActivity act = ctl.get();
		ShadowActivity.IntentForResult signIn = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(LocalSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
		LocalSignInActivity signInAct = Robolectric.buildActivity(LocalSignInActivity.class, signIn.intent).setup().get();
		ctl.pause().stop().restart();
		shadowOf(act).receiveResult(signIn.intent, shadowOf(signInAct).getResultCode(), shadowOf(signInAct).getResultIntent());
		ctl.resume();
		return ctl;
	}

	private static CapsRacingLeagueListDialogFragment listDialog(CapsRacingLeagueFragmentActivity act) {
		return (CapsRacingLeagueListDialogFragment) act.getSupportFragmentManager()
				.findFragmentByTag("caps_racing_league_list_main_screen");
	}

	private static ListView waitForList(CapsRacingLeagueFragmentActivity act, int rows) {
		waitFor("the ranking list", () -> listDialog(act) != null && listDialog(act).getView() != null
				&& listDialog(act).getView().findViewById(R.id.listPanel).getVisibility() == View.VISIBLE);
		// The list fragment lives in the dialog's child fragment manager, not the activity's.
		CapsRacingLeagueListFragment frg = (CapsRacingLeagueListFragment) listDialog(act).getChildFragmentManager()
				.findFragmentByTag("caps_racing_league_list_view");
		assertEquals(rows, frg.getListAdapter().getCount());
		return frg.getListView();
	}

	/** The first and last place the list shows. */
	private static List<Integer> ranks(ListView list) {
		// The header and footer "more" rows make ListView wrap the adapter, so it is unwrapped to
		// reach the ranking rows.
		GenericListAdapter<?, ?> a = (GenericListAdapter<?, ?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return List.of(((OverallRating) a.getItem(0)).getClassification(),
				((OverallRating) a.getItem(a.getCount() - 1)).getClassification());
	}

	/** Presses the "more" row above (header) or below (footer) the list. */
	private static void clickMore(ListView list, boolean up) {
		HeaderViewListAdapter h = (HeaderViewListAdapter) list.getAdapter();
		// The header is position 0 and the footer the last position of the wrapped adapter.
		View more = h.getView(up ? 0 : h.getCount() - 1, null, list);
		assertEquals(View.VISIBLE, more.findViewById(R.id.btnMore).getVisibility());
		more.findViewById(R.id.btnMore).performClick();
	}

	private static String lastToast() {
		// Reads the text of the toast view's R.id.text child.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	/** Runs the main looper (its clock included) until the condition holds; the server answers on other threads. */
	private static void waitFor(String what, BooleanSupplier done) {
		// Up to 400 rounds, each advancing the looper clock by 100 ms and sleeping 25 ms of real
		// time, so the server threads get about 10 s to answer.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	private static RaceMultiplayerResultVO result(String raceId, int classification) {
		RaceMultiplayerResultVO r = new RaceMultiplayerResultVO();
		r.setRaceId(raceId);
		r.setCircuitName("circuit_1");
		r.setClassification(classification);
		r.setStartPosition(2);
		r.setGameInitTime(System.currentTimeMillis() - 60000);
		r.setGameEndTime(System.currentTimeMillis());
		r.setPlayerRaceTime(50000L + classification);
		r.setBestLaunchDist(10f + classification);
		r.setNumberOfFlicks(12);
		return r;
	}

	/** Another player of the league: signs in and sends one race per classification given, as the app does. */
	private static void seedPlayer(String token, int... classifications) throws Exception {
		// These are the same calls the app makes. useracess returns the user with a passport, and
		// each playerraceresult must carry the latest passport and answers with the next one.
		Map<String, Object> user = call("POST", "useracess", Map.of("idTokenParam", token));
		String passport = (String) user.get("passportId");
		int n = 0;
		for (int c : classifications) {
			// raceId is the token plus a counter, so every seeded race has its own id.
			Map<String, Object> race = Map.of("idUser", user.get("idUser"), "raceId", token + "-" + n++,
					"classification", c, "gameInitTime", System.currentTimeMillis(), "playerRaceTime", 60000 + c,
					"bestLaunchDist", 5f + c, "numberOfFlicks", 10);
			passport = (String) call("POST", "playerraceresult", Map.of(
					"userPassport", Map.of("idTokenParam", token, "passportId", passport), "data", race)).get("passportId");
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> call(String method, String path, Object body) throws Exception {
		// The app's own REST address, so seeded data reaches the same server the league activity
		// uses.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL_HTTPS_REST + "/" + path).openConnection();
		c.setRequestMethod(method);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = c.getOutputStream()) {
			out.write(JSON.std.asString(body).getBytes(StandardCharsets.UTF_8));
		}
		Map<String, Object> reply = JSON.std.mapFrom(c.getInputStream());
		// Any reply other than INFO0000001 fails the test at once, before its data is read.
		assertEquals("INFO0000001", reply.get("msgCode"));
		return (Map<String, Object>) reply.get("data");
	}
}

package com.garbenia.capsracing;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garbenia.games.core.level.LoadingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Starts Level in Robolectric as GetRuntimeInfo would, and plays the user's part: taps, and the
 * engine frames once the engine has stopped at the first missing scene (scenes are not written).
 */
class LevelRun {
	final ActivityController<Level> controller;
	final Level level;

	LevelRun() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Level.class);
		Bundle extras = new Bundle();
		extras.putString("7937", "Robolectric");
		extras.putString("7939", "");
		extras.putString("play_file", "");
		extras.putString("origem", "none");
		intent.putExtras(extras);
		controller = Robolectric.buildActivity(Level.class, intent).setup();
		level = controller.get();
	}

	void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits (at most 30 s) for the engine to report its error: loading stopped at a missing scene. */
	AlertDialog awaitEngineError() throws InterruptedException {
		for (int i = 0; i < 600 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(50);
			idle(50);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** One engine frame's hook, on a thread of its own as the engine runs it (the engine has stopped). */
	void frame() throws InterruptedException {
		final Throwable[] failure = new Throwable[1];
		Thread engine = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					level.preUpdate();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		engine.start();
		engine.join();
		if (failure[0] != null)
			throw new AssertionError("engine frame", failure[0]);
		idle(50);
	}

	/**
	 * The engine has stopped at a missing scene, so the rest of its loading is run here, each task
	 * that needs a missing scene skipped; the frames then bring up the main menu (states 0, 1, 2).
	 */
	void showMainMenu() throws InterruptedException {
		awaitEngineError();
		LoadingManager lm = level.getApp().getLoadingManager();
		while (!lm.isLoadingComplete()) {
			try {
				lm.loadNextTask();
			} catch (RuntimeException missingScene) {
				// the next task follows
			}
		}
		for (int i = 0; i < 3; i++)
			frame();
		idle(3000);
	}

	/** A finger on the view and off again, then the 250 ms press animation and what it opens. */
	void tap(View v) {
		down(v);
		idle(50);
		up(v);
		idle(300);
		idle(1000);
	}

	void down(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
	}

	void up(View v) {
		touch(v, MotionEvent.ACTION_UP);
	}

	/** As a finger does: through the view's window at the centre of the view on screen, so the view there gets it. */
	private void touch(View v, int action) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
	}

	View menuView(int id) {
		return level.getMainMenu().getView().findViewById(id);
	}

	void close() {
		controller.pause().stop().destroy();
	}
}

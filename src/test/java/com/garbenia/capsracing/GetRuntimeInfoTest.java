/*
 * Checks that GetRuntimeInfo, started by a VIEW intent for an http link to a .capsracingz file,
 * downloads it off the main thread. A local HttpServer holds its answer on a latch until onCreate
 * has returned, then the test polls the app's "uploaded" folder for exactly one file with the
 * served bytes.
 */
package com.garbenia.capsracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The launcher opening a replay from a web link.
 */
@RunWith(RobolectricTestRunner.class)
public class GetRuntimeInfoTest {

	/** The activity is up before the server answers, and the replay arrives in "uploaded" after. */
	@Test
	public void replayLinkDownloadsWhileTheLauncherIsUp() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		AtomicBoolean answered = new AtomicBoolean();
		// Port 0 lets the system choose a free port, which getAddress reads back to build the
		// link.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/replay_1.capsracingz", exchange -> {
			try {
				// If onCreate downloaded on its own thread, it would block here until the 5 s
				// timeout and answered would already be true.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			byte[] body = "replay bytes".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			answered.set(true);
		});
		server.start();
		Intent view = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/replay_1.capsracingz"));

		ActivityController<GetRuntimeInfo> controller = Robolectric.buildActivity(GetRuntimeInfo.class, view).create();
		assertFalse("onCreate waited for the download", answered.get());
		release.countDown();

		File[] files = null;
		String content = null;
		// Polls up to 200 times 50 ms, about 10 s, idling the main looper each round so posted
		// work that writes the file can run. It stops once the single file holds the served text.
		for (int i = 0; i < 200 && !"replay bytes".equals(content); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			files = new File(controller.get().getFilesDir(), "uploaded").listFiles();
			content = files != null && files.length == 1 ? new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8) : null;
		}
		assertEquals("replay bytes", content);
		server.stop(0);
	}
}

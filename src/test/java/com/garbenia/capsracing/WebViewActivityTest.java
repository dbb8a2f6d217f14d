/*
 * Builds WebViewActivity from an intent whose bundle carries a page address under "load_url", then
 * checks that the activity's web view was asked to load exactly that address.
 */
package com.garbenia.capsracing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The terms page: the league agreement dialog starts WebViewActivity with the page in "load_url".
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void opensThePageGivenInLoadUrl() {
		String page = "http://www.gamestudio.example/capsracing/tos_and_pp.html";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("load_url", page);
		intent.putExtras(bundle);

		// setup() drives the activity through create, start and resume, so the load must already
		// have been requested by the time the view is read; the controller is torn down afterwards
		// so the activity does not outlive the test.
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebView webView = (WebView) controller.get().findViewById(R.id.webview);

		assertEquals(page, shadowOf(webView).getLastLoadedUrl());
		controller.pause().stop().destroy();
	}
}

/*
 * Screen control is paired across the lifecycle: keepScreenOn in onStart is undone in onStop, and
 * the wake lock taken in onResume is released in onPause. The WebViewClient sends every link back
 * into the same WebView and uses loadingFinished and redirect so the loading panel is hidden only
 * when a page finishes without a newer navigation having started. hide and show share one Handler
 * and each cancels the other's pending runnable before posting its own.
 */
package com.garbenia.capsracing;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.helper.AndroidHelper;

/**
 * Full-screen activity that loads the URL given in the "load_url" extra in a
 * WebView, hiding the action bar shortly after creation.
 */
public class WebViewActivity extends Activity {
	private static final boolean AUTO_HIDE = true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 3000;

	/**
	 * Delay in milliseconds before showing or hiding UI elements.
	 */
	private static final int UI_ANIMATION_DELAY = 300;
	/**
	 * Created on the thread that constructs the activity, so posted runnables run there.
	 */
	private final Handler mHideHandler = new Handler();
	private final Runnable mHidePart2Runnable = new Runnable() {
		@SuppressLint("InlinedApi")
		@Override
		public void run() {
		}
	};
	private final Runnable mShowPart2Runnable = new Runnable() {
		@Override
		public void run() {
			// Delayed display of UI elements
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.show();
			}
		}
	};
	/**
	 * Whether the action bar counts as shown; hide sets it to false and show to true.
	 */
	private boolean mVisible;
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/**
	 * Starts true so the first link load is not counted as a redirect.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;

	private AndroidHelper.ScreenControl screenControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Initialize
		screenControl = AndroidHelper.initScreenControl(this);
		Intent it = getIntent();
		String url = null;
		if (it != null) {
			url = it.getExtras().getString("load_url");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mVisible = true;
		if (url == null) {
			finish();
		}
		// Loading message font
		TextView msg = (TextView) findViewById(R.id.loadingMsg);
		Typeface tf = TypeFaceCached.getTypeFace(this, "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		msg.setTypeface(tf);
		final WebView myWebView = (WebView) findViewById(R.id.webview);
		WebSettings ws = myWebView.getSettings();
		// Enable Javascript
		ws.setJavaScriptEnabled(true);
		// Every navigation is loaded by this client into the same WebView instead of leaving the
		// app.
		myWebView.setWebViewClient(new WebViewClient() {

			// Newer versions
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Each override acts only in its own API range, so one of the two variants acts on
				// any device; returning true tells the WebView the app handles the URL itself.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					overrideUrlLoading(request);
				}
				return true;
			}

			// Older versions
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					overrideUrlLoading(url);
				}
				return true;
			}

			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public void overrideUrlLoading(WebResourceRequest request) {
				overrideUrlLoading(request.getUrl().toString());
			}

			public void overrideUrlLoading(String url) {
				// A new load that starts before the previous page finished is marked as a
				// redirect.
				if (!loadingFinished) {
					redirect = true;
				}
				loadingFinished = false;
				myWebView.loadUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingFinished = false;
				// SHOW LOADING IF IT ISNT ALREADY VISIBLE
				View lp = findViewById(R.id.loadingPanel);
				if (lp.getVisibility() != View.VISIBLE) {
					lp.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (!redirect) {
					loadingFinished = true;
				}
				if (loadingFinished && !redirect) {
					findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				} else {
					redirect = false;
				}
			}
		});
		myWebView.loadUrl(url);
	}

	@Override
    public void onStart() {
		screenControl.keepScreenOn();
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Acquired on each resume and released in onPause, keeping the wake lock count balanced.
		screenControl.wl.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		screenControl.wl.release();
	}

	@Override
	public void onStop() {
		screenControl.stopKeepingScreenOn();
		super.onStop();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Hides the action bar 100 ms after creation instead of waiting for UI_ANIMATION_DELAY.
		delayedHide(100);
	}

	private void toggle() {
		if (mVisible) {
			hide();
		} else {
			show();
		}
	}

	private void hide() {
		// Hide UI first
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.hide();
		}
		mVisible = false;
		// Cancelling a pending show stops a quick hide after show from bringing the bar back.
		mHideHandler.removeCallbacks(mShowPart2Runnable);
		mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
	}

	@SuppressLint("InlinedApi")
	private void show() {
		mVisible = true;
		// Schedule a runnable to display UI elements after a delay
		mHideHandler.removeCallbacks(mHidePart2Runnable);
		mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
	}

	/**
	 * Schedules a call to hide() in [delay] milliseconds, canceling any previously scheduled calls.
	 */
	private void delayedHide(int delayMillis) {
		// Only one hide stays pending, since each call replaces the earlier one.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

}

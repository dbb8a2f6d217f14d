/*
 * Shows one page in a dialog. setURL must be called before the view is created, since onCreateView
 * reads url once and loads it; setting it later loads nothing.
 */
package com.garbenia.capsracing;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Full-screen dialog that shows the page at the URL it was given; links open inside it.
 */
public class WebPageViewerDialogFragment extends DialogFragment {

	private String url;

	public static WebPageViewerDialogFragment newInstance(int style, int theme) {
		WebPageViewerDialogFragment f = new WebPageViewerDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	public void setURL(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_webpage_viewer, container, false);
		WebView webView = (WebView) v.findViewById(R.id.webPageViewer);
		webView.setWebViewClient(new WebViewClient());
		// With no URL set, the WebView stays empty.
		if (url != null)
			webView.loadUrl(url);
		return v;
	}
}

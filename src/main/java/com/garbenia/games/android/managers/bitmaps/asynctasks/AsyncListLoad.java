/*
 * Background task over String arguments whose background step returns null and does no work.
 */
package com.garbenia.games.android.managers.bitmaps.asynctasks;

import android.os.AsyncTask;

public class AsyncListLoad extends AsyncTask<String, Void, Object> {

	@Override
	protected Object doInBackground(String... params) {
		return null;
	}
}

/*
 * Interface giving access to the game DAO, Android resources and an integer screen density.
 */
package com.garbenia.games.capsracing.android;

import android.content.res.Resources;

import com.garbenia.games.capsracing.android.dao.GameDAOAndroid;

public interface ActInfo {
	public GameDAOAndroid getDao();
	public Resources getResources();
	public int getDensity();
}

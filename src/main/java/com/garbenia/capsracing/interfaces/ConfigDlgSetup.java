/*
 * Interface for a config setup dialog: it builds its views from a Level, an inflater and a
 * container into a RelativeLayout, wires listeners, toggles whether the view is enabled, loads
 * config, holds a ConfigFilesLists, and reports a repository string.
 */
package com.garbenia.capsracing.interfaces;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.vo.ConfigFilesLists;

public interface ConfigDlgSetup {
	public void createView(Level actLevel,LayoutInflater inflater, ViewGroup container, RelativeLayout configUpdaterLayout);
	public void createListeners();
	public void pressButton();
	public void dispose();
	public ImageView getIcon();
	public void setConfigFilesLists(ConfigFilesLists configFilesLists);
	public ConfigFilesLists getConfigFilesLists();
	public boolean loadConfig();
	public void enableView();
	public void disableView();

	public String getRepository();
	
}

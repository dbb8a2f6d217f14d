/*
 * Interface for a config item dialog that receives a ConfigFilesLists and can enable or disable
 * its config dialog.
 */
package com.garbenia.capsracing.interfaces;

import com.garbenia.games.capsracing.vo.ConfigFilesLists;

public interface ConfigItemDlg {
	public void setConfigFilesLists(ConfigFilesLists configFilesLists);
	public void enableConfigDlg();
	public void disableConfigDlg();		
}

/*
 * Interface for a config dialog with an interstitial-ad flag getter and setter, and one icon view.
 */
package com.garbenia.capsracing.interfaces;

import android.widget.ImageView;

public interface ConfigDlg {
	public boolean isIntersticialAdShow();
	public boolean setIntersticialAdShow(boolean show);
	public ImageView getIcon1();
}

package com.garbenia.games.capsracing.vo;

/**
 * A collection of a configuration list: the indexes of its first and last file.
 */
public class FilesCollectionInfo {

	private int initIDX;

	private int endIDX;

	public int getInitIDX() {
		return initIDX;
	}

	public void setInitIDX(int initIDX) {
		this.initIDX = initIDX;
	}

	public int getEndIDX() {
		return endIDX;
	}

	public void setEndIDX(int endIDX) {
		this.endIDX = endIDX;
	}
}

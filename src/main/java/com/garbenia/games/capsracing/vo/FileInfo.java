package com.garbenia.games.capsracing.vo;

/**
 * A file of a configuration list: name prefix, size and extension.
 */
public class FileInfo {

	private String filePrefix;

	private String size;

	private String ext;

	public String getFilePrefix() {
		return filePrefix;
	}

	public void setFilePrefix(String filePrefix) {
		this.filePrefix = filePrefix;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
}

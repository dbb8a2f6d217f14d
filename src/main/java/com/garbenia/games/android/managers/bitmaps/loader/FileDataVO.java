/*
 * Holds a file prefix and a size string, both set at construction; HttpContent builds one for each
 * file element of its XML.
 */
package com.garbenia.games.android.managers.bitmaps.loader;

public class FileDataVO {
	private String filePrefix;
	private String size;

	public FileDataVO(String filePrefix, String size) {
		this.filePrefix = filePrefix;
		this.size = size;
	}

	public String getFilePrefix() {
		return filePrefix;
	}

	public String getSize() {
		return size;
	}
}

/*
 * Holds four texture path strings, the body and print paths each with a grid counterpart. Each
 * starts null until set, and the setters store values as given.
 */
package com.garbenia.games.core.level;

public class TexturePathVO {

	/**
	 * Null means no path was assigned, so callers reading any of these fields must allow for null.
	 */
	private String capTextBodyPath = null;
	private String capTextBodyGridPath = null;
	private String capTextPrintPath = null;
	private String capTextPrintGridPath = null;
	
	
	public String getCapTextBodyPath() {
		return capTextBodyPath;
	}
	
	public void setCapTextBodyPath(String textPath) {
		this.capTextBodyPath = textPath;
	}
	
	public String getCapTextBodyGridPath() {
		return capTextBodyGridPath;
	}

	public void setCapTextBodyGridPath(String capTextBodyGridPath) {
		this.capTextBodyGridPath = capTextBodyGridPath;
	}
		
	public void setCapTextPrintPath(String textPath) {
		this.capTextPrintPath = textPath;
	}
	
	public String getCapTextPrintPath() {
		return capTextPrintPath;
	}

	public String getCapTextPrintGridPath() {
		return capTextPrintGridPath;
	}

	public void setCapTextPrintGridPath(String capTextPrintGridPath) {
		this.capTextPrintGridPath = capTextPrintGridPath;
	}
}

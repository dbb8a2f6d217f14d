package com.garbenia.games.handlers;

/**
 * Interface para implementacao de handlers de jogo.
 */
public interface Handler {
	public void init();
	public void setPause(boolean pause);
	public void dispose();
}

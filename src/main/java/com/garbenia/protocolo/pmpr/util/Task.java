package com.garbenia.protocolo.pmpr.util;

/**
 * Unit of work with a boolean execute result and a dispose step.
 */
public interface Task {

	public boolean execute();

	public void dispose();
}

package com.garbenia.games.core.level;

import com.garbenia.games.core.util.Callback;

/**
 * Tarefa para notificar o ganho de foco deste level
 * 
 */
public class GainFocusTask implements Callback<AbstractLevel> {

	
	@Override
	public void execute(AbstractLevel level) {
		// A null level is skipped silently instead of throwing.
		if (level != null) {
			level.onGainFocus();
		}
	}

}

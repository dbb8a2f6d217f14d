/*
 * Callback that tells a level it has lost focus and ignores a null level.
 */
package com.garbenia.games.core.level;

import com.garbenia.games.core.util.Callback;

public class LoseFocusTask implements Callback<AbstractLevel> {
	@Override
	public void execute(AbstractLevel level) {
		if (level != null) {
			level.onLoseFocus();
		}
	}
}

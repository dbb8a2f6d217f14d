/*
 * Waits for the next flick: getInstance unblocks cap selection, and the empty processEvent keeps
 * the player here until other code changes the logic.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

public class WaitPlayLaunch extends GameLogicChain {
	private static WaitPlayLaunch		logic;

	private WaitPlayLaunch(LogicVO cfg) {
		super(cfg);
	}

	@Override
	public void processEvent(float tpf) {
	}

	@Override
	public void dispose() {
		synchronized (WaitPlayLaunch.class) {
			super.dispose();
			if(logic != null) {
				logic				= null;
			}
		}
	}

	public static WaitPlayLaunch getInstance(LogicVO cfg) {
		if(logic == null) {
			synchronized (WaitPlayLaunch.class) {
				if(logic == null) {
					logic = new WaitPlayLaunch(cfg);
				}
			}
		}

		// Runs on every getInstance, so selection is unblocked each time this logic is entered.
		logic.waitPlayLaunch();
		
		return logic;
	}

	private void waitPlayLaunch() {
		((BaseLevel)cfg.level).getVetorDeSelecao().unblockSel();
	}
}

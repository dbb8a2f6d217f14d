/*
 * Waits a given number of milliseconds from getInstance, then switches the player to the logic
 * chained as next; each getInstance call restarts the timer on the shared instance.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

public class WaitLogic extends GameLogicChain {
	private static WaitLogic			logic;
	private long						waitTime, timeInit;
	private BaseLevel					baseLevel;
	
	private WaitLogic(LogicVO cfg) {
		super(cfg);
	}

	public static WaitLogic getInstance(LogicVO cfg, long waitTime) {
		if(logic == null) {
			synchronized (WaitLogic.class) {
				if(logic == null) {
					logic = new WaitLogic(cfg);
				}
			}
		}
		
		logic.baseLevel = (BaseLevel)cfg.level;
		logic.timeInit = System.currentTimeMillis();
		logic.waitTime = waitTime;

		return logic;
	}

	@Override
	public void processEvent(float tpf) {
		// Example: waitTime 1000 fires on the first frame more than 1000 ms after getInstance.
		if(System.currentTimeMillis() - timeInit > waitTime) {
			cfg.getPlayer().changeLogic(getNextLogic());
		}
	}
	
	@Override
	public void dispose() {
		synchronized (WaitLogic.class) {
			super.dispose();
			if(logic != null) {
				logic		= null;
				baseLevel	= null;
			}
		}
	}
}

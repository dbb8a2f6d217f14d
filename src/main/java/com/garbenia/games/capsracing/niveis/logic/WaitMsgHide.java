/*
 * Waits until the HUD message is hidden, then switches the player to the chained next logic.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

public class WaitMsgHide extends GameLogicChain {
	private static WaitMsgHide			logic;
	private BaseLevel					baseLevel;
	
	private WaitMsgHide(LogicVO cfg) {
		super(cfg);
	}

	@Override
	public void processEvent(float tpf) {
		// baseLevel is set by getInstance, so processEvent requires getInstance to run first.
		if(!baseLevel.getHudHandler().msgVisible()) {
			cfg.getPlayer().changeLogic(getNextLogic());
		}
	}
	
	@Override
	public void dispose() {
		synchronized (WaitMsgHide.class) {
			super.dispose();
			if(logic != null) {
				logic		= null;
				baseLevel	= null;
			}
		}
	}

	public static WaitMsgHide getInstance(LogicVO cfg) {
		if(logic == null) {
			synchronized (WaitMsgHide.class) {
				if(logic == null) {
					logic = new WaitMsgHide(cfg);
				}
			}
		}
		
		logic.baseLevel = (BaseLevel)cfg.level;
		
		return logic;
	}
}

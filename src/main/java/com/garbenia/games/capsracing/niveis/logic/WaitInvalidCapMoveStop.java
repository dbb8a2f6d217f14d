/*
 * Transition logic that, on its first frame, hands control to InvalidCapMove;
 * WaitCapStop.handleMove switches to it so the stop check does not treat the move as finished.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

import java.util.List;

public class WaitInvalidCapMoveStop extends GameLogicChain {
	private static WaitInvalidCapMoveStop		logic;
	private BaseLevel				baseLevel;
	private List<CapHandler>		gridList;

	private WaitInvalidCapMoveStop(LogicVO cfg) {
		super(cfg);
		baseLevel = (BaseLevel)cfg.level;
		gridList = cfg.gridList;
	}

	/**
	 * Holds no per-turn state, so getInstance only creates the shared instance.
	 */
	public static WaitInvalidCapMoveStop getInstance(LogicVO cfg) {
		if(logic == null) {
			synchronized (WaitInvalidCapMoveStop.class) {
				if(logic == null) {
					logic = new WaitInvalidCapMoveStop(cfg);
				}
			}
		}
		
		return logic;
	}

	@Override
	public void processEvent(float tpf) {
		handlerInvalidCapMove();
	}
	
	@Override
	public void dispose() {
		synchronized (WaitInvalidCapMoveStop.class) {
			super.dispose();
			if(logic != null) {
				logic		= null;
				baseLevel	= null;
				gridList	= null;
			}
		}
	}
	
	private void handlerInvalidCapMove() {
		cfg.getPlayer().changeLogic(InvalidCapMove.getInstance(cfg));
	}
}

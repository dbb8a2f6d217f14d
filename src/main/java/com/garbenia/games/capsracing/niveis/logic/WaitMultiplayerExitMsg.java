/*
 * Shows a HUD message when a multiplayer player leaves or finishes, keeps it up until a timeout or
 * a screen hit, then moves to the chained next logic. getInstance asks the multiplayer control to
 * wait 5000 before stopping and starts the loading step; processEvent steps R_LOADING,
 * R_SHOWING_MESSAGE and R_FINISH, then idles, and releases that wait on finish.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.fx.PlayerStatusIndicator;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.protocolo.pmpr.common.Node;

public class WaitMultiplayerExitMsg extends GameLogicChain {
	private static WaitMultiplayerExitMsg logic;
	private BaseLevel				baseLevel;
	private HUDHandler				hud;
	private int						msgId, playerGridIdx;
	private long					initTime, msgDelayAux;
	/**
	 * Only getInstance sets R_LOADING, so processEvent does nothing after the finish until it is
	 * called again.
	 */
	private int						nextStep = R_IDLE;
	private static final int		R_IDLE = 0;
	private static final int		R_LOADING = 1;
	private static final int		R_SHOWING_MESSAGE = 2;
	private static final int		R_FINISH = 3;
	private MultiplayerControl		mpc;

	private WaitMultiplayerExitMsg(LogicVO cfg) {
		super(cfg);
	}

	public static WaitMultiplayerExitMsg getInstance(Node node, LogicVO cfg, int msgId, MultiplayerControl mpc) {
		if(logic == null) {
			synchronized (WaitMultiplayerExitMsg.class) {
				if(logic == null) {
					logic = new WaitMultiplayerExitMsg(cfg);
				}
			}
		}
		
		logic.baseLevel = (BaseLevel)cfg.level;
		logic.hud		= logic.baseLevel.getHudHandler();
		logic.msgId 	= msgId;
		logic.mpc 		= mpc;
		logic.mpc.setWaitToStop(5000);
		logic.playerGridIdx = mpc.getPlayerGridId(node);
		logic.initTime = 0;
		// Display time is twice MAX_MSG_DELAY; the message hides after 90% of that.
		logic.msgDelayAux = Constants.MAX_MSG_DELAY * 2;
		logic.nextStep = R_LOADING;

		return logic;
	}
	
	@Override
	public void processEvent(float tpf) {
		switch(nextStep) {
			case R_IDLE:
				break;
			case R_LOADING:
				// mensagem de jogador que terminou a partida
				if(msgId == 51) {
					logic.hud.getReplaceValues().clear();
					
					// Inside the grid the inserted number is the cap ID plus 1; otherwise it is
					// the grid index plus 1.
					if(logic.playerGridIdx > -1 && logic.playerGridIdx < logic.baseLevel.getLogicCfg().gridInitList.size()) {
						CapHandler cap = logic.baseLevel.getLogicCfg().gridInitList.get(logic.playerGridIdx);
						logic.hud.addMsgValue(String.valueOf(cap.getID() + 1));
					} else {
						logic.hud.addMsgValue(String.valueOf(logic.playerGridIdx + 1));
					}
					
					PlayerStatusIndicator	playerStatusHandler = logic.baseLevel.getPlayerStatusIndicator();
					int						size = logic.baseLevel.getCapDummiesNodes().getChildren().size();
					
					// Message 54 is shown over the player's dummy node only when the index is
					// within the dummy node children.
					if(logic.playerGridIdx > -1 && logic.playerGridIdx < size) {
						playerStatusHandler.showPlayerMsg(logic.baseLevel.getCapDummiesNodes().getChild(logic.playerGridIdx), 54);
					}
				}

				hud.showMsgHUD(msgId);
				
				// Called here, with its result discarded, so a hit before the message showed does
				// not end it at once.
				baseLevel.checkScreenHitEvent();
				
				initTime = System.currentTimeMillis();
				
				nextStep = R_SHOWING_MESSAGE;
				break;
			case R_SHOWING_MESSAGE:
				boolean hintScreen = baseLevel.checkScreenHitEvent();
				long	diff = System.currentTimeMillis() - initTime;
				
				// Example: a total of 10000 ms hides the message after 9000 ms, or earlier on a
				// screen hit.
				if(diff > msgDelayAux * .9f || hintScreen) {
					hud.hideMsg();
					nextStep = R_FINISH;
				}
				break;
			case R_FINISH:
				cfg.getPlayer().changeLogic(getNextLogic());
				// Releases the stop delay set in getInstance.
				logic.mpc.stopWaitToStop();
			
				nextStep = R_IDLE;
		}
	}
	
	@Override
	public void dispose() {
		synchronized (WaitMultiplayerExitMsg.class) {
			super.dispose();
			if(logic != null) {
				baseLevel = null;
				hud = null;
				mpc = null;
				
				logic		= null;
				baseLevel	= null;
				hud			= null;
				mpc 		= null;
			}
		}
	}
}

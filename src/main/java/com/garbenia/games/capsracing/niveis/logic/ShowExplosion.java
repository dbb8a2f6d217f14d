/*
 * Plays a single explosion effect within a logic chain. getInstance reuses the shared instance,
 * binds the level and resets the HUD multi-explosion index. The first processEvent then shows an
 * explosion, plays the new-record sound at full volume and immediately switches the player to the
 * next logic.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.jme3.audio.AudioNode;

public class ShowExplosion extends GameLogicChain {
	private static ShowExplosion logic;
	private BaseLevel baseLevel;

	private ShowExplosion(LogicVO cfg) {
		super(cfg);
	}
	
	public static ShowExplosion getInstance(LogicVO cfg) {
	    if (logic == null) {
	    	synchronized (ShowExplosion.class) {
	    		if (logic == null) {
	    			logic = new ShowExplosion(cfg);
				}
			}
	    }
	    
		logic.baseLevel = (BaseLevel)cfg.level;
		logic.baseLevel.getHudHandler().resetCurrMuiltExplosionIdx();
		return logic;
	}

	@Override
	public void processEvent(float tpf) {
			baseLevel.getHudHandler().showExplosion();
			AudioNode sound = baseLevel.getNewRecordSound();
			sound.setVolume(1.0f);
			sound.playInstance();
			
		cfg.getPlayer().changeLogic(getNextLogic());
	}

	@Override
	public void dispose() {
		// Clearing the static instance under the class lock makes the next getInstance build a new
		// one.
		synchronized (ShowExplosion.class) {
			super.dispose();
			if(logic != null){
				baseLevel = null;
				logic = null;
			}
		}
	}
}

/*
 * Plays three timed explosion bursts before passing control on. getInstance reuses the shared
 * instance, resets its counter, its timer and the HUD multi-explosion index. processEvent then
 * fires a random HUD explosion every 500 ms and switches to the next logic after the third.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.jme3.audio.AudioNode;
import com.jme3.math.Vector3f;

public class ShowMultExplosion extends GameLogicChain {
	private static ShowMultExplosion logic;
	private BaseLevel baseLevel;
	private int idx;
	private long initTime;

	private ShowMultExplosion(LogicVO cfg) {
		super(cfg);
	}
	
	public static ShowMultExplosion getInstance(LogicVO cfg) {
	    if (logic == null) {
	    	synchronized (ShowMultExplosion.class) {
	    		if (logic == null) {
	    			logic = new ShowMultExplosion(cfg);
				}
			}
	    }
	    
		logic.baseLevel = (BaseLevel)cfg.level;
		logic.idx = 0;
		// An initTime of 0 makes the first burst fire on the first frame.
		logic.initTime = 0;
		logic.baseLevel.getHudHandler().resetCurrMuiltExplosionIdx();
		return logic;
	}

	@Override
	public void processEvent(float tpf) {
		if(System.currentTimeMillis() - initTime > 500){
			initTime = System.currentTimeMillis();
			Vector3f pos = baseLevel.getHudHandler().showRandomExplosion();
			// Sound plays only when the HUD returns a position, but idx counts every attempt, so
			// the step still ends after three tries.
			if(pos != null){
				AudioNode sound = baseLevel.getNewRecordSound();
				sound.setVolume(1.0f);
				sound.playInstance();
			}
			
			idx++;
		}
		
		if(idx == 3){
			cfg.getPlayer().changeLogic(getNextLogic());
		}
	}

	@Override
	public void dispose() {
		synchronized (ShowMultExplosion.class) {
			super.dispose();
			if(logic != null){
				baseLevel = null;
				logic = null;
			}
		}
	}
}

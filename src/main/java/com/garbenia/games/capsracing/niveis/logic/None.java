/*
 * Idle logic state. processEvent does nothing, so a player switched here stays put until other
 * code changes its logic, as GetNextCap does when no cap is left or another node has the turn. One
 * shared instance is created lazily and cleared by dispose.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

public class None extends GameLogicChain {

    private None(LogicVO cfg) {
        super(cfg);
    }

    private static None logic;

    public static None getInstance(LogicVO cfg) {
        if(logic == null) {
            synchronized(None.class) {
                if(logic == null) {
                    logic = new None(cfg);
                }  
            }
        }
        return logic;
    }

    @Override
    public void processEvent(float tpf) {        
    }

    @Override
    public void dispose() {
        synchronized(None.class) {
            super.dispose();
            if(logic != null) {
                logic = null;
            }
        }
    }
}

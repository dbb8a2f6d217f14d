/*
 * A logic-chain step that samples the frame time on each update until TpfHelper's count reaches
 * maxTestCount, then switches the player to the next logic. There is one shared instance, created
 * lazily under a class lock. Each getInstance call rebinds the level and resets TpfHelper's count,
 * so every fetch starts a fresh calibration, and dispose clears the instance so the next fetch
 * builds a new one.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.TpfHelper;

public class CalibrateTpf extends GameLogicChain {

    private static CalibrateTpf logic;
    private BaseLevel baseLevel;
    private int maxTestCount = 100;

    private CalibrateTpf(LogicVO cfg) {
        super(cfg);
    }

    static public CalibrateTpf getInstance(LogicVO cfg) {
        // The cfg reaches the constructor only when the instance is created; later calls only
        // update baseLevel from it.
        if (logic == null) {
            synchronized (CalibrateTpf.class) {//Thread safe and garantes class unique
                if (logic == null) {
                    logic = new CalibrateTpf(cfg);
                }
            }
        }
        logic.baseLevel = (BaseLevel) cfg.level;
        TpfHelper.reset();//sempre deve resetar a contagem
        return logic;
    }

    @Override
    public void processEvent(float tpf) {
        // Samples while the count is below maxTestCount (100). From then on, a frame switches the
        // player to the next logic instead of sampling.
        if (TpfHelper.getCount() < maxTestCount) {
            TpfHelper.testeTpf(tpf);
        } else {
            cfg.getPlayer().changeLogic(getNextLogic());
        }
    }

    @Override
    public void dispose() {
        synchronized (CalibrateTpf.class) {//Thread safe and garantes class unique
            super.dispose();
            if (logic != null) {
                logic = null;
                baseLevel = null;
            }
        }
    }
}

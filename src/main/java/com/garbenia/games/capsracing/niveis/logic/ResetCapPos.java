/*
 * One-step logic: on its event it calls GetNextCap.initReposCameraToPlay and then switches the
 * player to the ReposCameraToPlay logic.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

public class ResetCapPos extends GameLogicChain {
    
    /**
     * Shared instance; dispose nulls it, so a later getInstance is built from a fresh cfg.
     */
    private static ResetCapPos logic;

    private ResetCapPos(LogicVO cfg) {
        super(cfg);
    }

    /**
     * cfg is used only on the first call; later calls return the existing instance.
     */
    public static ResetCapPos getInstance(LogicVO cfg) {

        if (logic == null) {
            synchronized (ResetCapPos.class) {
                if (logic == null) {
                    logic = new ResetCapPos(cfg);
                }
            }
        }

        return logic;
    }

    @Override
    public void processEvent(float tpf) {

        GetNextCap.initReposCameraToPlay();
        
        cfg.getPlayer().changeLogic(ReposCameraToPlay.getInstance(this.cfg));
        
    }
    
    @Override
    public void dispose(){
        
        synchronized (ResetCapPos.class) {
            super.dispose();
            if(logic != null){
                logic = null;
            }
        }
        
    }

}

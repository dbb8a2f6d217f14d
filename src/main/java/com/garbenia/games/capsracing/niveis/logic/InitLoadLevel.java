/*
 * First step of loading a level. getInstance binds the level from cfg, enables it, blocks user
 * input and calls blockAds1 and blockAds2. processEvent then waits, frame by frame, until the
 * multiplayer level pack is ready. It then calls initLevel with cfg.nextLevelID and hands control
 * to LoadLevel, which runs the loading tasks begun here.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

public class InitLoadLevel extends GameLogicChain {
  
    private InitLoadLevel(LogicVO cfg) {
        super(cfg);
    }

    private static InitLoadLevel logic;

    private BaseLevel baseLevel;
    
    public static InitLoadLevel getInstance(LogicVO cfg) {
        if(logic == null) {
            synchronized(InitLoadLevel.class) {
                if(logic == null) {
                    logic = new InitLoadLevel(cfg);
                }
            }
        }        
        // Runs on every getInstance call, not only on first creation, so a reused singleton still
        // refreshes the level and reapplies the blocks.
        logic.baseLevel = (BaseLevel) cfg.level;               
        logic.baseLevel.setEnabled(true);
        logic.baseLevel.blockUserInput();
        logic.baseLevel.blockAds1();
        logic.baseLevel.blockAds2();
        return logic;
    }

    @Override
    public void processEvent(float tpf) {        
        // Single player, or a null multiplayer control, proceeds at once; in multiplayer this
        // state is retried each frame until isLevelPackOk returns true.
        if(multiplayerCheck()) {            
            initLevel(cfg.nextLevelID);
            cfg.getPlayer().changeLogic(LoadLevel.getInstance(cfg));
        }
    }

    public synchronized void initLevel(int id) {        
        // A negative id or a load already in progress skips all of this, yet processEvent still
        // moves on to LoadLevel.
        if(id >= 0 && !baseLevel.getLoadingManager().isLoadInProgress()) {                                             
            baseLevel.getLoadingManager().beginLoad();                                                                        
            BaseLevel level = (BaseLevel) cfg.level;            
            // The level is paused only while the version check and level setup run, and user input
            // is blocked again after it resumes.
            level.setPause(true);                                    
            level.checkVersionChanged(id);           
            level.initNextLevel(id);            
            level.setPause(false);            
            level.blockUserInput();            
        }         
    }

    @Override
    public void dispose() {
        synchronized(InitLoadLevel.class) {
            super.dispose();
            if(logic != null) {
                logic = null;
                baseLevel = null;
            }
        }
    }
    
    private boolean multiplayerCheck() {
        boolean ret = true;
        MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
        if(mpc != null && !mpc.isSinglePlayer()) {
            ret = mpc.isLevelPackOk();
        }
        return ret;
    }      
}

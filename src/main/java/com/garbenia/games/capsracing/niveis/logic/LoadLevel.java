/*
 * Second step of loading a level, after InitLoadLevel. Each frame, processEvent runs one pending
 * task of the level's LoadingManager. Once loading is complete, it sets rival counts and lists for
 * single player or multiplayer, refreshes the cap textures for that mode, starts the level and
 * closes the load. startLevel records the level id, clears cfg.nextLevelID and chains CalibrateTpf
 * into StartGameLogic.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.LoadingManager;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoadLevel extends GameLogicChain {

    private LoadLevel(LogicVO cfg) {
        super(cfg);
    }

    private static LoadLevel logic;

    private LoadingManager loadManager;
    
    private BaseLevel baseLevel;

    public static LoadLevel getInstance(LogicVO cfg) {
        if (logic == null) {
            synchronized (LoadLevel.class) {
                if (logic == null) {
                    logic = new LoadLevel(cfg);
                }
            }
        }
        // Rebinds the loading manager and the level on every call, so the singleton follows the
        // current cfg.level.
        logic.loadManager = ((BaseLevel) cfg.level).getLoadingManager();
        logic.baseLevel = (BaseLevel) cfg.level;
        return logic;
    }

    @Override
    public void processEvent(float tpf) {
        // Two separate checks rather than if/else, so the frame that finishes the last task also
        // starts the level.
        if (!loadManager.isLoadingComplete()) {
            loadManager.loadNextTask();
        }
        if (loadManager.isLoadingComplete()) {
            if (checkMultiplayer()) {
                checkCapTextureMultiplayer();
            } else {
                checkCapTextureChange();
            }            
            // startLevel reads cfg.nextLevelID before clearing it; endLoad still runs when the id
            // is negative and nothing is started.
            startLevel(cfg.nextLevelID);
            baseLevel.getLoadingManager().endLoad();
        }
    }

    public void startLevel(int id) {
        if (id >= 0) {                        
            BaseLevel level = (BaseLevel) cfg.level;            
            MultiplayerControl mpc = level.getApp().getMultiplayerControl();
            if(!mpc.isSinglePlayer()) {
                // The circuit name is the id after a fixed prefix, so id 3 gives terreno_3.
                mpc.getRaceResult().setCircuitName("terreno_" + id);
            }
            level.setLevelID(id);                        
            // -1 marks that no level is pending; InitLoadLevel.initLevel ignores negative ids.
            cfg.nextLevelID = -1;
            CalibrateTpf aux = CalibrateTpf.getInstance(cfg);
            aux.setNextLogic(StartGameLogic.getInstance(cfg));                               
            cfg.getPlayer().changeLogic(aux);
        }
    }

    @Override
    public void dispose() {
        synchronized (LoadLevel.class) {
            super.dispose();
            if (logic != null) {
                logic = null;
                loadManager = null;
                baseLevel = null;
            }
        }
    }
    
    /**
     * @return true se é multiplayer
     */
    private boolean checkMultiplayer() {
        // Besides reporting the mode, this resets state. In multiplayer, the race result is reset,
        // the old rival count is saved, and the rival count becomes one less than the size of the
        // scheduler's ordered node list, so 4 nodes give 3 rivals. In single player,
        // resetToSinglePlayer runs instead. Both paths reset the logic cfg lists.
        MultiplayerControl mpc;
        mpc = baseLevel.getApp().getMultiplayerControl();
        if (!mpc.isSinglePlayer()) {
            mpc.getRaceResult().reset();
            BaseLevel level = baseLevel.getApp().getLevel();
            mpc.setPrevRivalCount(level.getRivalCount());
            LogicVO cfg = level.getLogicCfg();
            cfg.resetLists();
            level.setRivalCount(mpc.getNodeLocal().getControlManager().getScheduler().getNodeOrderedList().size() - 1);
        } else {
            resetToSinglePlayer();
        }
        return !mpc.isSinglePlayer();
    }
    
    /**
     * Reset config to single player values, if in single player mode
     */
    private void resetToSinglePlayer() {
        MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
        if(mpc.isSinglePlayer()) {
            BaseLevel level = baseLevel.getApp().getLevel();            
            // The OPPONENTS_NUM user data is cast to Integer and unboxed, so it must hold an
            // Integer.
            level.setRivalCount((Integer) level.getCfg().getUserData("OPPONENTS_NUM"));
            LogicVO cfg = level.getLogicCfg();
            cfg.resetLists();
        }
    }
    
    /**
     * Reloads each cap texture grid only when no timestamp is stored under its key or its file is
     * newer than that timestamp. File.lastModified returns 0 for a missing file, so a missing file
     * causes a load only when no timestamp is stored.
     */
    private void checkCapTextureChange() {
        String fileName;
        File file;
        long lastModified;
        Long lastModifiedCfg;
        BaseLevel level = baseLevel.getApp().getLevel();
        TexturePathVO textPaths = level.getLogicCfg().textPaths;
        if(textPaths != null) {            
            if(textPaths.getCapTextBodyGridPath() != null) {
                fileName = level.getLogicCfg().textPaths.getCapTextBodyGridPath();
                file = new File(fileName);                
                lastModified = file.lastModified();                
                lastModifiedCfg = (Long) level.getCfg().getUserData("CAP_BODY_TEXT_SP_LAST_MODIFIED");

                if(lastModifiedCfg == null || lastModified > lastModifiedCfg) {
                    level.loadCapBodyGrid(level.getLogicCfg().textPaths, "CAP_BODY_TEXT_SP_LAST_MODIFIED");
                }                                
            }
            if(textPaths.getCapTextPrintGridPath() != null) {
                fileName = level.getLogicCfg().textPaths.getCapTextPrintGridPath();
                file = new File(fileName);                
                lastModified = file.lastModified();
                lastModifiedCfg = (Long) level.getCfg().getUserData("CAP_PRINT_TEXT_SP_LAST_MODIFIED");

                if(lastModifiedCfg == null || lastModified > lastModifiedCfg) {
                   level.loadCapPrintGrid(textPaths, "CAP_PRINT_TEXT_SP_LAST_MODIFIED");
                }                
            }            
        }
        
    }
    
    /**
     * Unlike single player, no timestamp is checked: each grid that has a path is rebuilt by the
     * DAO from the nodes' textures and then reloaded. An IOException is logged and skips loading
     * that grid only; the other grid is still handled.
     */
    private void checkCapTextureMultiplayer() {        
        MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
        TexturePathVO textPaths = mpc.getTextPaths();
        if(textPaths != null) {            
            if(textPaths.getCapTextBodyGridPath() != null) {            
                try {                                   
                    baseLevel.getDao().changeGridTexture(mpc, mpc.getNodeBodyTextures(), textPaths.getCapTextBodyGridPath());
                    baseLevel.loadCapBodyGrid(textPaths, "CAP_BODY_TEXT_MP_LAST_MODIFIED");
                } catch (IOException ex) {
                    Logger.getLogger(LoadLevel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            if(textPaths.getCapTextPrintGridPath() != null) {
                try {
                    baseLevel.getDao().changeGridTexture(mpc, mpc.getNodePrintTextures(), textPaths.getCapTextPrintGridPath());
                    baseLevel.loadCapPrintGrid(textPaths, "CAP_PRINT_TEXT_MP_LAST_MODIFIED");
                } catch (IOException ex) {
                    Logger.getLogger(LoadLevel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }       
    }            
}

/*
 * Mutable state shared by game logic objects: the level, app, player, several CapHandler
 * orderings, scores keyed by number, and panel controls. resetClassificationsLists copies a
 * finished classification order into the grid, grid-init and racing-position lists. In multiplayer
 * with no classification it reseeds them from the initial grid. dispose clears and nulls most
 * fields, so the object cannot be used afterwards.
 */
package com.garbenia.games.core.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.logic.MovePanelsControlVO;
import com.garbenia.games.capsracing.niveis.logic.ReposCameraToPlayVO;
import com.garbenia.games.capsracing.niveis.logic.players.CamDataVO;
import com.garbenia.games.core.level.AbstractLevel;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.PlayerType;
import com.garbenia.games.core.level.TexturePathVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LogicVO {

    public AbstractLevel level;
    public ReposCameraToPlayVO cfgToRepos;
    public List<CapHandler> gridInitList = new ArrayList<CapHandler>();
    public List<CapHandler> gridList = new ArrayList<CapHandler>();
    /**
     * ListTeste stores elements exactly as ArrayList does, because its add override changes no
     * state.
     */
    public List<CapHandler> classificationList = new ListTeste<CapHandler>();
    public List<CapHandler> racingPositionList = new ArrayList<CapHandler>();
    public List<CapHandler> betterLaunchDistanceList = new ArrayList<CapHandler>();
    public List<CapHandler> auxList = new ArrayList<CapHandler>();
    public GameApp app;
    public CamDataVO lastCamDataVO;
    public int activeCap = -1;
    public GameLogic changeToLogic = null;
    public int nextLevelID;
    public TexturePathVO textPaths;
    /**
     * TreeMap keeps score lists iterated in ascending key order.
     */
    public Map<Integer, List<PlayerScore>> mapScoreList = new TreeMap<Integer, List<PlayerScore>>();
    public List<MovePanelsControlVO> panelsControlList = new ArrayList<MovePanelsControlVO>();
    private PlayerType player;
    private boolean soundEnable = true;
    /**
     * Scratch copy used only by resetClassificationsLists.
     */
    private List<CapHandler> newListAux = new ArrayList<CapHandler>();

    public LogicVO() {
        cfgToRepos = new ReposCameraToPlayVO();
    }

    /**
     * auxList, panelsControlList, activeCap, nextLevelID and soundEnable are left as they are.
     */
    public void dispose() {
        level = null;
        gridInitList.clear();
        gridInitList = null;
        gridList.clear();
        gridList = null;
        classificationList.clear();
        classificationList = null;
        cfgToRepos = null;
        changeToLogic = null;
        mapScoreList.clear();
        mapScoreList = null;
        racingPositionList.clear();
        racingPositionList = null;
        betterLaunchDistanceList.clear();
        betterLaunchDistanceList = null;
        app = null;
        player = null;
        lastCamDataVO = null;
        textPaths = null;
        newListAux.clear();
        newListAux = null;
    }

    public void resetClassificationsLists() {
    	activeCap = -1;
    	if (classificationList.size() > 0) {
    		resetClassificationsLists(classificationList);
    	} else {
            // Reached only when there is no classification, and it needs a non-null level; in
            // single player nothing is reseeded, so the grid lists keep their contents.
            MultiplayerControl mpc = level.getApp().getMultiplayerControl();
            if (!mpc.isSinglePlayer() && gridInitList.size() > 0) {
            	resetClassificationsLists(gridInitList);
            }
    	}
        // Cleared after copying, so the finishing order lives on only as the new grid order.
        classificationList.clear();
        betterLaunchDistanceList.clear();
    }

    public boolean isSoundEnable() {
        return soundEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    public void resetLists() {
    	gridInitList.clear();
    	gridList.clear();
    	racingPositionList.clear();
    	classificationList.clear();
        betterLaunchDistanceList.clear();
    }
    
    
    /**
     * Copies into newListAux first because newList can be gridInitList itself, and clearing it
     * before copying would empty the source. Each following list is then filled from the previous
     * one, e.g. classification [C,A,B] leaves grid-init, grid and racing-position all as [C,A,B].
     */
    private void resetClassificationsLists(List<CapHandler> newList) {
        newListAux.clear();
    	newListAux.addAll(newList);
    	gridInitList.clear();
    	gridInitList.addAll(newListAux);
    	gridList.clear();
    	gridList.addAll(gridInitList);
    	racingPositionList.clear();
    	racingPositionList.addAll(gridList);
    }
    
    public PlayerType getPlayer() {
        return player;
    }

    public void setPlayer(PlayerType player) {
        this.player = player;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing LogicVO.
     */
    public class ListTeste<T> extends ArrayList<T> {
        @Override
        public boolean add(T obj) {
            boolean result = super.add(obj);
            if (this.size() == 3) {
                // teste debug
                int xpt = 0;
                xpt++;
            }

            return result;
        }
    }
}

/*
 * Base for logic objects that run against a level taken from the LogicVO at construction. Each
 * instance adds itself to a static list, and dispose removes it. update simply forwards the frame
 * time to the subclass's processEvent.
 */
package com.garbenia.games.core.logic;

import com.garbenia.games.core.level.AbstractLevel;

import java.util.ArrayList;
import java.util.List;

public abstract class GameLogic {

    /**
     * Shared by every instance; an instance that is never disposed stays in this list.
     */
    private static List<GameLogic> logicList = new ArrayList<GameLogic>();

    protected LogicVO cfg;
    private AbstractLevel level;
    protected int nextStep;
    private float t;

    protected GameLogic(LogicVO cfg) {
        this.cfg = cfg;
        level = this.cfg.level;
        GameLogic.logicList.add(this);
    }

    public void update(float tpf) {
        this.processEvent(tpf);
    }

    public AbstractLevel getLevel() {
        return level;
    }

	public static List<GameLogic>getLogicList() {
    	return logicList;
    }
    
    public void dispose() {
        cfg = null;
        level = null;
        logicList.remove(this);
    }

    abstract public void processEvent(float tpf);
}

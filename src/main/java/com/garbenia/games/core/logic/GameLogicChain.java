/*
 * GameLogic that stores a reference to a following GameLogicChain. This class only sets and
 * returns the link, and walking the chain is left to callers.
 */
package com.garbenia.games.core.logic;

public abstract class GameLogicChain extends GameLogic {

    private GameLogicChain nextLogic;

    protected GameLogicChain(LogicVO cfg) {
       super(cfg);
    }

    public void setNextLogic(GameLogicChain nextLogic) {
        this.nextLogic = nextLogic;
    }

    public GameLogicChain getNextLogic() {
        return nextLogic;
    }

    abstract public void processEvent(float tpf);
}

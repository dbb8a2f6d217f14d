/*
 * Contract for a player that is updated each frame, disposed, and driven by a GameLogic that can
 * be swapped.
 */
package com.garbenia.games.core.level;

import com.garbenia.games.core.logic.GameLogic;

public interface PlayerType {

    public void update(float tpf);
    public void dispose();
    public GameLogic getLogic();
    public void changeLogic(GameLogic logic);
}

/*
 * Finish callback registered on MultiplayerControl that stops the whole application when the
 * multiplayer run finishes, ignoring the control it receives.
 */
package com.garbenia.games.capsracing.testes.multiplayer;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.core.util.Callback;
import com.jme3.app.SimpleApplication;

public class OnFinishExecutionCallback implements Callback<MultiplayerControl> {

    private final SimpleApplication game;

    public OnFinishExecutionCallback(SimpleApplication game) {
        this.game = game;
    }
    
    @Override
    public void execute(MultiplayerControl ref) {
        game.stop(false);
    }
    
}

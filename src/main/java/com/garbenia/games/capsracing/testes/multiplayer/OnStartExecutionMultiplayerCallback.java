/*
 * Start callback for MultiplayerControl. When the match starts, it prepares the game, unpauses the
 * level that setup paused, and starts the level the control names next, using the config's sound
 * flag and the control's texture paths.
 */
package com.garbenia.games.capsracing.testes.multiplayer;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Callback;

public class OnStartExecutionMultiplayerCallback implements Callback<MultiplayerControl> {
    private GameApp game;
    private final ConfigMultiPlayerVO config;

    public OnStartExecutionMultiplayerCallback(GameApp game, ConfigMultiPlayerVO config) {
        this.game = game;
        this.config = config;
    }

    @Override
    public void execute(MultiplayerControl mpc) {
        game.prepareToStartGame();
        game.unPauseLevel();
        game.startLevel(mpc.getNextLevelID(),
                0,
                config.isSoundEnabled(), mpc.getTextPaths());
    }
    
}

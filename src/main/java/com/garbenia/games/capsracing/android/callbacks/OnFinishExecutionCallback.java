/*
 * Callback that, when run with a MultiplayerControl, ignores that argument and asks the held
 * Level's screen transition control to exit the game. execute must not run after dispose, because
 * dispose clears the Level it dereferences.
 */
package com.garbenia.games.capsracing.android.callbacks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.core.util.Callback;

public class OnFinishExecutionCallback implements Callback<MultiplayerControl>
{
   private Level level = null;

   public OnFinishExecutionCallback(Level level)
   {
      this.level = level;
   }

   @Override
   public void execute(MultiplayerControl mc)
   {
      ScreenTransitionControl stc = level.getScreenTransitionControl();
      stc.exitGame();
   }

   public void dispose()
   {
      level = null;
   }
}

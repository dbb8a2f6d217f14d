/*
 * Callback that, when multiplayer execution starts, moves the held Level to the level id the
 * MultiplayerControl names next. It passes the main menu fragment name along with that id. dispose
 * clears the Level, so execute must not follow it.
 */
package com.garbenia.games.capsracing.android.callbacks;

import com.garbenia.capsracing.Constants;
import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.core.util.Callback;

public class OnStartExecutionMultiplayerCallback implements Callback<MultiplayerControl>
{
   private Level level;

   public OnStartExecutionMultiplayerCallback(Level level)
   {
      this.level = level;
   }

   @Override
   public void execute(MultiplayerControl mc)
   {
      level.getScreenTransitionControl().goToLevel(mc.getNextLevelID(), Constants.FRAGMENT_NAME_MAIN_MENU);
   }

   public void dispose()
   {
      level = null;
   }
}

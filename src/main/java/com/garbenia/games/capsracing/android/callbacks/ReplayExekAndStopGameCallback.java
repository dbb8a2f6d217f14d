/*
 * Replay callback that runs the base replay handling, then pauses the level and hands work to the
 * Android side. That work is a file read status check and a pause task posted to the UI thread.
 */
package com.garbenia.games.capsracing.android.callbacks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.android.tasks.TaskPauseGameAfterReplay;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.niveis.ReplayExeCallback;

public class ReplayExekAndStopGameCallback extends ReplayExeCallback
{
   private Level level;
   private TaskPauseGameAfterReplay taskPauseGameAfterReplay;

   public ReplayExekAndStopGameCallback(Level level)
   {
      this.level = level;
      // One task instance is built here and reused by every execute call.
      this.taskPauseGameAfterReplay = new TaskPauseGameAfterReplay(level);
   }

   @Override
   public void execute(BaseLevel ref)
   {
      // The base handling runs first, and the pause flag and UI work follow it.
      super.execute(ref);
      ref.setPause(true);
      ScreenFactory.checkFileReadStatus(level);
      // runOnUiThread runs the task at once if already on the UI thread, otherwise queues it
      // there.
      level.runOnUiThread(taskPauseGameAfterReplay);
   }
}

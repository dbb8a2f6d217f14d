/*
 * Callback run with a remote Node whose version was found invalid, which builds and shows a toast
 * naming that player, the app and the local version. Nothing is shown when the Level has no
 * session manager or the node's id matches no participant.
 */
package com.garbenia.games.capsracing.android.callbacks;

import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.R;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.network.MultiplayerSessionManager;
import com.garbenia.games.core.util.Callback;
import com.garbenia.protocolo.pmpr.common.Node;
import com.google.android.gms.games.multiplayer.Participant;
import java.util.regex.Matcher;

public class OnInvalidVersionDetectedCallback implements Callback<Node>
{
   private Level level = null;

   public OnInvalidVersionDetectedCallback(Level level)
   {
      this.level = level;
   }

   @Override
   public void execute(Node remoteNode)
   {
      MultiplayerSessionManager msm = level.getMsm();
      if (msm != null)
      {
         // The participant lookup uses the remote node's id, so only players known to this session
         // produce a message.
         Participant participant = msm.getParticipant(remoteNode.getId());
         if (participant != null)
         {
            String msg = level.getResources().getString(R.string.msg_0000063);
            String appName = level.getResources().getString(com.garbenia.games.capsracing.android.R.string.app_name);
            // replaceFirst treats the replacement as a pattern, so quoteReplacement makes any '$'
            // or '\' in the display name come out literally.
            msg = msg.replaceFirst("key1", Matcher.quoteReplacement(participant.getDisplayName())).replaceFirst("key2", appName);
            // replace takes literal text and swaps every "key3", not only the first.
            msg = msg.replace("key3", msm.getNodeLocal().getVersionControl());
            ScreenFactory.showToast(msg, level);
         }
      }
   }

   public void dispose()
   {
      level = null;
   }
}

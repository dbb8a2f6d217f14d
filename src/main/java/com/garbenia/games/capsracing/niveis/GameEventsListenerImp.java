/*
 * Reacts to race events mostly by driving the level's HUD, where each event shows a numbered
 * message either steadily or blinking. launchDir ignores AI caps and repeated directions. It
 * checks each new direction against the cap's correct launch direction and records whether it was
 * valid, and stopChangeLaunchDir ends any blink still running. When a cap finishes, first place
 * replaces the player's logic with an explosion, wait-for-message, path-distance and next-cap
 * sequence, while every other place plays the level's record sound. The returned flag tells the
 * caller whether the logic was replaced.
 */
package com.garbenia.games.capsracing.niveis;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.niveis.logic.GetCapPathDistance;
import com.garbenia.games.capsracing.niveis.logic.GetNextCap;
import com.garbenia.games.capsracing.niveis.logic.ShowExplosion;
import com.garbenia.games.capsracing.niveis.logic.StartGameLogic;
import com.garbenia.games.capsracing.niveis.logic.WaitMsgHide;
import com.garbenia.games.core.level.GameEventsListener;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.audio.AudioNode;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;

public class GameEventsListenerImp implements GameEventsListener<BaseLevel> {
    
    /**
     * Holds the last direction that was checked, so repeated calls with an unchanged vector do
     * nothing; it starts as the zero vector, so a zero direction is skipped until another
     * direction has been seen.
     */
    private Vector3f launchDirDirAux = new Vector3f();

    @Override
    public void wrongDirection(BaseLevel level) {
        level.getHudHandler().showBlinkMsg(1, ColorRGBA.White, ColorRGBA.Black);
    }

    @Override
    public void invalidMove(BaseLevel level) {
        level.getHudHandler().showMsgHUD(0);
    }

    @Override
    public void penalty(BaseLevel level) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void repositioning(BaseLevel level) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void endGameForPlayer(BaseLevel level) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void winner(BaseLevel level) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    @Override
    public void launchDir(BaseLevel level, Vector3f dir) {
        if (!level.getActiveCap().isAI() && !dir.equals(launchDirDirAux)) {//Skip AI caps and directions that were already tested
            // Copies the values instead of keeping the reference, so the next comparison uses
            // these numbers even if the caller later changes its own vector.
            VectorHelper.copy(dir, launchDirDirAux);
            if (!StartGameLogic.isCorrectDirLaunch(dir, level.getActiveCap().getCapMoveStateVO().getCorretDirLaunch())) {
                // Raises the wrong-direction event only when no blink message is already on
                // screen, so turning the aim through several wrong directions does not restart it
                // each time.
                if (!level.getHudHandler().isBlinkMsg()) {
                    level.notifyWrongDirectionEvent();
                }
                // The invalid use is recorded even when the notification was suppressed above.
                level.getActiveCap().getCapMoveStateVO().invalidDirUsed();
            } else {
                level.getActiveCap().getCapMoveStateVO().validDirUsed();
                // A correct direction clears whatever message is showing, including a
                // wrong-direction warning.
                level.getHudHandler().hideMsg();
            }
        }
    }

    @Override
    public void stopChangeLaunchDir(BaseLevel level, Vector3f dir) {
        // Only blinking is stopped here; a steady message stays on the HUD.
        if (level.getHudHandler().isBlinkMsg()) {
            level.getHudHandler().stopBlink();
        }
    }

    @Override
    public void lastLap(BaseLevel level) {
        level.getHudHandler().showMsgHUD(8);
    }

    @Override
    public void nextLap(BaseLevel level, CapHandler cap, int lap) {
        // Laps 1 to 5 show messages 3 to 7 (lap plus 2, so lap 2 shows message 4); any other lap
        // number shows nothing, and the final lap's message 8 comes from lastLap instead.
        switch (lap) {
            case 1:
                level.getHudHandler().showMsgHUD(3);
                break;
            case 2:
                level.getHudHandler().showMsgHUD(4);
                break;
            case 3:
                level.getHudHandler().showMsgHUD(5);
                break;
            case 4:
                level.getHudHandler().showMsgHUD(6);
                break;
            case 5:
                level.getHudHandler().showMsgHUD(7);
                break;
        }
    }

    @Override
    public boolean notifyCapEndOfRace(BaseLevel level, CapHandler cap) {
        // Stays false for every place except first, telling the caller to keep its own logic
        // chain.
        boolean alternateLogic = false;//true when the logic chain is replaced here
        
        // Places 1 to 12 blink message place plus 8, for example third place blinks message 11;
        // any other classification shows no message.
        switch (cap.getClassification()) {
            case 1:
                level.getHudHandler().showBlinkMsg(9, ColorRGBA.White, ColorRGBA.Black);

                // The links are wired before changeLogic, so the player starts at the explosion
                // with the whole sequence already chained: explosion, wait for the message to
                // hide, path distance of this cap, next cap.
                GetCapPathDistance checkDistLogic = GetCapPathDistance.getInstance(level.getLogicCfg(), cap);
                WaitMsgHide waitLogic = WaitMsgHide.getInstance(level.getLogicCfg());
                waitLogic.setNextLogic(checkDistLogic);
                checkDistLogic.setNextLogic(GetNextCap.getInstance(level.getLogicCfg()));

                ShowExplosion multExp = ShowExplosion.getInstance(level.getLogicCfg());
                multExp.setNextLogic(waitLogic);

                level.getLogicCfg().getPlayer().changeLogic(multExp);
                
                alternateLogic = true;
                break;
            case 2:
                level.getHudHandler().showBlinkMsg(10, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 3:
                level.getHudHandler().showBlinkMsg(11, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 4:
                level.getHudHandler().showBlinkMsg(12, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 5:
                level.getHudHandler().showBlinkMsg(13, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 6:
                level.getHudHandler().showBlinkMsg(14, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 7:
                level.getHudHandler().showBlinkMsg(15, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 8:
                level.getHudHandler().showBlinkMsg(16, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 9:
                level.getHudHandler().showBlinkMsg(17, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 10:
                level.getHudHandler().showBlinkMsg(18, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 11:
                level.getHudHandler().showBlinkMsg(19, ColorRGBA.White, ColorRGBA.Black);
                break;
            case 12:
                level.getHudHandler().showBlinkMsg(20, ColorRGBA.White, ColorRGBA.Black);
                break;
        }

        // Every place other than first, including classifications outside 1 to 12, plays the
        // record sound; the volume is set to full before each play.
        if (cap.getClassification() != 1) {
            AudioNode sound = level.getNewRecordSound();
            sound.setVolume(1.0f);
            sound.playInstance();
        }
        
        return alternateLogic;
    }

}

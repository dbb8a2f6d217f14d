/*
 * Moves the camera's navigation guide from where the previous play ended to the active cap's
 * launch point, turns the camera toward the launch direction, and then hands control to the play
 * logic. A single static instance holds the shared state, and every static method reads it, so
 * getInstance must run first. When there is an active cap, getInstance calls computeMoveParameters
 * to fix the starting distance, the speed-curve coefficients and the starting angle. Each event,
 * processEvent calls reposCameraToPlay, which steps the guide along a distance-based speed curve
 * and then calls getRotCam. Once the camera is aligned, play enables the caps' physics, switches
 * the player to AI or human-launch logic and starts the HUD timer.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.fx.PosIndicator;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.GameTimer;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.Iterator;
import java.util.List;

public class ReposCameraToPlay extends GameLogicChain {

    /**
     * Single shared instance whose fields every static method reads and writes; dispose sets it
     * back to null, so the next getInstance builds a new one from its cfg.
     */
    private static ReposCameraToPlay logic;

    private BaseLevel baseLevel;
    private ReposCameraToPlayVO cfgToRepos;

    private List<CapHandler> gridList;

    /**
     * When nonzero, replaces the default rotation divisor of 30 in getRotCam; a larger divisor
     * turns the camera more slowly.
     */
    private float startSpeedFactorAng = 0f;
    /**
     * Length of posEnd minus the guide position when computeMoveParameters ran; it scales the
     * speed curve, the 10% capTarget switch-over and the multiplayer halfway message.
     */
    private float initDiffPos;
    /**
     * Signed remaining yaw, in radians, between camera and target at the start of the turn;
     * getRotCam divides by it to scale the extra angular divisor.
     */
    private float initRotAng;
    /**
     * speedFactor shrinks the effective distance in proportion to the fraction of the way still
     * left, which moves the guide to a different point on the speed curve; speedFactorAng adds to
     * the rotation divisor.
     */
    private float speedFactor, speedFactorAng;
    /**
     * Coefficients of speed = curveA*d^2 + curveB*d, where d is the guide's distance to posEnd.
     */
    private float curveA, curveB;
    /**
     * While true, the camera aims at the cap's physics location instead of its best launch
     * position.
     */
    private boolean capTarget;
    /**
     * Optional fixed direction to face; null means aim at the launch point or at the cap.
     */
    private Vector3f targetDir;

    /**
     * Scratch vectors and quaternions, grouped by the method that uses them and overwritten on
     * every call, so a returned one is only valid until the next call.
     */
    private Vector3f reposCameraToPlayLaunchCapPosAux = new Vector3f();
    private Vector3f reposCameraToPlayLaunchDirAux = new Vector3f();
    private Vector3f reposCameraToPlayPos3DAux = new Vector3f();
    private Vector3f reposCameraToPlayDir3DAux = new Vector3f();

    private Vector3f getRotCamGuidePosAux = new Vector3f();
    private Vector3f getRotCamTargetDirAux = new Vector3f();
    private Quaternion getRotCamQuaternionAux = new Quaternion();
    private Vector3f getRotCamPosAux = new Vector3f();
    private Vector3f getRotCamCamDirAux = new Vector3f();

    private Vector3f getInitRotCamPosAux = new Vector3f();
    private Vector3f getInitRotCamGuidePosAux = new Vector3f();
    private Vector3f getInitRotCamTargetDirAux = new Vector3f();
    private Vector3f getInitRotCamCamDirAux = new Vector3f();
    private Quaternion getInitRotCamQAux = new Quaternion();
    private Vector3f getDiffPosDiffPosAux = new Vector3f();

    /**
     * cfg.level must be a BaseLevel; the repositioning config and the grid list are kept by
     * reference, not copied.
     */
    private ReposCameraToPlay(LogicVO cfg) {
        super(cfg);
        baseLevel = (BaseLevel)cfg.level;
        cfgToRepos = cfg.cfgToRepos;
        gridList = cfg.gridList;
    }

    /**
     * Applies caller-chosen speeds after the plain getInstance, which zeroes them when there is an
     * active cap; calling the plain version afterwards would reset them again. enableNavGuide is
     * passed straight to the nav guide handler's setPause.
     */
    public static ReposCameraToPlay getInstance(LogicVO cfg, boolean enableNavGuide, float speedFactor, float startSpeedFactorAng, float speedFactorAng, boolean capTarget){
        
        ReposCameraToPlay ret = getInstance(cfg);
        logic.baseLevel.getNavGuideHandler().setPause(enableNavGuide);

        logic.speedFactor = speedFactor;
        logic.startSpeedFactorAng = startSpeedFactorAng;
        logic.speedFactorAng = speedFactorAng;

        logic.capTarget = capTarget;

       
        return ret;
    }
    
    /**
     * Builds the instance on the first call only; later calls ignore cfg and reuse it. With an
     * active cap, it refreshes the position indicator, recomputes the move toward the launch
     * point, pauses the nav guide and zeroes all speed factors.
     */
    public static ReposCameraToPlay getInstance(LogicVO cfg){
        
        if (logic == null) {
            synchronized (ReposCameraToPlay.class) {
                if (logic == null) {
                    logic = new ReposCameraToPlay(cfg);
                }
            }
        }
        
        logic.baseLevel.hidePetelequeiraImmediately();

        PosIndicator ind = logic.baseLevel.getIndicator();
        if (logic.baseLevel.getActiveCap() != null) {
            if (ind != null) {
                if(!logic.baseLevel.getActiveCap().isAI()){
                    ind.setEnabled(true);
                    ind.setTarget(logic.baseLevel.getActiveCap().getCapSpatial());

                    // The indicator's launch direction is the unit vector from the cap's physics
                    // location to its best launch position.
                    logic.reposCameraToPlayLaunchDirAux = VectorHelper.copy(logic.baseLevel.getActiveCap().getCapMoveStateVO().getBestLaunchPos(), logic.reposCameraToPlayLaunchDirAux);
                    ind.setLaunchDir(logic.reposCameraToPlayLaunchDirAux.subtractLocal(logic.baseLevel.getActiveCap().getCapPhysic().getPhysicsLocation(logic.reposCameraToPlayLaunchCapPosAux)).normalizeLocal());
                } else {
                    ind.setEnabled(false);
                }
                
                ind.setEnabled(false);
            }

            computeMoveParameters(false, null);

            logic.baseLevel.getNavGuideHandler().setPause(true);
            logic.speedFactor = 0f;
            logic.startSpeedFactorAng = 0;
            logic.speedFactorAng = 0;
        }
        return logic;
    }

    public static void computeMoveParameters(boolean capTarget, Vector3f targetDir){
        // Every later speed and threshold is measured relative to this starting distance.
        logic.initDiffPos = getDiffPos(logic).length();

        // The curve equals 0.1*d*(1 - d/(1.05*D)), which is zero at d = 0 and d = 1.05*D and peaks
        // at 0.525*D; for D = 100, speed is about 0.48 at the start, 2.62 at d = 50 and 0.90 at d
        // = 10.
        logic.curveA = -1f / (10 * (logic.initDiffPos * 1.05f));
        logic.curveB = 0.1f;

        logic.capTarget = capTarget;
        logic.targetDir = targetDir;

        // When targetDir is given, getInitRotCam flattens and normalizes that same vector in
        // place.
        logic.initRotAng = getInitRotCam(targetDir);

    }

    @Override
    public void processEvent(float tpf) {
        
        if (!gridList.isEmpty()) {

            MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
            if (!mpc.isSinglePlayer()) {
                // In multiplayer, the HUD message is shown on every event once the guide is within
                // half the starting distance, as long as the local node is active and the briefing
                // flag is set.
                float diffPos = getDiffPos(this).length();
                if (diffPos < (initDiffPos / 2f) && mpc.getNodeLocal().isActive()
                        && mpc.isShowBriefing()) {
                    baseLevel.getHudHandler().showMsgHUD(52);
                }
            }

            // play runs only when the guide has stopped and the camera is aligned; until then
            // setPlayerEarsLocation is called on every event.
            if (reposCameraToPlay(tpf, targetDir)) {
                play();
            } else {
                baseLevel.setPlayerEarsLocation();
            }
            
        }
        
    }
    
    public void play(){
        
        CapHandler c;
        
        // Shown caps are made non-kinematic and enabled; hidden caps only have their physics
        // disabled.
        for (Iterator<CapHandler> iterator = cfg.gridInitList.iterator(); iterator.hasNext();) {
            c = iterator.next();
            
            if (c.isShow()) {
                c.getCapPhysic().setKinematic(false);
                c.getCapPhysic().setEnabled(true);
            } else {
                c.getCapPhysic().setEnabled(false);
            }
        }
        
        baseLevel.blockAds1();
        
        // An AI active cap hides the indicator and hands over to PlayAI; a human one gets user
        // input back, has the indicator shown and hands over to WaitPlayLaunch.
        if (isPlayerIA()) {
            if (!baseLevel.canShowAds2()) {
                baseLevel.unBlockAds2();
            }
            baseLevel.getIndicator().setEnabled(false);
            cfg.getPlayer().changeLogic(PlayAI.getInstance(cfg));
        } else {
            baseLevel.blockAds2();
            baseLevel.unBlockUserInput();
            PosIndicator ind = baseLevel.getIndicator();

            if (ind != null){
                baseLevel.getIndicator().show();
                baseLevel.getIndicator().setEnabled(true);
            }

            cfg.getPlayer().changeLogic(WaitPlayLaunch.getInstance(cfg));
        }
        
        
        activateHUD();
        if (baseLevel.getHudHandler().isPaused()) {
            baseLevel.getHudHandler().setPause(false);
            baseLevel.getHudHandler().showTimer();
        }
        
        GameTimer gt = baseLevel.getHudHandler().getTimer();
        // A game init time of 0 marks the first play, so the HUD timer's start becomes the game
        // start; later plays stamp the current wall-clock time instead.
        if (baseLevel.getGameInitTime() == 0) {
            baseLevel.setGameInitTime(gt.getInitTime());
            baseLevel.getActiveCap().getCapMoveStateVO().setPlayInitTime(baseLevel.getGameInitTime());
        } else {
            baseLevel.getActiveCap().getCapMoveStateVO().setPlayInitTime(System.currentTimeMillis());
        }
        
        baseLevel.getMusicHandler().fadeOutLoop1();
        
        //quando a pedra ativa não é a do usuário, libera a rotação da câmera pelo usuário
        if (baseLevel.getUserCap() != baseLevel.getActiveCap()
                && baseLevel.getChaseCam() != null) {
              
            baseLevel.getChaseCam().setBlockUserInput(false);
            
        }
        
        
        testes();
        
    }
    
    /**
     * Move câmera do ponto final do play anterior para o ponto de lançamento da pedra atual
     * O gradiente da curva deve permitir que a velocidade seja rápida quando se está
     * afastado do ponto de lançamento e desacelere bastante ao aproximar-se dele
     **/
    public static boolean reposCameraToPlay(float tpf, Vector3f targetDir) {
        
        // Returns true only after the guide speed has fallen to 0.001 or less and getRotCam
        // reports alignment; while the guide is still moving, the rotation also runs but its
        // result is discarded.
        boolean ret = false;

        Vector3f pos = logic.baseLevel.getNavGuideHandler().getNavGuidePos();
        logic.reposCameraToPlayPos3DAux = VectorHelper.copy(pos, logic.reposCameraToPlayPos3DAux);

        Vector3f diffPos = logic.reposCameraToPlayPos3DAux.subtractLocal(logic.cfgToRepos.getPosEnd());

        float dist = diffPos.length();
        // Example: with D = 100, speedFactor 2 and the guide at the start, posRel is 1 and d
        // becomes 33.3, which raises the speed from 0.48 to about 2.28; the effect fades as posRel
        // falls toward 0.
        float posRel = (diffPos.length() / logic.initDiffPos);
        if(logic.speedFactor > 0){
            dist /= 1 + (logic.speedFactor * posRel);
        }
        
        // Near posEnd the speed drops toward 0, so the guide slows sharply, and the 0.001 cut-off
        // ends the translation.
        float speed = (logic.curveA * FastMath.pow(dist, 2)) + (logic.curveB * dist);

        if (speed > 0.001f) {
            
            logic.reposCameraToPlayDir3DAux = VectorHelper.copy(diffPos, logic.reposCameraToPlayDir3DAux);
            // Each step moves the guide 80*speed*tpf along the unit vector from the guide toward
            // posEnd.
            logic.baseLevel.getNavGuideHandler().setNextGuidePos(pos.addLocal(logic.reposCameraToPlayDir3DAux.normalizeLocal().negateLocal().multLocal(80f * speed * tpf)));
            
            // Within 10% of the starting distance, the aim switches from the cap to its launch
            // position, speedFactor stops applying, and the starting angle is recomputed for the
            // new target.
            if (logic.capTarget && (diffPos.length() < (logic.initDiffPos * 0.1))) {

                logic.capTarget = false;
                logic.speedFactor = 0;
                logic.initRotAng = getInitRotCam(targetDir);
            }

            getRotCam(tpf, targetDir);
            
        } else {
            
            ret = getRotCam(tpf, targetDir);

        }

        return ret;
    }
    
    private boolean isPlayerIA() {

        // cfg.activeCap is an index into gridList.
        return gridList.get(cfg.activeCap).isAI();

    }
    
    /**
     * Roda a câmera para ficar na direção aproximada do ponto de lançamento
     * @param targetDir se não for vetor NULO então a câmera vai rodar para essa direção
     * e não para o ponto de lançamento 
     */
    public static boolean getRotCam(float tpf, Vector3f targetDir) {

        // Returns true at once when there is no active cap or no best launch position, so
        // repositioning ends without turning; otherwise it returns true when the remaining yaw is
        // at most 0.25 degrees.
        boolean ret = false;

        CapHandler cap = logic.baseLevel.getActiveCap();
        if(cap == null || cap.getCapMoveStateVO().getBestLaunchPos() == null){
        	ret = true;
        	return ret;
        }
        
        Vector3f guidePos = VectorHelper.copy(logic.baseLevel.getNavGuideHandler().getNavGuidePos(), logic.getRotCamGuidePosAux);
        Vector3f targetVec;
        
        boolean flagInputDir = false;
        if (targetDir != null) {
            flagInputDir = true;
        }

        if (!flagInputDir) {
            targetVec = VectorHelper.copy(cap.getCapMoveStateVO().getBestLaunchPos(), logic.getRotCamTargetDirAux);
            
            if (logic.capTarget) {
                targetVec = cap.getCapPhysic().getPhysicsLocation(logic.getRotCamPosAux);
            }
            
            targetVec.subtractLocal(guidePos);
            
        } else {
            targetVec = VectorHelper.copy(targetDir, logic.getRotCamTargetDirAux).normalizeLocal();
        }
        
        // Only the horizontal part counts, because the camera is turned about the Y axis.
        targetVec.setY(0);
        
        
        Vector3f camDir = logic.baseLevel.getCam().getDirection(logic.getRotCamCamDirAux);
        camDir.setY(0);
        camDir = camDir.normalizeLocal();

        guidePos.setY(10);
        
        
        Vector3f targetNorm = targetVec.normalizeLocal();
        float arcTgTarget = -FastMath.atan2(targetNorm.getZ(), targetNorm.getX());
        // Rotating camDir by the target's yaw expresses it relative to the target, so arcTgCamDir
        // is the signed yaw still to turn, in radians.
        Quaternion q = logic.getRotCamQuaternionAux.fromAngleNormalAxis(-arcTgTarget, Vector3f.UNIT_Y);

        camDir = q.multLocal(camDir);

        float arcTgCamDir = -FastMath.atan2(camDir.getZ(), camDir.getX());

        logic.baseLevel.getChaseCam().setCanRotate(true);
        
        // Divisor of each turn step; a higher value gives a slower turn.
        float speedFactorAng = 30f;
        if (logic.startSpeedFactorAng != 0){
            speedFactorAng = logic.startSpeedFactorAng;
        }
        
        
        if(flagInputDir){
            float aux = getInitRotCam(targetNorm);
            if(aux != logic.initRotAng){
                logic.initRotAng = aux;
            }
            // With a fixed direction, the divisor is cut to 40%, so the turn is 2.5 times faster.
            speedFactorAng *= 0.4f;
        }

        if (!logic.capTarget && Math.abs(logic.speedFactorAng) > 0) {

            if(logic.initRotAng > 0){
                // The added divisor scales with the remaining angle over the initial one, so it
                // fades as the camera closes in; when initRotAng is not positive, the full
                // speedFactorAng is added.
                speedFactorAng += (logic.speedFactorAng * arcTgCamDir) / logic.initRotAng;

            } else {
                speedFactorAng += logic.speedFactorAng;
            }
        }
        
        

        // The step is proportional to the remaining angle, so the turn slows near the target; for
        // example, 0.5 rad left, tpf 0.016 and divisor 30 give a turn of about 0.027 rad.
        logic.baseLevel.getChaseCam().rotateCamera((100f * tpf * arcTgCamDir) / speedFactorAng);
        // Rotation is enabled only around this single call.
        logic.baseLevel.getChaseCam().setCanRotate(false);
        logic.baseLevel.getChaseCam().update(tpf);

        // ângulo restante em graus
        if (FastMath.abs(arcTgCamDir) * 57.295776f <= 0.25f) {
            ret = true;
        }

        return ret;

    }
    
    /**
     * Uses the same yaw calculation as getRotCam but does not turn the camera; returns 0 when the
     * active cap has no best launch position.
     */
    private static float getInitRotCam(Vector3f targetDir) {

        float ret = 0f;

        CapHandler cap = logic.baseLevel.getActiveCap();
        
        
        if (cap.getCapMoveStateVO().getBestLaunchPos() != null) {
            Vector3f guidePos = VectorHelper.copy(logic.baseLevel.getNavGuideHandler().getNavGuidePos(), logic.getInitRotCamGuidePosAux);

            boolean flagInputDir = false;
            if (targetDir != null) {
                flagInputDir = true;
            }

            if (!flagInputDir) {
                targetDir = VectorHelper.copy(cap.getCapMoveStateVO().getBestLaunchPos(), logic.getInitRotCamTargetDirAux);

                if (logic.capTarget) {
                    targetDir = cap.getCapPhysic().getPhysicsLocation(logic.getInitRotCamPosAux);
                }
                
                targetDir = targetDir.subtractLocal(guidePos);
            }

            targetDir.setY(0);

            Vector3f camDir = logic.baseLevel.getCam().getDirection(logic.getInitRotCamCamDirAux);
            camDir.setY(0);
            camDir = camDir.normalizeLocal();

            guidePos.setY(10);

            
            targetDir = targetDir.normalizeLocal();
            float arcTgTarget = -FastMath.atan2(targetDir.getZ(), targetDir.getX());
            Quaternion q = logic.getInitRotCamQAux.fromAngleNormalAxis(-arcTgTarget, Vector3f.UNIT_Y);

            camDir = q.multLocal(camDir);

            float arcTgCamDir = -FastMath.atan2(camDir.getZ(), camDir.getX());

            ret = arcTgCamDir;

        }

        return ret;

    }
    
    /**
     * Returns posEnd minus the guide position in a shared scratch vector, which is overwritten on
     * the next call.
     */
    private static Vector3f getDiffPos(ReposCameraToPlay logic) {

        Vector3f pos = logic.baseLevel.getNavGuideHandler().getNavGuidePos();
        VectorHelper.copy(logic.cfgToRepos.getPosEnd(),logic.getDiffPosDiffPosAux);
        return logic.getDiffPosDiffPosAux.subtractLocal(pos);

    }
    
    private void testes(){
    }
    
    /**
     * Under the class lock, drops this instance's references and the static instance so the next
     * getInstance builds a new one; gridList.clear() also empties the list held by cfg, since it
     * is the same object.
     */
    @Override
    public void dispose(){
        
        synchronized (ReposCameraToPlay.class) {
            
            super.dispose();
            
            if (logic != null) {

                baseLevel = null;
                cfgToRepos = null;
                gridList.clear();
                gridList = null;
                
                logic = null;
                targetDir = null;
                
                reposCameraToPlayLaunchCapPosAux = null;
                reposCameraToPlayLaunchDirAux = null;
                reposCameraToPlayPos3DAux = null;
                reposCameraToPlayDir3DAux = null;
                getRotCamGuidePosAux = null;
                getRotCamTargetDirAux = null;
                getRotCamQuaternionAux = null;
                getRotCamPosAux = null;
                getRotCamCamDirAux = null;
                getInitRotCamPosAux = null;
                getInitRotCamGuidePosAux = null;
                getInitRotCamTargetDirAux = null;
                getInitRotCamCamDirAux = null;
                getInitRotCamQAux = null;
                getDiffPosDiffPosAux = null;
            }
        }
    }
    
    /**
     * Unpauses the HUD, unblocks and shows the timer, and in multiplayer turns on the player
     * status indicator if it is off.
     */
    public static void activateHUD(){
        HUDHandler hud = logic.baseLevel.getHudHandler();
        if (hud.isPaused()) {
            hud.setPause(false);
        }
        hud.blockTimer(false);
        hud.showTimer();
        MultiplayerControl mpc = logic.baseLevel.getApp().getMultiplayerControl();
        if (!mpc.isSinglePlayer()
                && !logic.baseLevel.getPlayerStatusIndicator().isEnabled()) {
            logic.baseLevel.getPlayerStatusIndicator().setEnabled(true);
        }
    }

}

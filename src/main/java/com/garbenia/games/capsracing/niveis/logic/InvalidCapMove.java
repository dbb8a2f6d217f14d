/*
 * Handles a rejected shot. getInstance marks the active cap's previous move invalid, resets the
 * blink timer and notifies the level; for AI caps it also calls computeRateFail. processEvent then
 * blinks the cap for about one second and restores it to its pre-shot pose with backCapToLastPos.
 * It then moves on, through a WaitLogic built with 1000L, to GetNextCap.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.QuaternionHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

public class InvalidCapMove extends GameLogicChain {
   
    private InvalidCapMove(LogicVO cfg) {
        super(cfg);
        baseLevel = (BaseLevel) cfg.level;
	gridList = cfg.gridList;
    }

    private static InvalidCapMove logic;

    private BaseLevel baseLevel;    

    private List<CapHandler> gridList;
    
    private CapHandler cap;
    
    private float blinkTime;
    
    private float lastBlink;
    
    public static InvalidCapMove getInstance(LogicVO cfg) {
        if(logic == null) {
            synchronized(InvalidCapMove.class) {
                if(logic == null) {
                    logic = new InvalidCapMove(cfg);
                }
            }
        }
        // Runs on each call, so every invalid move restarts the blink from zero for whichever cap
        // is active at that moment.
        logic.cap = logic.baseLevel.getActiveCap();
        logic.cap.getCapMoveStateVO().setPrevMoveInvalid(true);
        logic.blinkTime = 0;
        logic.lastBlink = logic.blinkTime;
        logic.baseLevel.notifyInvalidMoveEvent();
        if(logic.cap.isAI()) {
            logic.cap.getCapMoveStateVO().getAIData().computeRateFail();
        }
        return logic;                                                                                                       
    }
         
    @Override
    public void processEvent(float tpf) {
        // blinkTime counts milliseconds, converted from tpf in seconds. At tpf 0.0167 each frame
        // adds about 16.7, so the gap first exceeds 100 on the sixth frame (100.2), and the cap
        // toggles about ten times before 1000 is reached.
        if(blinkTime < 1000) {
            blinkTime += 1000 * tpf;
            if((blinkTime - lastBlink) > 100) {
                lastBlink = blinkTime;
                blinkCap(true);
            }
        } else {
            blinkTime = 0;
            lastBlink = blinkTime;
            // Forces the cap visible in case the last toggle left it hidden.
            blinkCap(false);
            backCapToLastPos(baseLevel);
            baseLevel.getActiveCap().getCapMoveStateVO().setPlayEndTime(System.currentTimeMillis());
            baseLevel.getActiveCap().show();
            baseLevel.updateCapRender();            
            WaitLogic waitLogic = WaitLogic.getInstance(cfg, 1000L);
            waitLogic.setNextLogic(GetNextCap.getInstance(cfg));
            cfg.getPlayer().changeLogic(waitLogic);
        }
    }    
    
    private void blinkCap(boolean blink) {
        if(blink) {            
            if(!cap.isShow())  {
                cap.show();
            } else {
                cap.hide();
            }
        } else {
            cap.show();
        }                
    }        
    
    /**
     * Teleports the active cap. The body is disabled, cleared of forces and made kinematic while
     * its pose is rewritten, and both velocities are zeroed before it is re-enabled, so no motion
     * from the rejected shot remains. The pre-shot position, raised by 5 in y, and the pre-shot
     * rotation are written into the spatial's own translation and rotation objects and then
     * applied to both the body and the spatial.
     */
    public static void backCapToLastPos(BaseLevel baseLevel) {
        CapHandler cap = baseLevel.getActiveCap();
        RigidBodyControl rbc = cap.getCapPhysic();
        rbc.setEnabled(false);
        rbc.clearForces();
        rbc.setKinematic(true);
        Vector3f pos = cap.getCapSpatial().getLocalTranslation();
        VectorHelper.copy(cap.getCapMoveStateVO().getPreShootPos(), pos);
        pos.setY(pos.getY() + 5);
        Quaternion rot = cap.getCapSpatial().getLocalRotation();
        QuaternionHelper.copy(cap.getCapMoveStateVO().getPreShootRot(), rot);
        rbc.setAngularVelocity(Vector3f.ZERO);
        rbc.setLinearVelocity(Vector3f.ZERO);            
        rbc.setPhysicsLocation(pos);
        rbc.setPhysicsRotation(rot);      
        cap.getCapSpatial().setLocalTranslation(pos);                    
        cap.getCapSpatial().setLocalRotation(rot);    
        rbc.setKinematic(false);
        rbc.setEnabled(true);
        // Also disables the selection vector and hides the Petelequeira at once.
        baseLevel.getVetorDeSelecao().disable();
        baseLevel.getPetelequeira().hidePetelequeiraImmediately(Constants.DUMMY_TPF);
    }
        
    @Override
    public void dispose() {
        synchronized(InvalidCapMove.class) {
            super.dispose();
            if(logic != null) {
                logic = null;
                baseLevel = null;
		gridList = null;
                cap = null;
            }
        }
    }
}

/*
 * Advances the turn to the next cap in the grid list and picks the next logic state from the
 * result. processEvent calls getNextCap, which steps cfg.activeCap forward with wrap-around. Along
 * the way it removes the outgoing cap when it is in cfg.classificationList or, in multiplayer,
 * when its node is offline, and calls changeGhostControl and chageCollisionWith on the new cap
 * with the outgoing one. On success, initReposCameraToPlay places a camera target four units from
 * the cap, away from its best launch position, and passes it to the shared ReposCameraToPlayVO.
 * One static instance is shared; it is built from the cfg of the first getInstance call and kept
 * until dispose clears it.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.NavGuideHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.protocolo.pmpr.common.Node;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.util.List;

public class GetNextCap extends GameLogicChain {
                       
    private Vector3f getNextCapPos = new Vector3f();
    
    private Quaternion getNextCapQ = new Quaternion();
        
    /**
     * Scratch vectors reused by initReposCameraToPlay as output buffers for getPhysicsLocation and
     * as targets for copies, so no new vectors are created each turn.
     */
    public Vector3f initReposCameraToPlayPosAux = new Vector3f();
    
    public Vector3f initReposCameraToPlayBestPosAux = new Vector3f();
    
    public Vector3f initReposCameraToPlayCapPosAux1 = new Vector3f();
    
    public Vector3f initReposCameraToPlayCapPosAux2 = new Vector3f();
        
    BaseLevel baseLevel;
    
    private List<CapHandler> gridList;
    
    private ReposCameraToPlayVO cfgToRepos;
    
    /**
     * gridList is assigned the same list object as cfg.gridList, so the removals made in
     * getNextCap are also seen through cfg.
     */
    private GetNextCap(LogicVO cfg) {
        super(cfg);
        baseLevel = (BaseLevel) cfg.level;
	gridList = cfg.gridList;
        cfgToRepos = cfg.cfgToRepos;
    }

    private static GetNextCap logic;

    /**
     * Double-checked lazy creation: cfg is used only when no instance exists yet, and later calls
     * ignore their argument and return the existing instance.
     */
    public static GetNextCap getInstance(LogicVO cfg) {
        if(logic == null) {
            synchronized(GetNextCap.class) {
                if(logic == null) {
                    logic = new GetNextCap(cfg);
                }
            }
        }
        return logic;
    }

    @Override
    public void processEvent(float tpf) {
        if(getNextCap()) {
            MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
            // In multiplayer, when the new active cap is not the local user's cap, setNextStep(0)
            // and changeServer are called and this player idles in None; otherwise it moves on to
            // ReposCameraToPlay.
            if(!mpc.isSinglePlayer() && !baseLevel.getActiveCap().equals(baseLevel.getUserCap())) {
                mpc.setNextStep(0);                                                           
                mpc.getNodeLocal().changeServer();
                cfg.getPlayer().changeLogic(None.getInstance(cfg));
            } else {
                cfg.getPlayer().changeLogic(ReposCameraToPlay.getInstance(cfg));    
            }            
        } else {
            cfg.getPlayer().changeLogic(None.getInstance(cfg));    
        }        
    }

    /**
     * Clears the static instance under the class lock so that the next getInstance builds a fresh
     * one from its own cfg.
     */
    @Override
    public void dispose() {
        synchronized(GetNextCap.class) {
            super.dispose();
            if(logic != null) {
                baseLevel = null;
		gridList = null;
                cfgToRepos = null;
                logic = null;                    
                getNextCapPos = null;
                getNextCapQ = null; 
                initReposCameraToPlayPosAux= null;
                initReposCameraToPlayBestPosAux= null;
                initReposCameraToPlayCapPosAux1= null;
            }      
        }              
    }
    
    /**
     * Returns false when the grid list is empty at the start or becomes empty after removals; the
     * new active cap and the camera target are set only on the true path.
     */
    public boolean getNextCap() {
        boolean ret = true;                
        if(gridList.size() != 0) {
            boolean getNextOnlineNode;
            MultiplayerControl mpc = baseLevel.getApp().getMultiplayerControl();
            Node n = null;
            do {
                // Records the outgoing index and its grid index before the increment; before the
                // first turn activeCap is -1, and that value is stored as the grid index too.
                if(!mpc.isSinglePlayer()) {
                    mpc.setPrevActiveCapIdx(cfg.activeCap);        
                    if(cfg.activeCap > -1) {
                        mpc.setPrevActiveCapGridIdx(baseLevel.getActiveCap().getGridIdx());                
                    } else {
                        mpc.setPrevActiveCapGridIdx(cfg.activeCap);                
                    }
                }                        
                cfg.activeCap++;       
                
                // getActiveCap still returns the outgoing cap here. If it has finished, or on a
                // repeat pass its node went offline, it is removed and the index is stepped back
                // so the next cap is not skipped. With [A,B,C], activeCap 1 and B finished, the
                // index goes to 2, B is removed leaving [A,C], and the index drops back to 1,
                // selecting C.
                if(baseLevel.getActiveCap() != null) {
                    if(cfg.classificationList.contains(baseLevel.getActiveCap()) || (n != null && n.isOffLine())) {
                        gridList.remove(baseLevel.getActiveCap());
                        cfg.activeCap--;
                    }
                }
                        
                if(gridList.isEmpty()) {
                    return false;
                }

                // Wraps past the end: with 3 caps, index 3 becomes 0.
                if(cfg.activeCap > gridList.size() -1) {
                    cfg.activeCap = 0;
		}      

                CapHandler cap = gridList.get(cfg.activeCap);                

                // The outgoing cap is passed to the new one, and its used direction is validated,
                // before setActiveCap replaces it and it is no longer reachable through the level.
                cap.changeGhostControl(baseLevel.getActiveCap());
                cap.chageCollisionWith(baseLevel.getActiveCap());
                baseLevel.getActiveCap().getCapMoveStateVO().validDirUsed();
                baseLevel.setActiveCap(cap);
		baseLevel.resetMoveCount();        
                getNextOnlineNode = false;
                // n carries over into the next pass, so an offline cap selected here is removed
                // there by the check above.
                if(!mpc.isSinglePlayer()) {
                    n = mpc.getCapNode(cap.getGridIdx());
                    getNextOnlineNode = n.isOffLine();
                }
            } while(getNextOnlineNode && gridList.size() > 2);  
            initReposCameraToPlay();
        } else {
            ret = false;
        }        
        return ret;
    }    
    
    /**
     * Static and reads the singleton, so getInstance must have run first. Does nothing when the
     * path track has no grid entries.
     */
    public static void initReposCameraToPlay() {   
        if(!logic.baseLevel.getPathTrack().getGridList().isEmpty()) {                                
            logic.baseLevel.getNavGuideHandler().setEnabled(false);
            Vector3f capPos = (logic.gridList.get(logic.cfg.activeCap)).getCapPhysic().getPhysicsLocation(logic.initReposCameraToPlayCapPosAux1);            
            BestLaunchDirectionVO res = StartGameLogic.getBestLaunchDirection(logic.baseLevel, logic.cfg); 
            Vector3f capPosAux = (logic.gridList.get(logic.cfg.activeCap)).getCapPhysic().getPhysicsLocation(logic.initReposCameraToPlayCapPosAux2);
            // capPos is read before getBestLaunchDirection and capPosAux after it; if the cap
            // moved in between, the later position is copied into capPos.
            if(!capPos.equals(capPosAux)) {
                VectorHelper.copy(capPosAux, capPos);
            }
            Vector3f pos;
            // A computed result wins, and for AI caps it is refined by computBetterBestDist when
            // that returns non-null. Otherwise the best launch position stored on the cap from an
            // earlier turn is reused.
            if(res != null) {  
                if(logic.baseLevel.getActiveCap().isAI()) {                                    
                    Vector3f bestDist = StartGameLogic.computBetterBestDist(capPos, res);
                    if(bestDist !=  null) {
                        res.setBestLaunchDirectionPosFinal(bestDist);                                                     
                    }
                }
                pos = res.getBestLaunchDirectionPosFinal();
            } else {                      
                pos = logic.baseLevel.getActiveCap().getCapMoveStateVO().getBestLaunchPos();
            }            
            // Stores the target, then places the camera 4 units from the cap on the side away from
            // it. Cap at (0,0,0) and target (3,0,4) give a difference of (3,0,4), normalized to
            // (0.6,0,0.8), then negated and scaled to (-2.4,0,-3.2). Adding that to the cap gives
            // (-2.4,0,-3.2). The math runs on a copy, so the stored target is untouched, but
            // addLocal overwrites capPos.
            if(pos != null) { 
                logic.baseLevel.getActiveCap().getCapMoveStateVO().setBestLaunchPos(pos);                                                
                pos = VectorHelper.copy(pos, logic.initReposCameraToPlayPosAux).subtractLocal(capPos).normalizeLocal()
                                .negateLocal().multLocal(4);
                pos = capPos.addLocal(pos);
            } else {
                // With no target at all, the cap's own position becomes both the stored best
                // launch position and the camera position; the copy keeps the height change below
                // off the stored value.
                pos = (logic.gridList.get(logic.cfg.activeCap)).getCapPhysic()
                        .getPhysicsLocation(logic.initReposCameraToPlayBestPosAux);
                logic.baseLevel.getActiveCap().getCapMoveStateVO().setBestLaunchPos(pos);
                pos = VectorHelper.copy(pos, logic.initReposCameraToPlayPosAux);
            } 
            // Sets the camera one unit above the terrain at its x,z position, whatever height the
            // steps above produced.
            pos.setY(NavGuideHandler.getGroundPos(logic.baseLevel.getTarrainNode(), pos).getY() + 1);  
            // Starts the reposition from the nav guide's current position to the computed
            // position.
            logic.cfgToRepos.init(logic.baseLevel.getNavGuideHandler().getNavGuidePos(), pos);
        }
    }                     
}

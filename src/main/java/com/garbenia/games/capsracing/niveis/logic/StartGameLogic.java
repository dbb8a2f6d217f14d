/*
 * Starts or restarts a race as one step of a logic chain: on its first frame it silences and hides
 * the level, places every cap on the starting grid with physics reset and rebuilds HUD, guide and
 * camera state, and on its next frame hands the player to either a camera-repositioning logic or,
 * for a multiplayer spectator, a no-op logic. The static helpers serve the other logics: they cast
 * horizontal rays against the track collision group to decide whether a cap's last move is valid,
 * pick the nearest track geometry, choose a launch target, and measure the path a cap travelled
 * along the chain of track segments. All helpers read and write fields of the single instance held
 * in the static field, so getInstance must have run (and dispose not yet) before any helper is
 * called. Vectors and value objects they return are those instance fields, and the next call to
 * the same helper overwrites them.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.GridVO;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.handlers.PathTrackHandler;
import com.garbenia.games.capsracing.handlers.PetelequeiraHandler;
import com.garbenia.games.capsracing.handlers.SelectVectorHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.niveis.logic.players.CamDataVO;
import com.garbenia.games.core.fx.DirectionalGuides;
import com.garbenia.games.core.fx.PlayerStatusIndicator;
import com.garbenia.games.core.jmonkey.extents.camera.ChaseCamMod;
import com.garbenia.games.core.jmonkey.extents.node.AudioNodeVideoPlay;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.logic.GameLogicChain;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.path.PathTrack;
import com.garbenia.games.core.path.RotationControlXZVO;
import com.garbenia.games.core.path.TrackSegmentVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.DrawLine;
import com.garbenia.games.core.util.Listener;
import com.garbenia.games.core.util.QuaternionHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.protocol.ControlManager;
import com.garbenia.protocolo.pmpr.protocol.Scheduler;
import com.jme3.audio.AudioNode;
import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each helper owns its own preallocated vectors, rays and collision results, so per-frame ray
 * casting allocates nothing; a caller that needs a returned vector beyond the next call must copy
 * it.
 */
public class StartGameLogic extends GameLogicChain {

    
    /**
     * Every static helper dereferences this field, so it must be non-null whenever they run;
     * dispose sets it back to null.
     */
    private static StartGameLogic logic;
    /**
     * Set true by reposNavGuide only when a saved camera state was restored, false in every other
     * case.
     */
    private boolean expressRepos; //usado para ativar o reposicionamento rápido da camera
    /**
     * After getGridClassification this is the same list object as cfg.gridList, in grid order:
     * index i is the cap placed on grid slot i.
     */
    private List<CapHandler> gridOfCaps;
    /**
     * One rotation per cap, each an identity clone, built only when the grid list is first filled
     * and reapplied to the caps by every later getGridClassification call.
     */
    private Quaternion[] rotInit;
    /**
     * Scratch for the outward offset in setCapsGrid.
     */
    private Vector3f dirAux = new Vector3f();
    /**
     * Scratch set for checkValidMove; the PosRotVO below is the very object it returns.
     */
    private Ray checkValidMoveRayAux = new Ray();
    private Vector3f checkValidMovePos0Aux = new Vector3f();
    private Vector3f checkValidMovePosAux = new Vector3f();
    private Vector3f checkValidMoveContactPointAux = new Vector3f();
    private Vector3f checkValidMoveDirAux = new Vector3f();
    private CollisionResults checkValidMoveCrAux = new CollisionResults();
    private Quaternion checkValidMoveRotAux = new Quaternion();
    private PosRotVO checkValidMovePRAux = new PosRotVO();
    /**
     * Scratch set for getCloseGeo's ray sweep.
     */
    private Vector3f getCloseGeoPosAux = new Vector3f();
    private Vector3f getCloseGeoContactPointAux = new Vector3f();
    private Vector3f getCloseDirAux = new Vector3f();
    private CollisionResults getCloseGeoCrAux = new CollisionResults();
    private Ray getCloseGeoRayAux = new Ray();
    private Vector3f computeCapCircuitCenterPosDirAux = new Vector3f();
    private Vector3f computeCapCircuitCenterPosDistAux = new Vector3f();
    /**
     * Scratch set shared by both getFathestPoint and the four-argument getSecondFathestPoint, so
     * one call overwrites the other's intermediate values.
     */
    private Vector3f getFathestPointPosAux = new Vector3f();
    private Vector3f getFathestPointP1Aux = new Vector3f();
    private Vector3f getFathestPointP2Aux = new Vector3f();
    private Vector3f getFathestPointDirAux = new Vector3f();
    private Vector3f getFathestContactPointAux = new Vector3f();
    private Ray getFathestPointRayAux = new Ray();
    private CollisionResults getFathestPointCrAux = new CollisionResults();
    /**
     * Reset and returned by getFathestPoint on every call; getBestLaunchDirection returns this
     * same object.
     */
    private BestLaunchDirectionVO getFathestPointVO = new BestLaunchDirectionVO();
    private Vector3f getSecondFathestPointPosAux = new Vector3f();
    private Vector3f computBetterBestDist1 = new Vector3f();
    private Vector3f computBetterBestDist2 = new Vector3f();
    private Vector3f revalidatePosMiddlePosAux = new Vector3f();
    private CollisionResults getMiddlePosCrAux = new CollisionResults();
    private Ray getMiddlePosRayAux = new Ray();
    private Vector3f getMiddlePosPosAux = new Vector3f();
    private Vector3f getAlternatePointMiddleAux = new Vector3f();
    private Vector3f getAlternateDirAux = new Vector3f();
    private Vector3f getAlternateBestPosAux = new Vector3f();
    private Vector3f checkValidDirDirAux = new Vector3f();
    private Vector3f checkValidDirRef = new Vector3f();
    private Vector3f reposNavGuideDirAux = new Vector3f();
    private Vector3f reposNavGuideCamDirAux = new Vector3f();
    private Vector3f computeCapPathCapPosAux = new Vector3f();
    private Vector3f computeCapPathStartPosAux = new Vector3f();
    private Vector3f computeCapPathEndPosAux = new Vector3f();
    private Vector3f findPathDistanceAux = new Vector3f();
    private Vector3f dir1Aux = new Vector3f();
    private Vector3f dir2Aux = new Vector3f();
    private Vector3f dirDiff = new Vector3f();
    private Vector3f isFowardMoveDirAux = new Vector3f();
    private Vector3f getDistanceDistAux = new Vector3f();
    /**
     * The chain's level cast once to BaseLevel; the static helpers reach it through the singleton.
     */
    private BaseLevel baseLevel;
    private MultiplayerControl mpc;

    /**
     * Built only through getInstance, so the Petelequeira listeners are registered once per
     * instance, again only after dispose has cleared the singleton.
     */
    private StartGameLogic(LogicVO cfg) {
        super(cfg);
        this.baseLevel = ((BaseLevel) cfg.level);
        this.mpc = baseLevel.getApp().getMultiplayerControl();
        setListeners();
    }

    /**
     * Double-checked creation under the class lock; cfg is used only when the instance is built
     * and later calls ignore it. Every call rewinds nextStep to 1, so each fetch of this logic
     * runs the full reset on its next frame.
     */
    public static StartGameLogic getInstance(LogicVO cfg) {
        if (logic == null) {
            synchronized (StartGameLogic.class) {
                if (logic == null) {
                    logic = new StartGameLogic(cfg);
                }
            }
        }
        logic.nextStep = 1;
        return logic;
    }

    /**
     * Two-frame sequence: step 1 resets the race and step 2 hands control to the next logic; step
     * 2 leaves nextStep unchanged.
     */
    @Override
    public void processEvent(float tpf) {

        if (nextStep == 1) {
            try {
                // Sounds stop and the level is hidden before the caps are moved, and the level is
                // shown again only in step 2.
                baseLevel.stopSounds();
                baseLevel.hide();
                baseLevel.getChaseCam().setEnabled(true);
                // If reset throws, the error is logged and nextStep stays 1, so the whole reset is
                // tried again on the next frame.
                reset();
                nextStep = 2;
            } catch (Exception e) {
                Logger.getLogger(StartGameLogic.class.getName()).log(Level.SEVERE, "Error: Failed to reset game!", e);
            }

        } else if (nextStep == 2) {
            if (!mpc.isSinglePlayer() && !mpc.getNodeLocal().isActive()) { // opção de assistir o racing das cabines do multiplayer
                // A multiplayer player whose local node is inactive only watches: the chase camera
                // is switched off and the player gets a logic that drives nothing.
                baseLevel.getChaseCam().setEnabled(false);
                cfg.getPlayer().changeLogic(None.getInstance(cfg));
            } else {
                // A playing user gets the camera-repositioning logic; physics is turned back on
                // only if it is currently off, then the level becomes visible.
                cfg.getPlayer().changeLogic(ReposCameraToPlay.getInstance(cfg, false, 20f, 70f, -20f, true));
                if (!cfg.level.getBulletAppState().isEnabled()) {
                    cfg.level.getBulletAppState().setEnabled(true);
                }
                cfg.level.show();
            }
            if (mpc.getNodeLocal() != null && !mpc.getNodeLocal().isActive()) {
                mpc.notShowBriefing(); // opção de assistir o racing das cabines no multiplayer
            }
            baseLevel.blockAds1();
            baseLevel.blockAds2();
            // Only multiplayer games report readiness to the multiplayer control.
            if (!mpc.isSinglePlayer()) {
                mpc.gameReady();
            }

            /**
             * Inicializa a música de fundo
             */
            logic.baseLevel.getMusicHandler().stopLoop2();
            logic.baseLevel.getMusicHandler().playLoop1();

        }

    }

    /**
     * Runs under the same class lock as getInstance. Clearing gridOfCaps also empties
     * cfg.gridList, since they are one list, so the next getGridClassification rebuilds the grid
     * order from scratch; clearing the singleton makes the next getInstance build a new instance
     * and register new listeners.
     */
    @Override
    public void dispose() {
        synchronized (StartGameLogic.class) {
            super.dispose();
            if (logic != null) {
                if (gridOfCaps != null) {
                    gridOfCaps.clear();
                    gridOfCaps = null;
                }
                this.baseLevel = null;
                logic = null;
                mpc=null;
                dirAux=null;
                if (rotInit != null) {
                    for (int i = 0; i < rotInit.length; i++) {
                        rotInit[i] = null;                
                    }
                    rotInit=null;
                }
                checkValidMoveRayAux=null;
                checkValidMovePos0Aux = null;
                checkValidMovePosAux = null;
                checkValidMoveContactPointAux = null;
                checkValidMoveDirAux = null;
                checkValidMoveCrAux = null;
                checkValidMoveRotAux = null;
                checkValidMovePRAux = null;
                computBetterBestDist1 = null;
                computBetterBestDist2 = null;
                getSecondFathestPointPosAux = null;
            }

        }

    }

    /**
     * Places every cap on its grid slot. The slot order comes from getGridClassification, and
     * getCapGridIdx then stores each cap's list index as its grid index. Each cap gets an identity
     * rotation, zero velocities, a lifted start position, a fresh last-valid and pre-shoot pose,
     * reloaded AI settings and a lap control anchored at the start.
     */
    public void setCapsGrid() {

        resetClassification();

        PathTrackHandler pathTrack = baseLevel.getPathTrack();
        if (pathTrack != null) {

            getGridClassification();
            getCapGridIdx();

            boolean changePosition = false;
            Vector3f p;
            Quaternion r;
            Vector3f dir;
            List<GridVO> gList = pathTrack.getGridList();
            // With no grid entries nothing is placed and selection stays blocked; otherwise gList
            // must hold at least as many entries as there are caps.
            if (!gList.isEmpty()) {
                Vector3f t1p = pathTrack.getPath().getTarget1Center();
                Vector3f t2p = pathTrack.getPath().getTarget2Center();

                for (int poscount = 0; poscount < gridOfCaps.size(); poscount++) {

                    CapHandler cap = gridOfCaps.get(poscount);
                    cap.show(); //habilita a spatial para ser atualizada com a posição do physicsControl
                    // p and r are the spatial's own translation and rotation objects, so the
                    // copies below write straight into the cap's transform.
                    p = cap.getCapSpatial().getLocalTranslation(); //ensure you are using  local-coords!
                    r = cap.getCapSpatial().getLocalRotation(); //ensure you are using  local-coords!

                    p = VectorHelper.copy(gList.get(poscount).getCenter(), p);
                    r = QuaternionHelper.copy(Quaternion.IDENTITY, r);

                    // Unit vector pointing from target 1's centre to the slot (even positions) or
                    // from target 2's centre (odd positions), because changePosition flips after
                    // every cap.
                    dir = VectorHelper.copy(p, dirAux);
                    if (changePosition) {
                        dir = dirAux.subtractLocal(t2p).normalizeLocal();
                    } else {
                        dir = dirAux.subtractLocal(t1p).normalizeLocal();
                    }
                    if (!changePosition) {
                        changePosition = true;
                    } else {
                        changePosition = false;
                    }

                    // Pushes the cap 1.9 units away from that target centre; a slot at (10,0,0)
                    // with target 1 at the origin becomes (11.9,0,0).
                    p = p.addLocal(dir.multLocal(1.9f));

                    // dir is reused as the up vector for the lift below.
                    dir = VectorHelper.copy(Vector3f.UNIT_Y, dir);
                    RigidBodyControl rbc = cap.getCapPhysic();
                    // The body is disabled and made kinematic with forces and velocities cleared
                    // while it is teleported, then re-enabled once its pose is set.
                    rbc.setEnabled(false);

                    rbc.setKinematic(true);
                    rbc.clearForces();
                    rbc.setAngularVelocity(Vector3f.ZERO);
                    rbc.setLinearVelocity(Vector3f.ZERO);
                    rbc.setPhysicsRotation(r);
                    cap.getCapSpatial().setLocalRotation(r);

                    // Lifts the cap by half its bounding box Y extent plus one unit; a Y extent of
                    // 0.6 lifts it 1.3 units.
                    p = p.addLocal(dir.multLocal(((BoundingBox) cap.getCapNode().getWorldBound()).getYExtent() / 2f + 1.0f));
                    rbc.setPhysicsLocation(p);
                    cap.getCapSpatial().setLocalTranslation(p);
                    rbc.setEnabled(true);

                    // The placed pose becomes both the last valid pose and the pre-shoot pose;
                    // checkValidMove later casts from the cap back toward that pre-shoot position.
                    cap.getCapMoveStateVO().setLastValidPos(p);
                    cap.getCapMoveStateVO().setLastValidRot(rbc.getPhysicsRotation(cap.getCapMoveStateVO().getLastValidRot()));
                    cap.getCapMoveStateVO().setPreShootPos(cap.getCapMoveStateVO().getLastValidPos());
                    cap.getCapMoveStateVO().setPreShootRot(cap.getCapMoveStateVO().getLastValidRot());
                    cap.getCapMoveStateVO().getAIData().setLevel(baseLevel);
                    cap.getCapMoveStateVO().getAIData().loadCfg();

                    // The lap control is created on the first race and reset on later ones, in
                    // both cases from the first start control vector.
                    RotationControlXZVO lapControl = cap.getLapControl();

                    if (lapControl == null) {
                        lapControl = new RotationControlXZVO(baseLevel.getPathTrack().getPath().getStartControlVector3f()[0]);
                        cap.setLapControl(lapControl);
                    } else {
                        cap.resetLapControl(baseLevel.getPathTrack().getPath().getStartControlVector3f()[0]);
                    }

                    // The physics location is written into the cap node's local translation and
                    // used as the lap start; the shift to the finish line is measured against the
                    // second start control vector.
                    lapControl.setInitRotPos(rbc.getPhysicsLocation(cap.getCapNode().getLocalTranslation()));
                    cap.setShiftToFinishLine(lapControl.getDiffRotPos(baseLevel.getPathTrack().getPath().getStartControlVector3f()[1]));

                }
                baseLevel.unblockSel();
            }

        }


    }

    /**
     * Returns an empty new list, touching nothing, when there is no active cap. The grid order is
     * built only while cfg.gridList is empty, so every later race reuses it; every call reapplies
     * the stored rotations and appends the caps to the launch-distance list.
     */
    public List<CapHandler> getGridClassification() {
        if (baseLevel.getActiveCap() == null) {
            return new ArrayList<CapHandler>();
        } else {
            gridOfCaps = cfg.gridList;
            if (gridOfCaps.isEmpty()) {

                // The user cap is inserted first and marked player type 0, then each rival is
                // appended with type 1.
                gridOfCaps.add(baseLevel.getUserCap());
                baseLevel.getUserCap().setPlayerType(0);//define o tipo do player local
                for (CapHandler c : baseLevel.getCapsRivalList()) {
                    gridOfCaps.add(c);
                    c.setPlayerType(1);
                }

                rotInit = new Quaternion[gridOfCaps.size()];

                int idx = 0;

                // In multiplayer the user cap moves to the grid slot the multiplayer control
                // assigned, the cap at slot 0 receives the ghost control from the previous active
                // cap, and it becomes the active cap. The insert index must not exceed the list
                // size left after the removal.
                if (!mpc.isSinglePlayer()) {
                    gridOfCaps.remove(baseLevel.getUserCap());
                    baseLevel.getUserCap().setGridIdx(mpc.getMyPlayerGridId());
                    gridOfCaps.add(baseLevel.getUserCap().getGridIdx(), baseLevel.getUserCap());
                    gridOfCaps.get(0).changeGhostControl(baseLevel.getActiveCap());
                    baseLevel.setActiveCap(gridOfCaps.get(0));
                    idx = 0;
                    for (CapHandler cap : gridOfCaps) {
                        // Caps are numbered 0 upward in final grid order, so the IDs match list
                        // positions in both modes.
                        cap.setID(idx);//controla o id único de cada texture de nó
                        idx++;
                    }
                    getPlayersPicturesMP(gridOfCaps);
                } else {
                    baseLevel.setActiveCap(baseLevel.getUserCap());
                    idx = 0;
                    for (CapHandler cap : gridOfCaps) {
                        cap.setID(idx);//controla o id único de cada texture de nó
                        idx++;
                    }
                    getPlayersPicturesSP(baseLevel.getUserCap(), gridOfCaps);
                }
                // The starting grid and the live race positions are both refilled from the grid
                // order, with classification reset to 0.
                cfg.gridInitList.clear();
                cfg.racingPositionList.clear();
                idx = 0;
                for (CapHandler c : gridOfCaps) {
                    c.setClassification(0);
                    cfg.gridInitList.add(c);
                    cfg.racingPositionList.add(c);
                    rotInit[idx] = Quaternion.IDENTITY.clone();
                    idx++;
                }
            }

            int idx = 0;
            for (CapHandler c : gridOfCaps) {
                // Writes the stored rotation into the node's own rotation object and hands it to
                // the physics body.
                Quaternion quaternion = c.getCapNode().getLocalRotation();
                quaternion = QuaternionHelper.copy(rotInit[idx], quaternion);
                c.getCapPhysic().setPhysicsRotation(quaternion);
                idx++;
            }

            cfg.betterLaunchDistanceList.addAll(gridOfCaps);

            return gridOfCaps;
        }

    }

    /**
     * Registers four Petelequeira callbacks, and only when the level has a Petelequeira: shot
     * taken, shot not taken, Petelequeira hidden, and about to be shown. Each acts on whichever
     * cap is active when it fires.
     */
    public void setListeners() {


        BaseLevel level = baseLevel;
        if (level.getPetelequeira() != null) {
            level.getPetelequeira().regShootLogicListener(new Listener<PetelequeiraHandler>() {

                @Override
                public void update(PetelequeiraHandler v) {
                    CapHandler cap = baseLevel.getActiveCap();
                    // Stores the pose the shooter recorded at launch; revalidatePos can later move
                    // the cap back to it.
                    cap.getCapMoveStateVO().setTargetLastPhysicsPosOnShoot(v.getTargetLastPhysicsPosOnShoot());
                    cap.getCapMoveStateVO().setTargetLastPhysicsRotOnShoot(v.getTargetLastPhysicsRotOnShoot());
                    // A successful AI shot clears its failed-target record and fail counter.
                    if (cap.isAI()) {
                        cap.getCapMoveStateVO().setFailBestLaunchPos(null);
                        cap.getCapMoveStateVO().resetCountFailToShoot();
                    }

                    cfg.getPlayer().changeLogic(WaitCapStop.getInstance(cfg));
                    AudioNode sound = baseLevel.getFlickSound();

                    // The flick sound plays at a volume equal to the launch energy only above
                    // 0.33; at 0.2 it is suppressed while the hit sound below still plays at
                    // volume 0.2.
                    if (v.getLaunchEnergy() > 0.33f) {
                        sound.setVolume(v.getLaunchEnergy());
                        sound.playInstance();
                    } else {
                        ((AudioNodeVideoPlay) sound).disableVideoPlayFlag();
                    }

                    sound = baseLevel.getHitCapSound();
                    sound.setVolume(v.getLaunchEnergy());
                    sound.playInstance();

                }
            });
            level.getPetelequeira().regNotShootLogicListener(new Listener<PetelequeiraHandler>() {

                @Override
                public void update(PetelequeiraHandler v) {
                    CapHandler cap = baseLevel.getActiveCap();
                    // A shot that did not happen counts as a failure for an AI cap: its current
                    // target is recorded as failed, the counter and fail rate are updated and the
                    // AI logic runs again; getBestLaunchDirection then picks an alternate target.
                    // Human caps only get the flick sound.
                    if (cap.isAI()) {
                        cap.getCapMoveStateVO().setFailBestLaunchPos((cap.getCapMoveStateVO().getBestLaunchPos()));
                        cap.getCapMoveStateVO().countFailToShoot();
                        cap.getCapMoveStateVO().getAIData().computeRateFail();
                        cfg.getPlayer().changeLogic(PlayAI.getInstance(cfg));
                    }

                    AudioNode sound = baseLevel.getFlickSound();
                    if (v.getLaunchEnergy() > 0.33f) {
                        sound.setVolume(v.getLaunchEnergy());
                        sound.playInstance();
                    } else {
                        ((AudioNodeVideoPlay) sound).disableVideoPlayFlag();
                    }
                }
            });
            level.getPetelequeira().regOnHidePetelequeira(new Listener<PetelequeiraHandler>() {

                @Override
                public void update(PetelequeiraHandler v) {
                    // Only a body in group 08 is moved, to group 03 colliding with groups 02, 10
                    // and 08; the body is disabled while its groups change and enabled again
                    // afterwards.
                    RigidBodyControl rbc = baseLevel.getActiveCap().getCapPhysic();
                    if (rbc.getCollisionGroup() == PhysicsCollisionObject.COLLISION_GROUP_08) {
                        baseLevel.getActiveCap().getCapPhysic().setEnabled(false);
                        rbc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
                        rbc.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_02);
                        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_10);
                        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_08);
                        baseLevel.getActiveCap().getCapPhysic().setEnabled(true);
                    }
                }
            });

            level.getPetelequeira().regBeforeShowListener(new Listener<PetelequeiraHandler>() {

                // Scratch owned by this one listener so it does not share state with the static
                // helpers.
                private Vector3f updatePosAux = new Vector3f();

                @Override
                public void update(PetelequeiraHandler v) {
                    // Before the Petelequeira appears it is turned in the XZ plane toward the
                    // selection direction, or toward the best launch position when no selection
                    // direction exists; nothing turns when the cap has no best launch position.
                    CapHandler cap = baseLevel.getActiveCap();

                    cap.chageCollisionWith(cap);
                    if (cap.getCapMoveStateVO().getBestLaunchPos() != null) {
                        Vector3f capPos = cap.getCapPhysic().getPhysicsLocation(updatePosAux);

                        Vector3f dir = baseLevel.getVetorDeSelecao().getSelectVector().getSelDir();
                        Vector3f launchDir = cap.getCapMoveStateVO().getBestLaunchPos().subtract(capPos).normalize();
                        if (dir == null) {
                            dir = launchDir;
                        }
                        if (dir != null) {

                            baseLevel.getPetelequeira().lookAtXZ(dir);
                        }
                    }
                }
            });

        }

    }

    /**
     * Decides whether the active cap's resting place is valid. With no pre-shoot position it is
     * always valid. Otherwise a horizontal ray at height 0.2 runs from the cap toward the
     * pre-shoot position, limited to their distance; a hit within that distance whose horizontal
     * surface normal is under 90 degrees from the ray's travel direction marks the move invalid
     * and the returned pos is null, while the rotation is always filled.
     */
    public static PosRotVO checkValidMove(BaseLevel baseLevel) {

        PathTrack path = baseLevel.getPathTrack().getPath();
        Node collisionGroup = path.getTrackCollisionGroup();

        // Now we create the ray          
        CollisionResults cr = logic.checkValidMoveCrAux;
        cr.clear();
        VectorHelper.resetRay(logic.checkValidMoveRayAux);
        Ray ray = logic.checkValidMoveRayAux;
        Vector3f lastPos = baseLevel.getActiveCap().getCapMoveStateVO().getPreShootPos();
        Vector3f pos = baseLevel.getActiveCap().getCapPhysic().getPhysicsLocation(logic.checkValidMovePos0Aux);
        Vector3f dir = VectorHelper.copy(Vector3f.UNIT_Y, logic.checkValidMoveDirAux).negateLocal();

        Quaternion rot = baseLevel.getActiveCap().getCapPhysic().getPhysicsRotation(logic.checkValidMoveRotAux);
        Vector3f rayPos = VectorHelper.copy(pos, logic.checkValidMovePosAux);
        if (lastPos == null) {
            pos = baseLevel.getActiveCap().getCapPhysic().getPhysicsLocation(logic.checkValidMovePos0Aux);
        } else {

            // Example: cap at (10,3,0) and pre-shoot at (0,1,0) give ray origin (10,0.2,0),
            // direction (-1,0,0) and limit 10.
            dir = VectorHelper.copy(lastPos, logic.checkValidMoveDirAux);
            rayPos = VectorHelper.copy(pos, logic.checkValidMovePosAux);

            rayPos.setY(0.2f);
            dir = dir.setY(rayPos.getY());
            dir = dir.subtractLocal(rayPos);
            ray.setLimit(dir.length());
            dir = dir.normalizeLocal();

            Vector3f contactPoint = path.getNextPoint(collisionGroup, rayPos, Vector3f.ZERO, dir, ray, cr);


            if (contactPoint != null) {
                contactPoint = VectorHelper.copy(contactPoint, logic.checkValidMoveContactPointAux);
                Vector3f distance = contactPoint.subtractLocal(rayPos);
                float leg = distance.length();
                // Hits beyond the ray limit lie past the pre-shoot position and are ignored.
                if (leg <= ray.getLimit()) {
                    Vector3f normal = cr.getClosestCollision().getContactNormal();
                    normal.setY(0);
                    normal = normal.normalizeLocal();
                    distance.setY(0);
                    distance = distance.normalizeLocal();
                    float ang = distance.angleBetween(normal);
                    if (ang < FastMath.HALF_PI) {
                        pos = null;
                    }
                }
            }
            if (pos == null) {
                pos = null;
            }


        }
        // The returned object and its position are instance fields, overwritten by the next call.
        logic.checkValidMovePRAux.setPos(pos);
        logic.checkValidMovePRAux.setRot(rot);
        return logic.checkValidMovePRAux;
    }

    /**
     * Produces the launch target for the active cap. revalidatePos may first move the cap back to
     * a valid spot; if none exists the result is null. Otherwise the nearest track geometry is
     * stored in the move state and the farthest reachable point becomes the target. An AI cap that
     * failed to shoot, or has more than one invalid move, gets an alternate point instead.
     */
    public static BestLaunchDirectionVO getBestLaunchDirection(BaseLevel baseLevel, LogicVO cfg) {

        BestLaunchDirectionVO ret = null;
        Vector3f pos = revalidatePos(baseLevel, false);
        Vector3f fathestPoint = null;

        if (pos == null) {
            ret = null;//don't have where to go!
        } else {

            Geometry closeGeo = getCloseGeo(baseLevel, pos);
            baseLevel.getActiveCap().getCapMoveStateVO().setCloseGeo(closeGeo);
            ret = getFathestPoint(baseLevel, cfg, closeGeo);
            if (ret.getBestLaunchDirectionPosOri() != null) {
                fathestPoint = ret.getBestLaunchDirectionPosOri();
            }

            if (baseLevel.getActiveCap().isAI() && (baseLevel.getActiveCap().getCapMoveStateVO().getFailBestLaunchPos() != null || baseLevel.getActiveCap().getCapMoveStateVO().getCountInvalidMove() > 1)) {
                fathestPoint = getAlternatePoint(fathestPoint, closeGeo, baseLevel.getActiveCap());

            }
            ret.setBestLaunchDirectionPosFinal(fathestPoint);
        }
        return ret;

    }

    /**
     * Sweeps 70 horizontal rays at height 0.2 around the cap, starting along +X, and returns the
     * geometry of the nearest hit, or null when no ray hits anything.
     */
    private static Geometry getCloseGeo(BaseLevel baseLevel, Vector3f capPos) {

        float minDist = Float.MAX_VALUE;
        Geometry closeGeo = null;
        Vector3f pos = VectorHelper.copy(capPos, logic.getCloseGeoPosAux);
        Vector3f dir = VectorHelper.copy(Vector3f.UNIT_X, logic.getCloseDirAux);
        pos.setY(pos.getY());
        pos.setY(0.2f);
        float dist;


        PathTrack path = baseLevel.getPathTrack().getPath();
        Node collisionGroup = path.getTrackCollisionGroup();

        VectorHelper.resetRay(logic.getCloseGeoRayAux);
        Ray ray = logic.getCloseGeoRayAux;
        CollisionResults cr = logic.getCloseGeoCrAux;
        cr.clear();

        // sweeps the ray around the cap in 5-degree steps looking for the closest track geometry
        for (int i = 0; i < 70; i++) {
            ray.setOrigin(pos);
            ray.setDirection(dir);

            path.getNextPoint(collisionGroup, pos, Vector3f.ZERO, dir, ray, cr);

            CollisionResult c = cr.getClosestCollision();
            if (c != null) {
                dist = VectorHelper.copy(c.getContactPoint(), logic.getCloseGeoContactPointAux).subtractLocal(pos).length();
                if (dist < minDist) {
                    minDist = dist;
                    closeGeo = c.getGeometry();
                }
            }
            cr.clear();
            // Quaternion.multLocal(Vector3f) rotates the scratch direction in place, leaving the
            // constant quaternion unchanged.
            dir = Constants.QUATERNION_MAIS5Y.multLocal(dir);
        }
        return closeGeo;

    }

    /**
     * Projects capPos onto the line through closeGeo's middle point along its dirNextMiddle
     * direction, flattens it, snaps it to the terrain and writes it into store. Returns null when
     * store is null; closeGeo must carry both user-data entries.
     */
    public static Vector3f computeCapCircuitCenterPos(BaseLevel baseLevel, Vector3f capPos, Geometry closeGeo, Vector3f store) {
        if (store == null) {
            return null;
        }
        Vector3f ret = store;
        Vector3f middle = (Vector3f) closeGeo.getUserData("middle");
        Vector3f dirAux = (Vector3f) closeGeo.getUserData("dirNextMiddle");


        Vector3f dir = VectorHelper.copy(dirAux, logic.computeCapCircuitCenterPosDirAux);
        dir.normalizeLocal();
        Geometry arrow;
        // Debug markers in the scene, drawn only when the constant flag is on.
        if (Constants.DRAW_CAP_PATH_END_POINTS) {
            arrow = DrawLine.getArrow(ColorRGBA.Pink, Vector3f.UNIT_Y, 3f, baseLevel.getAssetManager());
            arrow.setLocalTranslation(middle.clone());
            arrow.getLocalTranslation().setY(capPos.getY());
            baseLevel.getRootNode().attachChild(arrow);
        }




        Vector3f posAux = logic.computeCapCircuitCenterPosDistAux;


        posAux = VectorHelper.copy(capPos, posAux);

        posAux = posAux.subtractLocal(middle);
        float leng = posAux.length();
        posAux = posAux.normalizeLocal();
        float ang = posAux.angleBetween(dir);


        // projects the cap position onto the segment's center line
        float posAngCos = FastMath.cos(ang) * leng;
        dir = dir.multLocal(posAngCos).addLocal(middle);
        dir.setY(0);
        dir = VectorHelper.copy(baseLevel.getPathTrack().getPath().getTerrainPoint(dir, Vector3f.UNIT_Y), dir);

        ret = VectorHelper.copy(dir, ret);

        if (Constants.DRAW_CAP_PATH_END_POINTS) {
            arrow = DrawLine.getArrow(ColorRGBA.Blue, dirAux, 3f, baseLevel.getAssetManager());
            arrow.setLocalTranslation(ret);
            baseLevel.getRootNode().attachChild(arrow);

            arrow = DrawLine.getArrow(ColorRGBA.Green, Vector3f.UNIT_Y, 3f, baseLevel.getAssetManager());
            arrow.setLocalTranslation(ret);
            baseLevel.getRootNode().attachChild(arrow);
        }

        return ret;

    }

    /**
     * Casts 17 horizontal rays at height 0.2 from the active cap, the first along closeGeo's
     * p1-to-p2 direction and each next one turned by the constant quaternion. The farthest hit
     * sets both the original and final target and its geometry; the geometry of the previous
     * record holder is kept as prevCloseGeo. With no hit the target stays unset.
     */
    private static BestLaunchDirectionVO getFathestPoint(BaseLevel baseLevel, LogicVO cfg, Geometry closeGeo) {

        BestLaunchDirectionVO ret = logic.getFathestPointVO;
        ret.reset();
        float dist;
        float maxDist = 0F;

        Vector3f pos = baseLevel.getActiveCap().getCapPhysic().getPhysicsLocation(logic.getFathestPointPosAux);
        baseLevel.getActiveCap().getCapMoveStateVO().getFailBestLaunchPos();

        Vector3f p1;
        Vector3f p2;
        pos.setY(pos.getY());
        pos.setY(0.2f);

        p1 = VectorHelper.copy((Vector3f) closeGeo.getUserData("p1"), logic.getFathestPointP1Aux);
        p2 = VectorHelper.copy((Vector3f) closeGeo.getUserData("p2"), logic.getFathestPointP2Aux);
        p1.setY(0.2f);
        p2.setY(0.2f);


        Vector3f dir = VectorHelper.copy(p2, logic.getFathestPointDirAux).subtractLocal(p1).normalizeLocal();
        Vector3f contactPoint;



        PathTrack path = baseLevel.getPathTrack().getPath();
        Node collisionGroup = path.getTrackCollisionGroup();

        VectorHelper.resetRay(logic.getFathestPointRayAux);
        Ray ray = logic.getFathestPointRayAux;
        logic.getFathestPointCrAux.clear();
        CollisionResults cr = logic.getFathestPointCrAux;

        for (int i = 0; i < 17; i++) {
            ray.setOrigin(pos);
            ray.setDirection(dir);
            path.getNextPoint(collisionGroup, pos, Vector3f.ZERO, dir, ray, cr);

            CollisionResult c = cr.getClosestCollision();
            if (c != null) {
                contactPoint = c.getContactPoint();
                contactPoint = VectorHelper.copy(contactPoint, logic.getFathestContactPointAux);
                // The contact point is copied before subtracting, so the collision's own point is
                // left intact for storing below.
                dist = contactPoint.subtractLocal(pos).length();

                if (dist > maxDist) {
                    maxDist = dist;
                    ret.setPrevCloseGeo(ret.getFinalCloseGeo());
                    ret.setFinalCloseGeo(c.getGeometry());
                    ret.setBestLaunchDirectionPosOri(c.getContactPoint());
                    ret.setBestLaunchDirectionPosFinal(ret.getBestLaunchDirectionPosOri());
                }

            }

            dir = Constants.QUATERNION_MENOS10Y.multLocal(dir);
        }


        return ret;



    }

    /**
     * Repeats the sweep from a point at the cap's physics height but at the X and Z of
     * prevCloseGeo's middle. Returns null when there is no level, no previous geometry, no middle
     * or no active cap.
     */
    public static Vector3f getSecondFathestPoint(BestLaunchDirectionVO res) {
        Vector3f ret = null;
        Vector3f startPoint = logic.getSecondFathestPointPosAux;
        Geometry geo = res.getPrevCloseGeo();
        if (logic.baseLevel != null && geo != null) {
            Vector3f middlePos = (Vector3f) geo.getUserData("middle");
            CapHandler cap = logic.baseLevel.getActiveCap();
            if (middlePos != null && cap != null) {
                RigidBodyControl rbc = cap.getCapPhysic();
                rbc.getPhysicsLocation(startPoint);
                startPoint.setX(middlePos.getX());
                startPoint.setZ(middlePos.getZ());
                ret = getSecondFathestPoint(startPoint, logic.baseLevel, geo);
            }
        }
        return ret;
    }

    /**
     * Same 17-ray sweep as getFathestPoint, started from startPoint. Returns the collision
     * result's own contact point for the farthest hit, not a copy, or null when startPoint or
     * closeGeo is null or no ray hits.
     */
    public static Vector3f getSecondFathestPoint(Vector3f startPoint, BaseLevel baseLevel, Geometry closeGeo) {
        Vector3f ret = null;
        if (startPoint != null && closeGeo != null) {
            float dist;
            float maxDist = 0F;
            Vector3f pos = VectorHelper.copy(startPoint, logic.getFathestPointPosAux);

            pos.setY(pos.getY());
            pos.setY(0.2f);

            Vector3f p1;
            Vector3f p2;

            p1 = VectorHelper.copy((Vector3f) closeGeo.getUserData("p1"), logic.getFathestPointP1Aux);
            p2 = VectorHelper.copy((Vector3f) closeGeo.getUserData("p2"), logic.getFathestPointP2Aux);
            p1.setY(0.2f);
            p2.setY(0.2f);


            Vector3f dir = VectorHelper.copy(p2, logic.getFathestPointDirAux).subtractLocal(p1).normalizeLocal();
            Vector3f contactPoint;



            PathTrack path = baseLevel.getPathTrack().getPath();
            Node collisionGroup = path.getTrackCollisionGroup();

            VectorHelper.resetRay(logic.getFathestPointRayAux);
            Ray ray = logic.getFathestPointRayAux;
            logic.getFathestPointCrAux.clear();
            CollisionResults cr = logic.getFathestPointCrAux;

            for (int i = 0; i < 17; i++) {
                ray.setOrigin(pos);
                ray.setDirection(dir);
                path.getNextPoint(collisionGroup, pos, Vector3f.ZERO, dir, ray, cr);

                CollisionResult c = cr.getClosestCollision();
                if (c != null) {
                    contactPoint = c.getContactPoint();
                    VectorHelper.copy(contactPoint, logic.getFathestContactPointAux);
                    dist = logic.getFathestContactPointAux.subtractLocal(pos).length();

                    if (dist > maxDist) {
                        maxDist = dist;
                        ret = contactPoint;
                    }

                }

                dir = Constants.QUATERNION_MENOS10Y.multLocal(dir);
            }



        }
        return ret;

    }

    /**
     * res must carry a previous close geometry, since its middle is read directly; that middle and
     * the second farthest point are the two targets blended.
     */
    public static Vector3f computBetterBestDist(Vector3f posOri, BestLaunchDirectionVO res) {

        Vector3f secondPos = getSecondFathestPoint(res);
        return computBetterBestDist(posOri, (Vector3f) res.getPrevCloseGeo().getUserData("middle"), secondPos);



    }

    /**
     * Flattens both targets to the origin's height and averages the two directions from the
     * origin. The average is kept only if it lies within 6.4 degrees of the first direction, and
     * is then scaled to the longer of the two lengths. Example: targets at (10,0,0) and (10,0,1)
     * from the origin give an angle near 2.86 degrees and a result near (10.04,0,0.50).
     */
    public static Vector3f computBetterBestDist(Vector3f oriPos, Vector3f distPos1, Vector3f distPos2) {

        Vector3f ret = null;
        if (distPos1 != null && distPos2 != null) {
            Vector3f dir1 = logic.computBetterBestDist1;
            Vector3f dir2 = logic.computBetterBestDist2;
            dir1 = VectorHelper.copy(distPos1, dir1);
            dir2 = VectorHelper.copy(distPos2, dir2);
            dir1.setY(oriPos.getY());
            dir2.setY(oriPos.getY());
            dir1 = dir1.subtractLocal(oriPos);
            dir2 = dir2.subtractLocal(oriPos);
            float maxDist = Math.max(dir1.length(), dir2.length());
            // jME interpolateLocal with 0.5 leaves the midpoint of the two vectors in dir2's
            // storage, so the result lives in an instance field.
            ret = dir2.interpolateLocal(dir1, 0.5f);
            ret = ret.normalizeLocal();
            float angDiff = ret.angleBetween(dir1.normalizeLocal());
            // Converts radians to degrees before the 6.4 degree test.
            angDiff = (angDiff * 57.295776f);
            if (angDiff > 6.4f) {
                ret = null;
            } else {
                ret = ret.multLocal(maxDist);
                ret.addLocal(oriPos);
            }

        }

        return ret;

    }

    /**
     * Valid position: it becomes the pre-shoot pose and is returned. Invalid, with moveToLastPos:
     * the cap is put back at its pose at the shot and checked once more without that option.
     * Otherwise the fallback is the close geometry's middle when the cap did not move, or the end
     * of its move path. The cap is dropped there with velocities cleared; null means no valid
     * spot.
     */
    private static Vector3f revalidatePos(BaseLevel baseLevel, boolean moveToLastPos) {

        PosRotVO pr = checkValidMove(baseLevel);

        Vector3f pos = pr.getPos();

        CapHandler cap = baseLevel.getActiveCap();

        if (pos == null) {

            cap.getCapMoveStateVO().getCapMovePath();

            if (moveToLastPos) {
                pos = cap.getCapMoveStateVO().getTargetLastPhysicsPosOnShoot();
                Quaternion rot = cap.getCapMoveStateVO().getTargetLastPhysicsRotOnShoot();
                cap.getCapPhysic().setPhysicsLocation(pos);
                cap.getCapPhysic().setPhysicsRotation(rot);
                pos = revalidatePos(baseLevel, false);
            } else {

                if (FastMath.abs(cap.getCapMoveStateVO().getCapMoveDistance()) == 0) {

                    pos = getMiddlePos(baseLevel);

                } else {
                    pos = cap.getCapMoveStateVO().getCapMovePath().getEndPos();

                }

                if (pos != null) {

                    // Drops the cap from 5 units above the fallback point with identity rotation, and
                    // records that as the new pre-shoot pose.
                    VectorHelper.copy(Vector3f.UNIT_Y, logic.revalidatePosMiddlePosAux).multLocal(5);
                    pos = logic.revalidatePosMiddlePosAux.addLocal(pos);
                    cap.getCapPhysic().setPhysicsLocation(pos);
                    cap.getCapPhysic().setPhysicsRotation(Quaternion.IDENTITY);

                    cap.getCapMoveStateVO().setPreShootPos(pos);
                    cap.getCapMoveStateVO().setPreShootRot(Quaternion.IDENTITY);

                }
            }
            if (pos != null) {
                cap.getCapPhysic().setLinearVelocity(Vector3f.ZERO);
                cap.getCapPhysic().setAngularVelocity(Vector3f.ZERO);
            }
        } else {

            cap.getCapMoveStateVO().setPreShootPos(pr.getPos());
            cap.getCapMoveStateVO().setPreShootRot(pr.getRot());
        }

        return pos;
    }      

    /**
     * Casts a ray straight up from height -10 under the close geometry's middle against the
     * level's track model and returns the hit, or null. Any exception, such as a missing close
     * geometry, is logged and yields null.
     */
    protected static Vector3f getMiddlePos(BaseLevel baseLevel) {
        Vector3f pos = null;
        try {
            CapHandler cap = baseLevel.getActiveCap();
            Vector3f middlePos = VectorHelper.copy((Vector3f) cap.getCapMoveStateVO().getCloseGeo().getUserData("middle"), logic.getMiddlePosPosAux);
            CollisionResults cr = logic.getMiddlePosCrAux;
            cr.clear();
            VectorHelper.resetRay(logic.getMiddlePosRayAux);
            Ray r = logic.getMiddlePosRayAux;

            middlePos.setY((float) -10);
            PathTrack path = baseLevel.getPathTrack().getPath(); 
             
            pos = path.getNextPoint(baseLevel.getActiveLevel().getPistaModel(), middlePos, Vector3f.ZERO,Vector3f.UNIT_Y, r, cr);

        } catch (Exception ex) {
            Logger.getLogger(StartGameLogic.class.getName()).log(Level.SEVERE, "Error: in getMiddlePos", ex);
        }
        return pos;


    }

    /**
     * With 2 to 4 failed shots the target moves from the geometry's middle toward bestPos by
     * 1/count: halfway at 2, a third at 3, a quarter at 4. That point is also stored as the best
     * launch position. Any other count places the target along dirNextMiddle, scaled by bestPos's
     * distance from the middle. The result lives in an instance field.
     */
    private static Vector3f getAlternatePoint(Vector3f bestPos, Geometry closeGeo, CapHandler cap) {

        VectorHelper.copy((Vector3f) closeGeo.getUserData("dirNextMiddle"), logic.getAlternateDirAux);
        Vector3f dir = logic.getAlternateDirAux;
        VectorHelper.copy((Vector3f) closeGeo.getUserData("middle"), logic.getAlternatePointMiddleAux);
        Vector3f middle = logic.getAlternatePointMiddleAux;
        Vector3f ret;

        if (cap.getCapMoveStateVO().getCountFailToShoot() > 1 && cap.getCapMoveStateVO().getCountFailToShoot() < 5) {
            ret = middle.interpolateLocal(bestPos, 1f / (float) cap.getCapMoveStateVO().getCountFailToShoot());
            cap.getCapMoveStateVO().setBestLaunchPos(ret);
        } else {
            ret = middle.addLocal(dir.multLocal(VectorHelper.copy(bestPos, logic.getAlternateBestPosAux).subtractLocal(middle).length()));
        }
        return ret;
    }

    /**
     * Returns false when the two directions are within 1.0471976 rad (60 degrees) of each other
     * and true when they are farther apart. A false result becomes true when the selection vector
     * is shorter than LINE_CURSOR_LIMIT. Example: 30 degrees with a long selection vector gives
     * false, and 90 degrees gives true.
     */
    public static boolean isCorrectDirLaunch(Vector3f dirLaunch, Vector3f correctDirLauch) {

        boolean ret = true;
        Vector3f dir = VectorHelper.copy(dirLaunch, logic.checkValidDirDirAux);
        Vector3f ref = VectorHelper.copy(correctDirLauch, logic.checkValidDirRef);

        dir.normalizeLocal();
        ref.normalizeLocal();
        float ang = dir.angleBetween(ref);
        if (ang <= 1.0471976f) {
            ret = false;
        }
        if (!ret) {

            SelectVectorHandler vs = logic.baseLevel.getPetelequeira().getVetorDeSelecao();
            if (vs != null && vs.getSelectVector().getLength() < Constants.LINE_CURSOR_LIMIT) {
                ret = true;
            }

        }

        return ret;
    }

    private void reposNavGuide() {
        reposNavGuide(null, null);
    }

    /**
     * Uses the saved camera data once and clears it: the guide position and both chase camera
     * rotations are restored. Without saved data the guide goes to posInit or a fixed default
     * point, and the camera is turned to face dirInit. When dirInit is null it faces the
     * horizontal direction from the first grid cap toward the guide. In both branches the camera
     * guide then copies the guide position.
     */
    private void reposNavGuide(Vector3f posInit, Vector3f dirInit) {

        this.expressRepos = false;
        CamDataVO aux = cfg.lastCamDataVO;
        cfg.lastCamDataVO = null;
        Camera cam = baseLevel.getCam();
        ChaseCamMod cc = baseLevel.getChaseCam();
        Vector3f guidePos = baseLevel.getNavGuideHandler().getNavGuidePos();
        if (aux != null) {
            // guidePos is the handler's own vector, so the copy moves it in place before it is set
            // as the next guide position.
            Vector3f pos = guidePos;
            VectorHelper.copy(aux.getNavGuidepos(), pos);
            baseLevel.getNavGuideHandler().setNextGuidePos(pos);
            cc.setTargetVRotation(aux.getChaseCamVRotation());
            cc.setTargetRotation(aux.getChaseCamRotation());
            this.expressRepos = true;
        } else {
            Vector3f dir;
            Vector3f p = guidePos;

            if (posInit == null) {
                p.setX(-17.5f);
                p.setZ(-50f);
                p.setY(25f);
            } else {
                VectorHelper.copy(posInit, p);
            }
            baseLevel.getNavGuideHandler().setNextGuidePos(p);
            if (dirInit == null) {
                dir = reposNavGuideDirAux;
                // dir starts as the first cap's position minus the guide's; flattened, negated and
                // normalized it points from that cap toward the guide.
                if (gridOfCaps.size() > 0) {
                    gridOfCaps.get(0).getCapPhysic().getPhysicsLocation(dir);
                    dir = dir.subtractLocal(p);
                    dir = dir.setY(0);
                    dir = dir.negateLocal().normalizeLocal();
                } else {
                    dir = VectorHelper.copy(Vector3f.UNIT_Z, dir);
                }
            } else {
                dir = dirInit;
            }
            Vector3f dirCam = cam.getDirection(reposNavGuideCamDirAux);
            dirCam = dirCam.setY(0);
            dirCam = dirCam.normalizeLocal();

            // The cross product's Y sign tells which side the target lies on: negative turns the
            // camera by -angle, otherwise by -(2π - angle). Example: 90 degrees on the positive
            // side turns -270 degrees.
            float angZ = dirCam.angleBetween(dir);
            dir = dir.crossLocal(dirCam);
            // Rotation is unlocked just for this one adjustment and locked again right after.
            cc.setCanRotate(true);
            if (dir.getY() < 0) {
                cc.rotateCamera(-angZ);
            } else {
                cc.rotateCamera(-(FastMath.TWO_PI - angZ));
            }
            cc.setCanRotate(false);


        }
        Vector3f camGuidePos = baseLevel.getNavGuideHandler().getCamGuidePos();
        VectorHelper.copy(guidePos, camGuidePos);
    }

    /**
     * The HUD is optional, but the player status indicator must exist. It is reset and disabled so
     * it stays hidden until a later logic enables it.
     */
    public static void resetHUD() {

        HUDHandler hud = logic.baseLevel.getHudHandler();

        if (hud != null) {
            hud.unBlockMsgUpdate();
            hud.hideFlag();
            hud.hideMsg();
            hud.hideTitle();
            hud.hideTimer();
            hud.hideClassification();
            hud.reset();
        }
        PlayerStatusIndicator statusInd = logic.baseLevel.getPlayerStatusIndicator();
        statusInd.reset();
        statusInd.setEnabled(false);

    }

    /**
     * Resets AI data, HUD, guides, selection vector and Petelequeira. When a user cap exists the
     * grid is rebuilt, offline caps hidden and every cap reset after placement; the camera guide
     * is repositioned and the first cap picked. Game start and end times go back to 0.
     */
    private void reset() {
        PlayAI.reset(cfg);
        resetHUD();
        DirectionalGuides dirGuide = baseLevel.getDirectionalGuide();
        if (dirGuide != null) {
            dirGuide.hideLaunchGuide();
            dirGuide.hidePath();
        }

        if (baseLevel.getVetorDeSelecao() != null) {
            baseLevel.getVetorDeSelecao().disable();

        }
        if (baseLevel.getPetelequeira() != null) {
            baseLevel.getPetelequeira().hidePetelequeiraImmediately(Constants.DUMMY_TPF);
        }

        if (baseLevel.getUserCap() != null) {
            setCapsGrid();
            hidOffLineCaps();
            for (CapHandler cap : gridOfCaps) {
                cap.reset();
            }
            reposNavGuide();
            // The active cap index is cleared to -1 before GetNextCap chooses the cap that plays.
            cfg.activeCap = -1;
            GetNextCap.getInstance(cfg).getNextCap();
            if (cfg.isSoundEnable()) {
                ((BaseLevel) cfg.level).enableSound();
            } else {
                ((BaseLevel) cfg.level).disableSound();
            }
            baseLevel.hideCapRender();

        }

        baseLevel.setGameInitTime(0L);
        baseLevel.setGameEndTime(0L);
    }

    /**
     * Start is the pre-shoot position projected onto the centre line of the stored close geometry;
     * end is the current physics position projected onto the centre line of its own nearest
     * geometry. The distance between them along the track is negated when the path runs backward.
     */
    public static PathVO computeCapPath(CapHandler cap, BaseLevel baseLevel, PathVO path) {

        PathVO ret = path;
        Vector3f startPos;
        Vector3f endPos;

        CapMoveStateVO capMoveStateVO = baseLevel.getActiveCap().getCapMoveStateVO();

        startPos = computeCapCircuitCenterPos(baseLevel, capMoveStateVO.getPreShootPos(), capMoveStateVO.getCloseGeo(), logic.computeCapPathStartPosAux);
        cap.getCapPhysic().getPhysicsLocation(logic.computeCapPathCapPosAux);
        Geometry closeGeo = getCloseGeo(baseLevel, logic.computeCapPathCapPosAux);
        endPos = computeCapCircuitCenterPos(baseLevel, logic.computeCapPathCapPosAux, closeGeo, logic.computeCapPathEndPosAux);


        try {
            ret = findPath(baseLevel, baseLevel.getActiveCap().getCapMoveStateVO().getCloseGeo(), closeGeo, startPos, endPos, ret);

            // The path lines are rebuilt by findPath but hidden straight away; only the distance
            // and end points are used here.
            baseLevel.getDirectionalGuide().hidePath();
        } catch (Exception ex) {
            ex.getMessage();
        }

        if (!ret.isFowardDir()) {
            ret.setDistance(-ret.getDistance());
        }

        return ret;

    }

    /**
     * Both geometries must carry an Integer "id" user-data entry, which indexes the track segment
     * list.
     */
    private static PathVO findPath(BaseLevel baseLevel, Geometry startCloseGeo, Geometry endCloseGeo, Vector3f startPos, Vector3f endPos, PathVO path) throws Exception {


        int startId = (Integer) startCloseGeo.getUserData("id");
        int endId = (Integer) endCloseGeo.getUserData("id");

        return findPath(baseLevel, startId, endId, startPos, endPos, path);
    }

    /**
     * Clears the shared path node and raises both end points by the constant height, changing the
     * caller's vectors. Direction comes from segment count, or for one segment from the angle with
     * its direction. The walk then follows next or previous segments, drawing and summing one line
     * per step from the previous point to each segment's height point. Example forward from 3 to
     * 5: lines start-h4, h4-h5, h5-end.
     */
    public static PathVO findPath(BaseLevel baseLevel, int startId, int endId, Vector3f startPos, Vector3f endPos, PathVO path) throws Exception {
        Vector3f pos;
        Vector3f findPathDistanceAux = logic.findPathDistanceAux;
        float distance = 0;
        PathVO ret = path;
        Node pathNode = baseLevel.getDirectionalGuide().getPathNode();
        pathNode.detachAllChildren();
        ret.setNode(pathNode);
        ret.setStartId(startId);
        ret.setEndId(endId);

        PathTrack pathTrack = baseLevel.getPathTrack().getPath();
        ArrayList<TrackSegmentVO> trackList = (ArrayList<TrackSegmentVO>) pathTrack.getSegList();
        TrackSegmentVO track = trackList.get(startId);
        Vector3f prevPos = startPos;
        // Both vectors passed in are modified here, so the caller's start and end positions end up
        // raised.
        float deltaH = Constants.GET_CAP_PATH_DIST_END_POINTS_HEIGHT;
        startPos.setY(startPos.getY() + deltaH);
        endPos.setY(endPos.getY() + deltaH);
        ret.setFowarDir(isFowardMove(startId, endId, trackList));
        if (startId == endId) {
            pathNode.attachChild(track.getLine());
            track.updateLine(startPos, endPos);
            distance += getDistance(startPos, endPos);
            // Inside one segment direction is decided by the angle with that segment's direction,
            // replacing the count-based result set just above.
            ret.setFowarDir(isFowardMove(startPos, endPos, track));

        } else {
            if (ret.isFowardDir()) {
                // The walk ends only on reaching endId; the count-based direction check above
                // throws first when endId is not reachable from startId.
                while (true) {
                    track = track.getNextSeg();
                    // Each segment owns a scratch vector, so prevPos keeps pointing at the
                    // previous segment's point after the next step.
                    pos = VectorHelper.copy(track.getHeight(), track.getPosAux());
                    pos.setY(track.getHeight().getY() + deltaH);
                    if (track.getSequence() == endId) {
                        pathNode.attachChild(track.getPrevSeg().getLine());
                        track.getPrevSeg().updateLine(prevPos, pos);
                        distance += getDistance(prevPos, pos);
                        pathNode.attachChild(track.getLine());
                        track.updateLine(pos, endPos);
                        distance += getDistance(pos, endPos);
                        break;

                    }
                    pathNode.attachChild(track.getPrevSeg().getLine());
                    track.getPrevSeg().updateLine(prevPos, pos);
                    distance += getDistance(prevPos, pos);
                    prevPos = pos;
                }
            } else {
                while (true) {
                    track = track.getPrevSeg();
                    pos = VectorHelper.copy(track.getHeight(), track.getPosAux());
                    pos.setY(track.getHeight().getY() + deltaH);
                    if (track.getSequence() == endId) {
                        pathNode.attachChild(track.getNextSeg().getLine());
                        track.getNextSeg().updateLine(prevPos, pos);
                        distance += getDistance(prevPos, pos);
                        pathNode.attachChild(track.getLine());
                        track.updateLine(pos, endPos);
                        distance += getDistance(pos, endPos);
                        break;

                    }
                    pathNode.attachChild(track.getNextSeg().getLine());
                    track.getNextSeg().updateLine(prevPos, pos);
                    distance += getDistance(prevPos, pos);
                    prevPos = pos;
                }
            }
        }

        ret.setStartPos(startPos);
        ret.setEndPos(endPos);
        ret.setDistance(distance);

        // The first and last lines may be trimmed afterwards, which also changes the distance and
        // end points.
        checkEndSegments(ret, deltaH, trackList, pathNode);

        return ret;
    }

    /**
     * When start and end segments differ, checks the corner after the first line and before the
     * last. If the two lines meet at 90 degrees or less, the end line is dropped and the
     * neighbour's end moves to the projection of the dropped line's far point. The distance is
     * corrected to match. Example: first line from (3,0,4) to B at the origin, next line from B to
     * (10,0,0): 53 degrees, new start about (3,0,0), distance 15 becomes 7.
     */
    private static void checkEndSegments(PathVO ret, float deltaH, ArrayList<TrackSegmentVO> trackList, Node pathNode) {
        TrackSegmentVO track;
        TrackSegmentVO trackNext;
        TrackSegmentVO trackPrev;
        Vector3f dir1 = logic.dir1Aux;
        Vector3f dir2 = logic.dir2Aux;
        float ang;
        float leng1;
        float leng2;

        if (ret.getStartId() != ret.getEndId()) {
            //Start Segment

            track = trackList.get(ret.getStartId());
            if (ret.isFowardDir()) {

                dir1 = VectorHelper.copy(track.getLineStartPos(), dir1);
                dir1.subtractLocal(track.getLineEndPos());
                leng1 = dir1.length();
                dir1 = dir1.normalizeLocal();

                trackNext = track.getNextSeg();
                dir2 = VectorHelper.copy(trackNext.getLineEndPos(), dir2);
                dir2.subtractLocal(trackNext.getLineStartPos());
                leng2 = dir2.length();
                dir2 = dir2.normalizeLocal();

                ang = dir1.angleBetween(dir2);
                // 57.295776 converts radians to degrees.
                if (ang * 57.295776f <= 90) {
                    ret.setDistance(ret.getDistance() - leng1 - leng2);
                    pathNode.detachChild(track.getLine());
                    ret.setStartId(trackNext.getSequence());

                    dir2 = dir2.multLocal(FastMath.cos(ang) * leng1).addLocal(trackNext.getHeight());
                    dir2.setY(dir2.getY() + deltaH);
                    VectorHelper.copy(dir2, trackNext.getLineStartPos());
                    trackNext.updateLine(trackNext.getLineStartPos(), trackNext.getLineEndPos());

                    dir2 = VectorHelper.copy(trackNext.getLineEndPos(), dir2);
                    dir2.subtractLocal(trackNext.getLineStartPos());
                    ret.setDistance(ret.getDistance() + dir2.length());
                    ret.setStartPos(trackNext.getLineStartPos());

                }
            } else {

                dir1 = VectorHelper.copy(track.getLineStartPos(), dir1);
                dir1.subtractLocal(track.getLineEndPos());
                leng1 = dir1.length();
                dir1 = dir1.normalizeLocal();

                trackPrev = track.getPrevSeg();
                dir2 = VectorHelper.copy(trackPrev.getLineEndPos(), dir2);
                dir2.subtractLocal(trackPrev.getLineStartPos());
                leng2 = dir2.length();
                dir2 = dir2.normalizeLocal();

                ang = dir1.angleBetween(dir2);
                if (ang * 57.295776f <= 90) {
                    ret.setDistance(ret.getDistance() - leng1 - leng2);
                    pathNode.detachChild(track.getLine());
                    ret.setStartId(trackPrev.getSequence());

                    dir2 = dir2.multLocal(FastMath.cos(ang) * leng1).addLocal(trackPrev.getHeight());
                    dir2.setY(dir2.getY() + deltaH);
                    VectorHelper.copy(dir2, trackPrev.getLineStartPos());
                    trackPrev.updateLine(trackPrev.getLineStartPos(), trackPrev.getLineEndPos());

                    dir2 = VectorHelper.copy(trackPrev.getLineEndPos(), dir2);
                    dir2.subtractLocal(trackPrev.getLineStartPos());
                    ret.setDistance(ret.getDistance() + dir2.length());
                    ret.setStartPos(trackPrev.getLineStartPos());

                }
            }
        }

        // Checked again because trimming the start can make start and end the same segment.
        if (ret.getStartId() != ret.getEndId()) {
            //End_Segment
            track = trackList.get(ret.getEndId());

            if (ret.isFowardDir()) {

                dir1 = VectorHelper.copy(track.getLineEndPos(), dir1);
                dir1.subtractLocal(track.getLineStartPos());
                leng1 = dir1.length();
                dir1 = dir1.normalizeLocal();

                trackPrev = track.getPrevSeg();
                dir2 = VectorHelper.copy(trackPrev.getLineStartPos(), dir2);
                dir2.subtractLocal(trackPrev.getLineEndPos());
                leng2 = dir2.length();
                dir2 = dir2.normalizeLocal();

                ang = dir1.angleBetween(dir2);
                if (ang * 57.295776f <= 90) {
                    ret.setDistance(ret.getDistance() - leng1 - leng2);
                    pathNode.detachChild(track.getLine());
                    ret.setEndId(trackPrev.getSequence());

                    dir2 = dir2.multLocal(FastMath.cos(ang) * leng1).addLocal(track.getHeight());
                    dir2.setY(dir2.getY() + deltaH);
                    VectorHelper.copy(dir2, trackPrev.getLineEndPos());
                    trackPrev.updateLine(trackPrev.getLineStartPos(), trackPrev.getLineEndPos());

                    dir2 = VectorHelper.copy(trackPrev.getLineEndPos(), dir2);
                    dir2.subtractLocal(trackPrev.getLineStartPos());
                    ret.setDistance(ret.getDistance() + dir2.length());
                    ret.setEndPos(trackPrev.getLineEndPos());

                }
            } else {

                dir1 = VectorHelper.copy(track.getLineEndPos(), dir1);
                dir1.subtractLocal(track.getLineStartPos());
                leng1 = dir1.length();
                dir1 = dir1.normalizeLocal();

                trackNext = track.getNextSeg();
                dir2 = VectorHelper.copy(trackNext.getLineStartPos(), dir2);
                dir2.subtractLocal(trackNext.getLineEndPos());
                leng2 = dir2.length();
                dir2 = dir2.normalizeLocal();

                ang = dir1.angleBetween(dir2);
                if (ang * 57.295776f <= 90) {
                    ret.setDistance(ret.getDistance() - leng1 - leng2);
                    pathNode.detachChild(track.getLine());
                    ret.setEndId(trackNext.getSequence());

                    dir2 = dir2.multLocal(FastMath.cos(ang) * leng1).addLocal(track.getHeight());
                    dir2.setY(dir2.getY() + deltaH);
                    VectorHelper.copy(dir2, trackNext.getLineEndPos());
                    trackNext.updateLine(trackNext.getLineStartPos(), trackNext.getLineEndPos());

                    dir2 = VectorHelper.copy(trackNext.getLineEndPos(), dir2);
                    dir2.subtractLocal(trackNext.getLineStartPos());
                    ret.setDistance(ret.getDistance() + dir2.length());
                    ret.setEndPos(trackNext.getLineEndPos());

                }
            }
        }
    }

    /**
     * Counts segments from start to end inclusive, stepping forward. It throws if the start
     * segment is null or the end is not reached within the list size. Forward when that count is
     * no more than the rest of the list. Example with 10 segments: 2 to 5 counts 4, which is
     * forward, and 2 to 9 counts 8, which is backward.
     */
    private static boolean isFowardMove(int startId, int endId, ArrayList<TrackSegmentVO> trackList) throws Exception {
        boolean ret = true;
        int countSeg = 0;
        TrackSegmentVO track = trackList.get(startId);
        if (track == null) {
            throw new Exception("Invalid startID!");
        }
        countSeg++;
        while (true) {
            if (track.getSequence() != endId) {
                track = track.getNextSeg();
                countSeg++;
                if (countSeg > trackList.size()) {
                    throw new Exception("Invalid end ID!");
                }

            } else {
                break;
            }
        }

        if (countSeg > (trackList.size() - countSeg)) {
            ret = false;
        }

        return ret;
    }

    /**
     * Forward when the direction from start to end is within 90 degrees of the segment's
     * direction.
     */
    private static boolean isFowardMove(Vector3f startPos, Vector3f endPos, TrackSegmentVO track) {
        boolean ret = true;
        Vector3f dir = logic.isFowardMoveDirAux;
        dir = VectorHelper.copy(endPos, dir);
        dir.subtractLocal(startPos).normalizeLocal();

        float ang = dir.angleBetween(track.getDirection());
        if (Math.abs(ang) > FastMath.HALF_PI) {
            ret = false;
        }
        return ret;

    }

    /**
     * Straight-line distance computed in an instance scratch vector, so neither argument is
     * modified.
     */
    private static float getDistance(Vector3f startPos, Vector3f endPos) {
        Vector3f distV = logic.getDistanceDistAux;

        distV = VectorHelper.copy(endPos, distV);
        distV.subtractLocal(startPos);
        return distV.length();
    }

    private void resetClassification() {


        cfg.resetClassificationsLists();
    }

    /**
     * Overwrites each cap's grid index with its list position, replacing the multiplayer grid id
     * set earlier.
     */
    private void getCapGridIdx() {

        for (int idx = 0; idx < cfg.gridList.size(); idx++) {
            cfg.gridList.get(idx).setGridIdx(idx);
        }
    }

    /**
     * Gives each cap the texture file mapped to the scheduler node at the same position, so the
     * scheduler list must be in grid order and at least as long. Nothing happens if the local
     * node, control manager or scheduler is missing.
     */
    private void getPlayersPicturesMP(List<CapHandler> gridOfCaps) {
        Map<String, String> textList;
        List<com.garbenia.protocolo.pmpr.common.Node> orderedList;
        String fileName;
        int idx;
        NodeLocal nl = mpc.getNodeLocal();
        if (nl != null) {
            ControlManager cm = nl.getControlManager();
            if (cm != null) {
                Scheduler sc = cm.getScheduler();
                if (sc != null) {
                    textList = mpc.getNodePrintTextures();
                    orderedList = sc.getNodeOrderedList();
                    idx = 0;
                    for (CapHandler cap : gridOfCaps) {
                        fileName = textList.get(orderedList.get(idx).getId());
                        idx++;
                        cap.setPicTopMP(fileName);
                    }
                }

            }
        }
    }

    /**
     * Only the user cap gets a picture: the file name of the configured print path. The
     * multiplayer picture of every cap is cleared.
     */
    private void getPlayersPicturesSP(CapHandler userCap, List<CapHandler> gridOfCaps) {
        TexturePathVO textPaths = baseLevel.getLogicCfg().textPaths;
        if (textPaths != null && textPaths.getCapTextPrintPath() != null) {
            File f = new File(textPaths.getCapTextPrintPath());
            userCap.setPicTop(f.getName());
        }
        for (CapHandler handler : gridOfCaps) {
            handler.setPicTopMP(null);
        }
    }

    /**
     * A node's server list order indexes the starting grid list, so each offline player's cap is
     * hidden; single player skips this.
     */
    private void hidOffLineCaps() {
        if (!mpc.isSinglePlayer()) {
            for (com.garbenia.protocolo.pmpr.common.Node n : mpc.getNodesList()) {
                if (n.isOffLine()) {
                    CapHandler cap = cfg.gridInitList.get(n.getServerListOrder());
                    cap.hide();
                }
            }
        }
    }

    private void teste() {
        if (cfg.gridList.size() > 1) {
            CapHandler c = cfg.gridList.get(0);
            RigidBodyControl rbc = c.getCapPhysic();
            Vector3f pos = new Vector3f(166.28955f, 20.200363f, 44.645695f);
            rbc.setPhysicsLocation(pos);
            Quaternion rot = new Quaternion(0.9351582f, 0.118798465f, -0.33044973f, 0.046573725f);
            rbc.setPhysicsRotation(rot);
            c.getCapSpatial().setLocalTranslation(pos);
            c.getCapSpatial().setLocalRotation(rot);

            c = cfg.gridList.get(1);
            rbc = c.getCapPhysic();
            pos = new Vector3f(157.43108f, 18.310976f, 49.628475f);
            rbc.setPhysicsLocation(pos);
            rot = new Quaternion(0.769994f, 0.063443445f, -0.6316158f, 0.064386465f);
            rbc.setPhysicsRotation(rot);
            c.getCapSpatial().setLocalTranslation(pos);
            c.getCapSpatial().setLocalRotation(rot);
        }
    }
}

/*
 * Builds and tracks the caps of a race inside a jMonkeyEngine scene with Bullet physics. The first
 * call to getInstance creates a root cap, which loads the mesh, material and collision shapes once
 * into static fields and derives the global size constants from the loaded model; getClone on that
 * root then creates further caps, each with its own hidden geometry and kinematic rigid body. Only
 * the root creates the two ghost sensor controls, and clones hold references to them, so
 * changeGhostControl can move the sensors from one cap's spatial to another's. Each cap also
 * counts laps from its rotation around a pivot and stores its classification, grid slot and icons.
 * init must run before physics or picture use, and dispose on the root disposes every clone first
 * and queues physics removal on the physics space.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.capsracing.niveis.logic.CapMoveStateVO;
import com.garbenia.games.core.jmonkey.extents.physics.BulletAppStateBugFixed;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.path.RotationControlXZVO;
import com.garbenia.games.core.petelequeira.vectorUtils.CursorControl;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.games.handlers.Handler;
import com.jme3.asset.AssetManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.collision.shapes.CylinderCollisionShape;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.control.GhostControl;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.material.Material;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.ui.Picture;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A root instance owns cloneList and the live cap counter; every clone keeps that root in parent
 * and forwards count and id queries to it.
 */
public class CapHandler implements Handler {

    private Node capNode;
    private RigidBodyControl capPhysic;
    private Spatial capSpatial;
    /**
     * Shared by all caps; capMesh doubles as the flag for whether the shared assets are already
     * loaded.
     */
    private static Mesh capMesh;
    private static Material matCap;
    private GhostControl capGhostControlInternal;
    private GhostControl capGhostControlExternal;
    private CapMoveStateVO capMoveStateVO;
    private CursorControl cursorControl;
    private BulletAppStateBugFixed bulletAppState;
    private AssetManager assetManager;
    private Picture picTop;
    private Picture picTopMP;
    private GameApp application;
    private RotationControlXZVO lapControl;
    private int lapNum;
    private float shiftToFinishLine;
    private int classification;
    // The Collision shape for the Cap.
    private static CollisionShape capShapeRef;
    /**
     * Enlarged copy of capShapeRef, scaled 1.25 by 1.8 by 1.25 over the reference scale, used by
     * the internal ghost sensor.
     */
    private static CollisionShape capShapeGhostInternalSensor;
    /**
     * Non-null only on the root; set to null when the root is disposed.
     */
    private List<CapHandler> cloneList = null;
    private int ID = 0;
    private boolean show = true;
    private Node parentNode;
    private String topImage;
    private boolean initOk = false;
    private int playerType = 0;
    private CapHandler parent = null;
    /**
     * The single root instance, cleared on its dispose so the next getInstance builds a new root.
     */
    private static CapHandler capHander = null;
    private float SCALE = Constants.CAP_SCALE;
    private int gridIdx = -1;
    private int capCount = 0;
    private Vector3f defaultVelocity = Vector3f.ZERO.clone();
    private Vector3f defaultAngularVelocity = Vector3f.ZERO.clone();
    /**
     * Scratch vector reused by getMoveSucess so each call avoids allocating a new position.
     */
    private Vector3f getMoveSucessPosAux = new Vector3f();

    /**
     * Clone constructor: it has a parent and no clone list of its own, so its counter and id
     * lookups go through the parent.
     */
    private CapHandler(CapHandler parent, GameApp application, BulletAppStateBugFixed bulletAppState, Node parentNode, int playerType) {
        this.capNode = new Node("Cap");
        this.lapNum = 0;
        this.shiftToFinishLine = 0.0f;
        this.classification = 0;
        this.capMoveStateVO = new CapMoveStateVO(this);
        this.parent = parent;
        initCapHandler(application, bulletAppState, parentNode, playerType);
    }

    /**
     * Root constructor; the list capacity of 12 is only an initial size, not a limit on clones.
     */
    private CapHandler(GameApp application, BulletAppStateBugFixed bulletAppState, Node parentNode, int playerType) {
        this.capNode = new Node("Cap");
        this.lapNum = 0;
        this.shiftToFinishLine = 0.0f;
        this.classification = 0;
        this.capMoveStateVO = new CapMoveStateVO(this);
        cloneList = new ArrayList<CapHandler>(12);
        initCapHandler(application, bulletAppState, parentNode, playerType);
    }

    /**
     * After the first call every argument is ignored and the existing root is returned.
     */
    public static CapHandler getInstance(GameApp app, BulletAppStateBugFixed bulletAppState, Node rootNode, int playerType) {
        if (capHander == null) {
            synchronized (CapHandler.class) {
                if (capHander == null) {
                    capHander = new CapHandler(app, bulletAppState, rootNode, playerType);
                }
            }
        }
        return capHander;
    }

    /**
     * Loads shared assets on first use, then picks this cap's ID and builds its geometry; called
     * from both constructors before init.
     */
    private void initCapHandler(GameApp application, BulletAppStateBugFixed bulletAppState, Node parentNode, int playerType) {
        this.application = application;
        this.assetManager = application.getAssetManager();
        this.bulletAppState = bulletAppState;
        this.parentNode = parentNode;
        this.playerType = playerType;
        this.cursorControl = new CursorControl(this.application.getCamera());

        // mesh, material and shapes are shared by all caps and loaded only once
        if (capMesh == null) {
            matCap = assetManager.loadMaterial("Models/cap/shape_ref/cap_shape_ref.j3m");
            Node aux = (Node) assetManager.loadModel("Models/cap/shape_ref/cap_shape_ref.mesh.j3o");
            // Only the mesh of the model's first child is kept; the model's own node is just used
            // to size the collision shapes.
            capMesh = ((Geometry) aux.getChild(0)).getMesh();
            // Scaling before building the shape makes the collision shape match the scaled
            // geometry that every cap uses.
            aux.scale(SCALE);
            capShapeRef = CollisionShapeFactory.createDynamicMeshShape(aux);
            BoundingBox wb = (BoundingBox) aux.getWorldBound();
            // Both globals come from the model width (twice the X half-extent): for a half-extent
            // of 0.5, CONVERT_TO_CM is 2.8 and the maximum move distance is 10.71.
            Constants.CONVERT_TO_CM = 2.8f / (2 * wb.getXExtent());
            Constants.CONFIG_DEFAULT_MAX_CAP_MOVE_DISTANCE_VALUE = 21.42f * wb.getXExtent();
            // enlarged copy of the cap shape used as internal sensor
            aux.scale(1.25f, 1.8f, 1.25f);
            capShapeGhostInternalSensor = CollisionShapeFactory.createDynamicMeshShape(aux);
        }

        // The search starts at the live cap count and steps upward past ids used by the root or
        // its clones: with root 0 and clones 1 and 2, disposing clone 1 leaves count 2, so the
        // next clone skips the busy 2 and gets ID 3.
        int capCountAux = getCapCount();
        capCountAux++;
        while (isIdInUse(capCountAux - 1)) {
            capCountAux++;
        }
        this.ID = capCountAux - 1;
        // The geometry name uses the one-based number, so ID 3 gives cap_4.
        this.capSpatial = new Geometry("cap_" + (capCountAux), capMesh);
        capSpatial.setMaterial(matCap);
        capSpatial.scale(SCALE);

        // The geometry is never drawn; only its controls and position matter in the scene.
        capSpatial.setCullHint(Spatial.CullHint.Always);

        // Icon files are numbered from 1, so ID 0 uses player_icon_1.png.
        this.topImage = "Textures/Cap/player_icons/player_icon_" + (ID + 1) + ".png";
        // Counts on the root, so the next cap's search starts one id higher.
        incCapCount();
    }

    public int getGridIdx() {
        return gridIdx;
    }

    public void setGridIdx(int gridIdx) {
        this.gridIdx = gridIdx;
    }

    @Override
    public void init() {
        init(false);
    }

    /**
     * Guarded by initOk, so repeated calls do nothing; clones pass true and skip creating ghost
     * sensors.
     */
    private void init(boolean isClone) {
        if (!initOk) {
            setBulletAppState(bulletAppState);
            //INICIALIZACAO
            capPhysic = new RigidBodyControl(capShapeRef, 200f);
            capSpatial.addControl(capPhysic);
            capPhysic.setAngularDamping(0.75f);
            capPhysic.setLinearDamping(0.125f);
            capPhysic.setFriction(1.4f);
            // Starts kinematic, so the body follows the spatial instead of being moved by the
            // simulation.
            capPhysic.setKinematic(true);
            bulletAppState.getPhysicsSpace().add(capPhysic);

            // Only the root builds the sensors; getClone hands the same two controls to every
            // clone afterwards.
            if (!isClone) {
                // ghost control for otherCaps to see other Caps when simulating moves
                CollisionShape capGhostControlShapeInternal = capShapeGhostInternalSensor;
                // Cylinder with half-extents 2.8, 1.8 and 1 along axis 1, the Y axis.
                CollisionShape capGhostControlShapeExternal = new CylinderCollisionShape(new Vector3f(2.8f, 1.8f, 1f), 1);

                capGhostControlInternal = new GhostControl(capGhostControlShapeInternal);
                capGhostControlExternal = new GhostControl(capGhostControlShapeExternal);
                capSpatial.addControl(capGhostControlExternal);
                capSpatial.addControl(capGhostControlInternal);

                // Both sensors sit in their own groups (4 and 6) and detect only group 5.
                capGhostControlExternal.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_04);
                capGhostControlExternal.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_05);
                capGhostControlInternal.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_06);
                capGhostControlInternal.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_05);

                bulletAppState.getPhysicsSpace().add(capGhostControlExternal);
                bulletAppState.getPhysicsSpace().add(capGhostControlInternal);
            }

            // setCollideWithGroups replaces the mask before the adds; the result, groups 2, 3, 5,
            // 7, 8 and 10, is the same mask chageCollisionWith sets.
            capPhysic.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_08);
            capPhysic.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_02);
            capPhysic.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
            capPhysic.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_05);
            capPhysic.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_10);
            capPhysic.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_07);
            capPhysic.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_08);

            // Scene path is parentNode, then capNode, then capSpatial.
            getCapNode().attachChild(capSpatial);
            parentNode.attachChild(getCapNode());

            // Prepares the geometry for rendering ahead of its first frame.
            application.getRenderManager().preloadScene(capSpatial);

            picTop = new Picture(capSpatial.getName());
            picTop.setImage(assetManager, topImage, true);
            initOk = true;
        }
    }

    public CapMoveStateVO getCapMoveStateVO() {
        return capMoveStateVO;
    }

    public CursorControl getCursorControl() {
        return cursorControl;
    }

    public int getClassification() {
        return classification;
    }

    public void setClassification(int classification) {
        this.classification = classification;
    }

    public float getShiftToFinishLine() {
        return shiftToFinishLine;
    }

    public void setShiftToFinishLine(float shiftToFinishLine) {
        this.shiftToFinishLine = shiftToFinishLine;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setLapControl(RotationControlXZVO lapControl) {
        this.lapControl = lapControl;
        lapNum = 0;
    }

    /**
     * Needs setLapControl to have been called; copies the new pivot into the existing pivot vector
     * and restarts the lap count.
     */
    public void resetLapControl(Vector3f newPivotPoint) {
        VectorHelper.copy(newPivotPoint, lapControl.getPivotPoint());
        lapControl.reset();
        lapNum = 0;
    }

    public RotationControlXZVO getLapControl() {
        return lapControl;
    }

    /**
     * Adds at most one lap per call, when the rotation minus the finish line shift drops below
     * minus one turn per lap: at lapNum 0, a value of -6.3 passes -6.2832 and gives lap 1, and the
     * next threshold is -12.566. Returns the stored count unchanged when no lap control is set.
     */
    public int computeLap(Vector3f pos) {
        if (lapControl != null) {
            float newRotPos = lapControl.setNewRotPos(pos);
            float rotPos = newRotPos - getShiftToFinishLine();
            // one full turn (2*PI) per completed lap
            if (rotPos < -6.2831855f * (lapNum + 1)) {
                lapNum++;
            }
        }
        return lapNum;
    }

    public int getLapNum() {
        return lapNum;
    }

    public void setLapNum(int lapNum) {
        this.lapNum = lapNum;
    }

    public boolean isAI() {
        return playerType == 1;
    }

    /**
     * Only the root makes clones; any other cap gets null. The new cap takes its ID before joining
     * cloneList, then gets physics and the root's sensor references without attaching them to its
     * spatial.
     */
    public synchronized CapHandler getClone(int playerType) {
        CapHandler newCap;
        if (!this.equals(capHander)) {
            newCap = null;
        } else {
            newCap = new CapHandler(this, application, bulletAppState, parentNode, playerType);
            cloneList.add(newCap);
            newCap.init(true);
            newCap.capGhostControlExternal = this.capGhostControlExternal;
            newCap.capGhostControlInternal = this.capGhostControlInternal;
        }
        return newCap;
    }

    public Spatial getCapSpatial() {
        return capSpatial;
    }

    public void setBulletAppState(BulletAppStateBugFixed bulletAppState) {
        this.bulletAppState = bulletAppState;
    }

    public void setAssetManager(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /**
     * Runs on the physics queue; the returned cap is the Callable's result.
     */
    private Object disposePhysic() {
        capPhysic.setEnabled(false);
        bulletAppState.getPhysicsSpace().remove(capPhysic);
        capSpatial.removeControl(capPhysic);
        capSpatial.removeControl(capGhostControlInternal);
        capSpatial.removeControl(capGhostControlExternal);
        capGhostControlInternal = null;
        capGhostControlExternal = null;
        capPhysic = null;
        capSpatial = null;
        bulletAppState = null;
        return this;
    }

    @Override
    public synchronized void dispose() {
        if (this.equals(capHander)) {
            List<CapHandler> listAux = new ArrayList<CapHandler>(cloneList.size());
            listAux.addAll(cloneList);
            for (CapHandler ch : listAux) {
                ch.dispose();
            }
            listAux.clear();
            cloneList.clear();
            cloneList = null;
        }
        final boolean isRoot = this.equals(capHander);
        bulletAppState.getPhysicsSpace().enqueue(new Callable() {

            @Override
            public Object call() throws Exception {
                // Only the root removes the shared sensors from the physics space, since clones
                // only hold references to them.
                if (isRoot && capGhostControlInternal != null && capGhostControlExternal != null) {
                    bulletAppState.getPhysicsSpace().remove(capGhostControlInternal);
                    bulletAppState.getPhysicsSpace().remove(capGhostControlExternal);
                }
                return disposePhysic();
            }
        });
        if (capNode.getParent() != null) {
            capNode.getParent().detachChild(capNode);
        }
        capNode.detachAllChildren();
        if (capSpatial.getParent() != null) {
            capSpatial.getParent().detachChild(capSpatial);
        }
        capNode = null;
        cursorControl.dispose();
        cursorControl = null;
        capMoveStateVO.dispose();
        capMoveStateVO = null;
        if (lapControl != null) {
            lapControl.dispose();
        }
        lapControl = null;

        assetManager = null;
        parentNode = null;
        application = null;
        picTop = null;
        picTopMP = null;
        getMoveSucessPosAux = null;

        topImage = null;
        decCapCount();
        // The root clears the singleton; a clone leaves its parent's list so its ID becomes free
        // for isIdInUse.
        if (this.equals(capHander)) {
            capHander = null;
        } else if (this.parent != null) {
            this.parent.cloneList.remove(this);
            this.parent = null;
        }
    }

    public Node getCapNode() {
        return capNode;
    }

    public RigidBodyControl getCapPhysic() {
        return capPhysic;
    }

    /**
     * Builds a readable summary of the body and both sensors' groups; all three controls must be
     * non-null.
     */
    public String getCollisionGroup() {
        String str = "CAP COLLISION GROUP";
        str += "\n\tCollisionGroup";
        str += "\n\t\tCAP=" + capPhysic.getCollisionGroup();
        str += " CollideWithGroups=" + capPhysic.getCollideWithGroups();
        str += "\n\t\tCAP GHOST INTERNAL=" + capGhostControlInternal.getCollisionGroup();
        str += " CollideWithGroups=" + capGhostControlInternal.getCollideWithGroups();
        str += "\n\t\tCAP GHOST EXTERNAL=" + capGhostControlExternal.getCollisionGroup();
        str += " CollideWithGroups=" + capGhostControlExternal.getCollideWithGroups();
        return str;
    }

    /**
     * Ratio of the cap's current distance from the target's position at the shot to the best
     * launch point's distance from it: 10 and 4 give 0.4. Returns 1 when either stored position is
     * null; a zero target distance makes the float division give Infinity or NaN.
     */
    public float getMoveSucess() {
        float ret = 1.0f;
        if (getCapMoveStateVO().getBestLaunchPos() != null && getCapMoveStateVO().getTargetLastPhysicsPosOnShoot() != null) {
            float targetDist = getCapMoveStateVO().getBestLaunchPos().subtract(getCapMoveStateVO().getTargetLastPhysicsPosOnShoot()).length();
            Vector3f pos = getCapPhysic().getPhysicsLocation(getMoveSucessPosAux);
            float dist = pos.subtractLocal(getCapMoveStateVO().getTargetLastPhysicsPosOnShoot()).length();
            ret = dist / targetDist;
        }
        return ret;
    }

    /**
     * References are taken before cap's spatial drops the controls, then the same controls are
     * attached here, so the sensors follow this cap.
     */
    public void changeGhostControl(CapHandler cap) {
        capGhostControlExternal = cap.capGhostControlExternal;
        capGhostControlInternal = cap.capGhostControlInternal;
        cap.removeGhostControl();
        this.capSpatial.addControl(capGhostControlExternal);
        this.capSpatial.addControl(capGhostControlInternal);
    }

    private void removeGhostControl() {
        this.capSpatial.removeControl(capGhostControlExternal);
        this.capSpatial.removeControl(capGhostControlInternal);
    }

    /**
     * Changes the collision mask of the argument cap, not this one.
     */
    public void chageCollisionWith(CapHandler cap) {
        cap.getCapPhysic().setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_08);
        cap.getCapPhysic().setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_02);
        cap.getCapPhysic().addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
        cap.getCapPhysic().addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_05);
        cap.getCapPhysic().addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_10);
        cap.getCapPhysic().addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_07);
        cap.getCapPhysic().addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_08);
    }

    @Override
    public void setPause(boolean stop) {
    }

    public void reset() {
        capMoveStateVO.reset();
        cursorControl.reset();
    }

    public Picture getPicTop() {
        return picTop;
    }

    /**
     * A null image keeps the current picture, while setPicTopMP with null clears its picture.
     */
    public void setPicTop(String topImage) {
        if (topImage == null) {
            // dont do anything
        } else {
            this.picTop = new Picture(capSpatial.getName());
            picTop.setImage(assetManager, topImage, true);
        }
    }

    public Picture getPicTopMP() {
        return picTopMP;
    }

    public void setPicTopMP(String topImage) {
        if (topImage == null) {
            this.picTopMP = null;
        } else {
            this.picTopMP = new Picture(capSpatial.getName());
            picTopMP.setImage(assetManager, topImage, true);
        }
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Only sets the flag; the cull hint set at construction is untouched.
     */
    public void show() {
        show = true;
    }

    public void hide() {
        show = false;
    }

    public Vector3f getDefaultVelocity() {
        return defaultVelocity;
    }

    public void setDefaultVelocity(Vector3f defaultVelocity) {
        this.defaultVelocity = defaultVelocity;
    }

    public Vector3f getDefaultAngularVelocity() {
        return defaultAngularVelocity;
    }

    public void setDefaultAngularVelocity(Vector3f defaultAngularVelocity) {
        this.defaultAngularVelocity = defaultAngularVelocity;
    }

    /**
     * A clone copies the root's count into its own field and returns it; the root returns its own.
     */
    private int getCapCount() {
        if (parent != null) {
            capCount = parent.getCapCount();
        }
        return capCount;
    }

    private void decCapCount() {
        if (parent != null) {
            parent.decCapCount();
        } else {
            capCount--;
        }
    }

    private void incCapCount() {
        if (parent != null) {
            parent.incCapCount();
        } else {
            capCount++;
        }
    }

    /**
     * Always false for the root; for a clone it checks the root's ID and every ID in the root's
     * clone list.
     */
    private boolean isIdInUse(int id) {
        if (parent == null) {
            return false;
        }
        if (parent.ID == id) {
            return true;
        }
        for (CapHandler ch : parent.cloneList) {
            if (ch.ID == id) {
                return true;
            }
        }
        return false;
    }
}

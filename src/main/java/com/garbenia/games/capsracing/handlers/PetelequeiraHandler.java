/*
 * Drives the skinned "Petelequeira" model, its "action1" animation and a four-body physics sensor
 * that aims, pulls back and fires along the vector supplied by SelectVectorHandler. The sensor's
 * cylinder (child 0) is hinged to three sphere anchors (children 1 to 3); the repositioning
 * methods give velocity only to the anchors and then copy the center node's transform onto the
 * model. Each aiming frame, reposPetelequeira(tpf, groundRef) moves the placement point and steps
 * the cinematic. hidePetelequeira then pulls the model back until a bone touches a group 06 body,
 * calls shoot(), and applies a decaying kick while the cinematic plays. The physics callback only
 * sets touch flags and forwards sound events, which the repositioning code reads and clears. init
 * builds the sensor and setTargetBody supplies the spawn body, both before show; after dispose the
 * handler is unusable.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.core.jmonkey.extents.cinematic.CinematicPlayControl;
import com.garbenia.games.core.jmonkey.extents.physics.BulletAppStateBugFixed;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.petelequeira.MotionVO;
import com.garbenia.games.core.petelequeira.RagDollControlPetelequeira;
import com.garbenia.games.core.petelequeira.vectorUtils.SelectVetor;
import com.garbenia.games.core.util.CollisionVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.Ease;
import com.garbenia.games.core.util.Listener;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.games.handlers.Handler;
import com.jme3.animation.SkeletonControl;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.bullet.collision.PhysicsCollisionEvent;
import com.jme3.bullet.collision.PhysicsCollisionListener;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.collision.shapes.CylinderCollisionShape;
import com.jme3.bullet.collision.shapes.SphereCollisionShape;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.joints.HingeJoint;
import com.jme3.bullet.joints.PhysicsJoint;
import com.jme3.bullet.objects.PhysicsRigidBody;
import com.jme3.cinematic.PlayState;
import com.jme3.cinematic.events.AnimationEvent;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Ray;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;
import com.jme3.scene.shape.Line;
import java.util.Iterator;

/**
 * Implements Handler for lifecycle calls, Ease so the cinematic can report its end, and
 * PhysicsCollisionListener to receive the collisions of the physics space it registers with.
 */
public class PetelequeiraHandler implements Handler, Ease<CinematicPlayControl>, PhysicsCollisionListener{
    private final GameApp app;
    private final AssetManager assetManager;
    private final BulletAppStateBugFixed bulletAppState;
    private final Node parentNode;
    private final AppStateManager stateManager;
    /**
     * Source of the selection vector (origin, end, cursor shift) that all placement reads; its
     * getSelectVector may return null.
     */
    private SelectVectorHandler vetorDeSelecao;
    private Spatial petelequeira;    
    private RagDollControlPetelequeira petRagDollControl;
    private AnimationEvent petAnimEvent2;
    /**
     * Duration of the "action1" animation, also used as the cinematic's length.
     */
    private final float MAX_PETELEQUEIRA_TIME;
    private CinematicPlayControl petCinematicControl;    
    /**
     * Bone names used by getCollisionGroup and returned by getBonesNames; init configures bones
     * from its own local lists instead.
     */
    private String[] bones = {"Bone.006","Bone.005","Bone.004","Bone.003","Bone.002","Bone.001","Bone"}; 
    /**
     * Offsets of the three sphere anchors from the cylinder, recorded in initAnchor and added to a
     * fresh spawn point by showAnchor.
     */
    private Vector3f posRelAnchor[] = new Vector3f[3];
    
    /**
     * Height kept above ground for each sensor body: index 0 is the cylinder (0.4), 1 to 3 the
     * spheres (0.5); reposPetelequeira adds these to ground contact points.
     */
    private float[] anchorHigh = new float[4];
    private final float POSICIONAMENTO_PET_INC = 1f;
    /**
     * Fraction of the selection vector's length at which the model is placed; each frame it moves
     * by a step and is accepted only while above 0.001. reset restores 1.
     */
    private float POSICIONAMENTO_PET = POSICIONAMENTO_PET_INC;
    
    private final float AVANCO_PET_INC = 0.05f;
    /**
     * Per-frame aiming step; set to 0 on contact with a group 04 body, which stalls advancing
     * until checkToRepos has counted past MAX_WAIT_TO_REPOS.
     */
    private float avancoPet = AVANCO_PET_INC;
    /**
     * Pull-back step for reposPetelequeiraToShoot, twice the aiming step; zeroed on the group 06
     * contact that triggers the shot.
     */
    private float avancoPetToShoot = AVANCO_PET_INC*2; 
    /**
     * Set by collision when a group 05 bone meets a group 04 body; consumed and cleared by
     * reposPetelequeira.
     */
    private boolean touchCapGhostExternal = false;
    /**
     * Set by collision when a group 05 bone meets a group 06 body; cleared at the start of each
     * aiming frame and consumed by reposPetelequeiraToShoot.
     */
    private boolean touchCapGhostInternal; 
    /**
     * Number of checkToRepos calls made while the advance is stalled.
     */
    private float waitToRepos;
    private float MAX_WAIT_TO_REPOS = 10;
    /**
     * Body the rig spawns above and whose speed the kick compares against; set by setTargetBody.
     */
    private RigidBodyControl target;
    /**
     * Latest guide points from reposGuideVetor: 0 is the placement point, 2 the point ahead along
     * the vector, 1 and 3 the two rotated side points.
     */
    private Vector3f[] lastGuideAnchors = {Vector3f.ZERO,Vector3f.ZERO,Vector3f.ZERO,Vector3f.ZERO};
    private Listener applyVelocityListener;
    /**
     * Holds the four rigid bodies of the rig; initAnchor fixes the child order that every other
     * method indexes by.
     */
    private Node sensor = new Node();
    /**
     * Velocity pushed onto the sensor during the kick; null until the first kick frame in which
     * the launch speed exceeds the target's current speed.
     */
    private Vector3f kickVelocity;
    /**
     * Cylinder position when the kick began; the kick decays with distance from it.
     */
    private Vector3f kickStartPos = new Vector3f();
    private Vector3f applyTargetVelocity;
    /**
     * Launch velocity from applyVelocity at shoot time; when null no kick runs.
     */
    private Vector3f appliedTargetVelocity;
    /**
     * Cinematic time at which shoot was called; sets launch intensity in applyVelocity.
     */
    private float posTimeOnPlay;
    private Listener<PetelequeiraHandler> shootLogicListener;
    private Listener<PetelequeiraHandler> onHidePetelequeira;
    private Listener<PetelequeiraHandler> beforeShowListener;
    /**
     * Counter advanced by getMoveCount and cleared by resetMoveCount.
     */
    private int moveCount;
    private Listener<PetelequeiraHandler> notShootLogicListener;

    /**
     * Target location read when setTargetBody is called.
     */
    private Vector3f prevTargetLoc = new Vector3f();
    private long lastAmostrationTime = 0;
    /**
     * Target pose captured by getStateOnShoot on setTargetBody and on each shot, read back through
     * the two getters.
     */
    private Vector3f targetLastPhysicsPosOnShoot = new Vector3f();
    private Quaternion targetLastPhysicsRotOnShoot = new Quaternion();
    
    private int countToBlock;
    /**
     * While true, reposPetelequeira replaces the aiming step with a fixed -0.01.
     */
    private boolean goBack = false;
        
    /**
     * Guards show and the hiding path; true between a completed show and the hide that resets
     * state.
     */
    private boolean visible;
    
    /**
     * Makes onHidePetelequeira fire once per show cycle; reset clears it.
     */
    boolean exeOnHideListener = false; 

    int count;

    /**
     * Payload for applyVelocityListener; the same instance is refilled on every shot.
     */
    MotionVO motionCfg = new MotionVO();

    /**
     * True once the pull-back has ended in a shot, so hidePetelequeira does not shoot again in the
     * same cycle; reset clears it.
     */
    private boolean shooting;

    /**
     * Receives collisions of group 03 with 08 or 08 with 08; the payload is the reused colVO1.
     */
    private Listener<CollisionVO> capsCollisionSoundsListener;

    /**
     * Receives collisions between groups 02 and 03 with the group 03 node's position; the payload
     * is the reused colVO2.
     */
    private Listener<CollisionVO> capsHitsGroundSoundsListener;

    private Geometry arrowPos0;

    private Geometry arrowPos1;

    private Geometry arrowPos2;

    private Geometry arrowRelatPos1;

    private Geometry arrowRelatPos2;    
    
    public PetelequeiraHandler(GameApp app, AssetManager assetManager, BulletAppStateBugFixed bulletAppState, Node parentNode, AppStateManager stateManager, SelectVectorHandler vetorDeSelecao) {
        this.app = app;
        this.assetManager = assetManager;
        this.bulletAppState = bulletAppState;
        this.parentNode = parentNode;
        this.stateManager = stateManager;
        this.vetorDeSelecao = vetorDeSelecao;
        
        petelequeira = assetManager.loadModel("Models/petelequeira/petelequeira.mesh.j3o");
        petelequeira.setName("Petelequeira");

        SkeletonControl skeletonControl = petelequeira.getControl(SkeletonControl.class);
        // getControl returns null when the model has no SkeletonControl, so the model must carry
        // one or this line throws.
        skeletonControl.setHardwareSkinningPreferred(true);
        
        petRagDollControl = new RagDollControlPetelequeira();
        petelequeira.addControl(petRagDollControl);
                                
        petAnimEvent2 = new AnimationEvent(petelequeira, "action1");
        
         
        // The cinematic's length is taken from the clip, and registering this as ease listener
        // routes onFinishEaseFunction to hidePetelequeira.
        MAX_PETELEQUEIRA_TIME = petAnimEvent2.getDuration();
        
        petCinematicControl = new CinematicPlayControl(parentNode, MAX_PETELEQUEIRA_TIME);
        petCinematicControl.addCinematicEvent(0, petAnimEvent2);
        petCinematicControl.addEaseListener(this);
        
        // Attached as an app state so the state manager updates it each frame.
        stateManager.attach(petCinematicControl);

        // From here collision is called for every collision this physics space reports, including
        // ones unrelated to the model.
        bulletAppState.getPhysicsSpace().addCollisionListener(this);
        
        // Three debug lines (green guide, red and yellow side lines) that reposGuideVetor updates;
        // all start culled and hideAnchor culls them again.
        guideVector = new Line(Vector3f.ZERO, Vector3f.ZERO);
        guideVector.setLineWidth(10);
        guideVector.setDynamic();
        guideVectorGeo = new Geometry("Guide vector", guideVector);
                
        guideVectorNormal1 = new Line(Vector3f.ZERO, Vector3f.ZERO);
        guideVectorNormal1.setLineWidth(10);
        guideVectorNormal1.setDynamic();
        guideVectorNormal1Geo = new Geometry("Guide vector normal 1", guideVectorNormal1);        

        guideVectorNormal2 = new Line(Vector3f.ZERO, Vector3f.ZERO);
        guideVectorNormal2.setLineWidth(10);
        guideVectorNormal2.setDynamic();
        guideVectorNormal2Geo = new Geometry("Guide vector normal 1", guideVectorNormal2);                
    
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", ColorRGBA.Green);
        guideVectorGeo.setMaterial(mat);
        
        Material mat1 = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat1.setColor("Color", ColorRGBA.Red);
        guideVectorNormal1Geo.setMaterial(mat1);

        Material mat2 = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat2.setColor("Color", ColorRGBA.Yellow);
        guideVectorNormal2Geo.setMaterial(mat2);

        parentNode.attachChild(guideVectorGeo);
        parentNode.attachChild(guideVectorNormal1Geo);
        parentNode.attachChild(guideVectorNormal2Geo);
        
        guideVectorGeo.setCullHint(CullHint.Always);
        guideVectorNormal1Geo.setCullHint(CullHint.Always);
        guideVectorNormal2Geo.setCullHint(CullHint.Always);
        
        // The model is attached and its render data preloaded, then it stays culled until show.
        parentNode.attachChild(petelequeira);
        
        this.app.getRenderManager().preloadScene(petelequeira);
        petelequeira.setCullHint(CullHint.Always);
        
        // The RagDollControlPetelequeira is added to the physics space disabled; show and the hide
        // path switch it on and off.
        petRagDollControl.setEnabled(false);
        bulletAppState.getPhysicsSpace().add(petRagDollControl);                
    }

    private final Line guideVector;
    private final Geometry guideVectorGeo;
    private final Line guideVectorNormal1;
    private final Geometry guideVectorNormal1Geo;
    private final Line guideVectorNormal2;
    private final Geometry guideVectorNormal2Geo;

    public CinematicPlayControl getPetCinematicControl() {
        return petCinematicControl;
    }

    /**
     * Pre-increments, so each call counts one move: the first call after resetMoveCount returns 1.
     */
    public int getMoveCount() {
        return ++moveCount;
    }
    
    public void resetMoveCount(){
        moveCount = 0;
    }

    @Override
    public void init(){
        // Lifts the model 30 units and scales it to 90 percent; the live translation vector is
        // edited and set back.
        Vector3f v = petelequeira.getLocalTranslation();
        v.setY(v.getY()+30);
        petelequeira.setLocalTranslation(v);
        petelequeira.scale(0.9f);

        // These bones go to group 05 and collide with groups 04, 06 and 08; their contacts with 04
        // and 06 become the touch flags read while aiming and shooting.
        String[] bones = {"Bone.006","Bone.002","Bone.003","Bone.004"};
        float mass = 1;
        for (String e : bones) {
            PhysicsRigidBody rbc = petRagDollControl.getBoneRigidBody(e);
            rbc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_05);
            rbc.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_04); 
            rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_06);
            rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_08);
            rbc.setMass(mass); 
        }            

        // Bones 001 and 005 move to group 09 with their collide-with groups left unchanged.
        String[] bones1 = {"Bone.001","Bone.005"};
        for (String e : bones1) {
            PhysicsRigidBody rbc = petRagDollControl.getBoneRigidBody(e);
            rbc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_09);
            rbc.setMass(mass); 
        }            

        // Every listed bone and the base get mass 1; initAnchor follows because the repositioning
        // code needs the sensor it builds.
        petRagDollControl.getBaseRigidBody().setMass(mass); 
        initAnchor();        
    }    
    
    /**
     * Builds the sensor rig: a thin cylinder at (0, 5, 0) and three spheres of radius 0.5, each
     * hinged to it. With d = 2.5 the first hinge point is (2.5, 5, 0) and its sphere sits 1.3552
     * times farther out horizontally, at (3.388, 5, 0). All four bodies get mass 0.001 and start
     * disabled.
     */
    public void initAnchor(){
        float d = 2.5f;
        float h = 1f;
        float f = 0f;
        float posY = 5f;
        float mass = 0.001f;
        anchorHigh[0] = (0.4f*h);
        // Cylinder half extents (2, 0.4, 0.5) along Y, group 07, colliding with groups 02 and 08,
        // zero friction.
        Node centerGuide = getGuideBody(d*0.8f,anchorHigh[0],PhysicsCollisionObject.COLLISION_GROUP_07, new int[]{PhysicsCollisionObject.COLLISION_GROUP_02,PhysicsCollisionObject.COLLISION_GROUP_08},f,Vector3f.UNIT_Y.mult(posY),mass);
        sensor.attachChild(centerGuide);
        RigidBodyControl rbc = centerGuide.getControl(RigidBodyControl.class);
        // Read before the loop so each anchor offset is measured from the cylinder's spawn point.
        Vector3f posCenter = rbc.getPhysicsLocation(); 
        Vector3f connectionPoint = new Vector3f(d,posY,0);

        Quaternion qAux = new Quaternion();
        qAux.fromAngleAxis(-30*FastMath.DEG_TO_RAD, Vector3f.UNIT_Y);

        Quaternion q = new Quaternion();
        q.fromAngleAxis(90*FastMath.DEG_TO_RAD, Vector3f.UNIT_Y);
       
        float perc = 1.3552f;
        Vector3f DOFA = new Vector3f(0, 0, 0);
        // Hinge axes passed straight to HingeJoint: zero on the cylinder side and a near-zero
        // vector on the anchor side.
        Vector3f DOFB = new Vector3f(0.000001f, 0.000001f, 0.000001f);
        
        for (int i = 0; i < 3; i++) {            
            // Only the horizontal part of the hinge point is pushed outward by perc; the height
            // stays at posY.
            Vector3f connectionPointAux = connectionPoint.clone();
            connectionPointAux.setY(0);
            connectionPointAux = connectionPointAux.mult(perc);
            connectionPointAux.setY(posY);
            // Each anchor's height above ground is 0.5 (d / 5), the same value used as its radius.
            anchorHigh[i+1] = (d/5);
            Node anchorGuide = getGuideAnchor(anchorHigh[i+1],PhysicsCollisionObject.COLLISION_GROUP_01,PhysicsCollisionObject.COLLISION_GROUP_02,f,connectionPointAux,mass);
            sensor.attachChild(anchorGuide);
     
            // The joint uses the unscaled hinge point, so each sphere sits 0.888 units beyond it.
            PhysicsJoint hj = createJoin(centerGuide, anchorGuide,connectionPoint,DOFA,DOFB);
            bulletAppState.getPhysicsSpace().add(hj);

            RigidBodyControl rbc1 = anchorGuide.getControl(RigidBodyControl.class);
            Vector3f posAnchor = rbc1.getPhysicsLocation(); 
            // The first anchor's offset is (3.388, 0, 0).
            posRelAnchor[i] = posAnchor.subtract(posCenter);
            
            // The first two turns are 90 degrees about Y, so the three anchors sit at 0, 90 and
            // 180 degrees around the cylinder, the third opposite the first.
            if (i==2) {                
                q.fromAngleAxis(180*FastMath.DEG_TO_RAD, Vector3f.UNIT_Y); 
            }
            connectionPoint = q.mult(connectionPoint);
        }
        
        sensor.setCullHint(CullHint.Always);   
        parentNode.attachChild(sensor);   
        
        // Index 0 is the cylinder and 1 to 3 the spheres; later methods rely on this order.
        bulletAppState.getPhysicsSpace().add(sensor.getChild(0));
        bulletAppState.getPhysicsSpace().add(sensor.getChild(1));
        bulletAppState.getPhysicsSpace().add(sensor.getChild(2));
        bulletAppState.getPhysicsSpace().add(sensor.getChild(3));
    }
    
    /**
     * Creates a node holding a Y-axis cylinder body with the given half extents, group and
     * friction, placed at pos in both physics and scene and left disabled. With an empty
     * colWithGroup the collide-with setting keeps its default; otherwise the first entry replaces
     * it and the rest are added.
     */
    public Node getGuideBody(float d, float h, int colGroup, int[] colWithGroup, float f, Vector3f pos,  float mass){
        Node ret = new Node();
        CollisionShape cs = new CylinderCollisionShape(new Vector3f(d,h,0.5f), 1);
        RigidBodyControl rbc = new RigidBodyControl(cs, mass);
        rbc.setCollisionGroup(colGroup);
        if (colWithGroup.length>0) {
            rbc.setCollideWithGroups(colWithGroup[0]);
            for (int i = 1; i < colWithGroup.length; i++) {
                int j = colWithGroup[i];
                rbc.addCollideWithGroup(j);
            }
        }
        rbc.setFriction(f);
        ret.addControl(rbc);
        rbc.setPhysicsLocation(pos);
        ret.setLocalTranslation(pos);
        rbc.setEnabled(false);  
        return ret;  
    }
    
    /**
     * Sphere counterpart of getGuideBody with a single collide-with group; used for the three
     * anchors in group 01 colliding with group 02.
     */
    public Node getGuideAnchor(float r, int colGroup, int colWithGroup, float f, Vector3f pos, float mass){
        Node ret = new Node();
        CollisionShape cs = new SphereCollisionShape(r);
        RigidBodyControl rbc = new RigidBodyControl(cs, mass);
        rbc.setCollisionGroup(colGroup);
        rbc.setCollideWithGroups(colWithGroup);
        rbc.setFriction(f);
        ret.addControl(rbc);
        rbc.setPhysicsLocation(pos);
        ret.setLocalTranslation(pos);
        rbc.setEnabled(false);  
        return ret;  
    }
    
    /**
     * Expresses one world point in each node's local frame so both pivots name the same spot, then
     * links the two nodes' bodies with a HingeJoint that still lets them collide with each other.
     */
    private PhysicsJoint createJoin(Node bodyA, Node bodyB, Vector3f connectionPoint, Vector3f DOFA, Vector3f DOFB) {
        Vector3f pivotA = bodyA.worldToLocal(connectionPoint, new Vector3f());
        Vector3f pivotB = bodyB.worldToLocal(connectionPoint, new Vector3f());
        HingeJoint hj = new HingeJoint(bodyA.getControl(RigidBodyControl.class), bodyB.getControl(RigidBodyControl.class), pivotA, pivotB, DOFA, DOFB);        
        hj.setCollisionBetweenLinkedBodys(true);
        return hj;        
        
    }    
           
    // This function creates a node with a physics control attached
    static Node createPhysicsTestNode(AssetManager assetManager, SphereCollisionShape shape, float mass) { 
        Node node    = new Node("PhysicsNode");
        RigidBodyControl control = new RigidBodyControl(shape, mass);   
        node.addControl(control);
        return node;
    }
            
    /**
     * Unregisters from the physics space and state manager, disposes the selection handler and
     * drops references; afterwards most methods throw NullPointerException because the fields they
     * read are null.
     */
    @Override
    public void dispose() {
        bulletAppState.getPhysicsSpace().removeCollisionListener(this);
        stateManager.detach(petCinematicControl);
        bulletAppState.getPhysicsSpace().remove(petRagDollControl);
        for (int i = 0; i < bones.length; i++) {
            bones[i] = null;
        }
        bones = null;  
        vetorDeSelecao.dispose(); 
        vetorDeSelecao = null;          

        applyVelocityListener = null;
        target = null;
        if (lastGuideAnchors!=null) {
            for (int i = 0; i < lastGuideAnchors.length; i++) {
                lastGuideAnchors[i] = null;
            }
            lastGuideAnchors = null;
        }

        // Takes the sensor bodies out of the physics space before detaching them from the node.
        bulletAppState.getPhysicsSpace().removeAll(sensor);
        sensor.detachAllChildren();
        sensor = null;
        petRagDollControl = null;
        petelequeira = null;
        petAnimEvent2 = null;
        petCinematicControl = null;
        kickVelocity = null;
        applyTargetVelocity = null;
        appliedTargetVelocity = null;
        kickStartPos = null;
        applyVelocityListener = null;
        shootLogicListener = null;
        onHidePetelequeira = null;
        beforeShowListener = null;
        prevTargetLoc = null;
        targetLastPhysicsPosOnShoot = null;
        targetLastPhysicsRotOnShoot = null;
        notShootLogicListener = null;
        motionCfg = null;
        groundRefNormal = null;
        startPointAux = null;
        rayDirAux = null;
        rayAux = null;
        colResAux.clear();
        colResAux = null;
        for (int idx = 0; idx < reposPetelequeiraAnchorsAux.length; idx++) {
            reposPetelequeiraAnchorsAux[idx] = null;
        }
        reposPetelequeiraAnchorsAux = null;
    }

    /**
     * No per-frame work is done while the cinematic eases.
     */
    @Override
    public void easeFunction(CinematicPlayControl ref, float tpf) {
    }

    /**
     * When the cinematic finishes, the hiding path runs with no ground reference, so any further
     * pull-back skips ground sampling.
     */
    @Override
    public void onFinishEaseFunction(CinematicPlayControl ref, float tpf) {
        hidePetelequeira(tpf, null);        
    }    
    
    /**
     * Restores aiming and shooting state at the start of each show and when the model hides; kick
     * fields are cleared so the next shot recomputes them.
     */
    public void reset(){
        POSICIONAMENTO_PET = POSICIONAMENTO_PET_INC;        
        avancoPet = AVANCO_PET_INC;
        // Twice the freshly reset step, giving 0.1.
        avancoPetToShoot = avancoPet*2;
        touchCapGhostExternal = false;
        touchCapGhostInternal = false;
        appliedTargetVelocity = null;
        kickVelocity = null;
        kickStartPos = null;        
        exeOnHideListener = false;
        // Rewinds the cinematic to its start pose.
        petCinematicControl.goStartPos();
        shooting = false;
    }
    
    /**
     * Sets up the model once per cycle, checking visible again inside the lock before the setup
     * runs. setTargetBody must come first because showAnchor spawns the rig 15 units above the
     * target.
     */
    public void show(SelectVetor v, Spatial groundRef) {
        if (!visible) {
            synchronized(this) {
                if (!visible) {
                    reset();
                    showAnchor();
                    // Samples the ground normal below the vector origin for getGroundRefNormal.
                    getGroundRef(groundRef, v);
                    petelequeira.setCullHint(CullHint.Inherit);      
                    petRagDollControl.setEnabled(true);
                    visible = true;
                }
            }
        }
    }
    
    /**
     * Stops and rewinds the cinematic before the hiding path; with canPlay false the model hides
     * only when the selection vector is null or disabled.
     */
    public void hidePetelequeiraImmediately(float tpf){
        petCinematicControl.setCanPlay(false);
        petCinematicControl.goStartPos();
        hidePetelequeira(tpf, null);
    }
    
    /**
     * Per-frame step after aiming. Fires onHidePetelequeira once, then either hides (cinematic
     * cannot play and no enabled selection vector), runs the kick while the cinematic plays, or
     * pulls the model back until reposPetelequeiraToShoot reports contact and shoot is called.
     */
    public void hidePetelequeira(float tpf, Spatial groundRef) {
        if (visible) {
            if (onHidePetelequeira!=null && !exeOnHideListener) {
                onHidePetelequeira.update(this);
                exeOnHideListener = true;
            }
            // canPlay false is the end state, set by hidePetelequeiraImmediately or when the
            // pull-back ran out without contact.
            if (!petCinematicControl.canPlay()) {
                if (visible) {
                    synchronized(this) {                
                        SelectVetor vs = vetorDeSelecao.getSelectVector();
                        // A still-enabled selection vector keeps the model on screen; the call
                        // does nothing until it is released.
                        if (vs==null || visible && !vs.isEnable()) {
                            reset();
                            petelequeira.setCullHint(CullHint.Always);
                            petRagDollControl.setEnabled(false);
                            hideAnchor();
                            visible = false;
                        }               
                    }
                }
            } else {
                PlayState playState = petCinematicControl.getPlayState();
                // While playing, the kick runs only if shoot obtained a launch velocity.
                if (playState==PlayState.Playing) {
                    if (appliedTargetVelocity!=null) {
                        getKickEffect();
                    }
                } else {
                    // Blocks a second shot in the same cycle until reset.
                    if (!shooting) {
                        if (reposPetelequeiraToShoot(tpf, groundRef)){
                            shoot();
                            shooting = true;
                        } else {
                            // Checked after the pull-back, which may just have cleared canPlay
                            // when the fraction ran out without contact.
                            if (!petCinematicControl.canPlay() && notShootLogicListener!=null) {
                                notShootLogicListener.update(this);        
                            }
                        }
                    }
                }
            }        
        }
    }

    /**
     * On the first frame in which the launch speed exceeds the target's, sets the cylinder moving
     * from origin to end at the surplus speed: 50 against 20 gives 30. Later frames scale that
     * velocity by exp(-d / 10), d being the cylinder's distance from the kick start, so at d = 10
     * it keeps about 37 percent of the previous frame's speed. The anchors receive the same
     * velocity.
     */
    private void getKickEffect() {
        SelectVetor vs = vetorDeSelecao.getSelectVector();
        if (kickVelocity==null){
            // target must be set; its current speed is compared with the launch speed.
            float vDiff = appliedTargetVelocity.length() - target.getLinearVelocity().length();
            if (vDiff>0) {
                getKickEffectEndAux = VectorHelper.copy(vs.getEnd(), getKickEffectEndAux);
                // The direction runs from origin to end, opposite to the one applyVelocity uses.
                kickVelocity = getKickEffectEndAux.subtractLocal(vs.getOri());
                kickVelocity.normalizeLocal().multLocal(vDiff);
                sensor.getChild(0).getControl(RigidBodyControl.class).setLinearVelocity(kickVelocity);
                kickStartPos = sensor.getChild(0).getControl(RigidBodyControl.class).getPhysicsLocation(kickStartPos);
            }
        } else {
            float v = kickVelocity.length();
            sensor.getChild(0).getControl(RigidBodyControl.class).getPhysicsLocation(getKickEffectAnchorPosAux);
            // The factor uses total distance from the start and multiplies the current magnitude,
            // so the decay compounds frame by frame.
            kickVelocity.normalizeLocal().multLocal(FastMath.exp(-getKickEffectAnchorPosAux.subtractLocal(kickStartPos).length()/10f) * v);
        }          
        // While no kick has started (surplus not positive) kickVelocity is null and this call does
        // nothing.
        reposPetelequeiraKickEffect(vs.getOri(),vs.getEnd(), kickVelocity);         
    }    
    
    private Vector3f getKickEffectEndAux = new Vector3f();     
    private Vector3f getKickEffectAnchorPosAux = new Vector3f();     
    

    /**
     * Restores the aiming step and returns it (0.05).
     */
    public float resetAvancoPet() {
        avancoPet = AVANCO_PET_INC;
        return AVANCO_PET_INC;
    }
    
    /**
     * Starts a shot unless the cinematic is already playing: snapshots the target pose, lets
     * shootLogicListener act, records the cinematic time as launch position, computes the launch
     * velocity and plays. The listener runs before the time is read.
     */
    public void shoot(){
        if (petCinematicControl.getPlayState()!=PlayState.Playing) {
            getStateOnShoot();
            if (shootLogicListener!=null) {
                shootLogicListener.update(this);
            }
            posTimeOnPlay = petCinematicControl.getTime();
            kickVelocity = null;
            appliedTargetVelocity = applyVelocity();
            petCinematicControl.play();
        }
    }

    /**
     * 1 - time / initPos, so time 0.3 with initPos 1.2 gives 0.75; returns 0 once the cinematic
     * control is null.
     */
    public float getLaunchEnergy() {
        float ret = 0; 
        if (petCinematicControl!=null) {
            ret = 1 - (petCinematicControl.getTime()/petCinematicControl.getInitPos());
        }        
        return ret;
    }     
    
    /**
     * True while visible, not playing and unable to play, the state left after a pull-back ran out
     * without contact.
     */
    public boolean isShooting() {
        return !petCinematicControl.canPlay() && petCinematicControl.getPlayState()!=PlayState.Playing && visible;
    }    
    /**
     * Speed multiplier for aiming moves; rises slowly toward maxVelocityRepos while the rig is
     * close to its targets and drops to 4 when it lags.
     */
    private float velocityRepos = 6;
    private float maxVelocityRepos = 50;
    
    private Vector3f velAux = new Vector3f();
    /**
     * When the lag measure is under 3, speed rises by a thousandth of its gap to 50 (6 becomes
     * 6.044); otherwise it resets to 4.
     */
    private void reposPetelequeira(Vector3f posOri, Vector3f posEnd, Spatial groundRef){
        float diff = reposPetelequeira(posOri, posEnd, velocityRepos, groundRef);
        VectorHelper.copy(reposPetelequeiraAnchorsAux[0], velAux);
        if (diff<3) {
            if (velocityRepos<maxVelocityRepos) {
                velocityRepos += ((maxVelocityRepos-velocityRepos)/1000);
            }
            velAux.negateLocal().multLocal(0.1f);
        } else {
            velocityRepos = 4;
        }
    }
    
    private Vector3f posAux = new Vector3f(); 
    private Vector3f dirAux = new Vector3f();    
    
    private Vector3f groundContactPointAux = new Vector3f();    
    /**
     * Per-call targets for the four bodies; after the drive loop entries 1 to 3 hold velocities,
     * not targets.
     */
    private Vector3f[] reposPetelequeiraAnchorsAux = {new Vector3f(),new Vector3f(),new Vector3f(),new Vector3f()};
    private Vector3f reposPetelequeiraApAux = new Vector3f();    
    /**
     * Per-body speed factors from ground height; only entry 0 scales the drive.
     */
    private float[] velFactor = new float[4];
    /**
     * Drives the three anchors toward guide points built from posEnd and returns a lag measure:
     * the summed anchor distances divided by four, so distances 1, 2 and 3 give 1.5. With a ground
     * reference and the cylinder within 3.5 units of posOri in height, targets under ground are
     * lifted onto it and the speed is damped.
     */
    private float reposPetelequeira(Vector3f posOri, Vector3f posEnd,float velocity, Spatial groundRef){
        float ret = 0;
        
        int anchorNum = 4;        
        Vector3f[] anchors = reposGuideVetor(posOri, posEnd);       
        VectorHelper.copy(anchors[0], reposPetelequeiraAnchorsAux[0]);
        VectorHelper.copy(anchors[1], reposPetelequeiraAnchorsAux[1]);
        VectorHelper.copy(anchors[2], reposPetelequeiraAnchorsAux[2]);
        VectorHelper.copy(anchors[3], reposPetelequeiraAnchorsAux[3]);
        
        for (int idx = 0; idx < anchorNum; idx++) {
            velFactor[idx] = 1;
        }
        
        float average = 0;
        if (groundRef!=null) {
            // getPhysicsLocation writes into the vector returned by getLocalTranslation, so this
            // read also updates child 0's local translation.
            Vector3f pos = sensor.getChild(0).getLocalTranslation();
            RigidBodyControl rbc = sensor.getChild(0).getControl(RigidBodyControl.class);
            rbc.getPhysicsLocation(pos);
            if (Math.abs(pos.getY()-posOri.getY())<3.5f) {
                int count = 0;
                for (int idx = 0; idx < anchorNum; idx++) {
                    Vector3f cp = getGroundContactPoint(groundRef, anchors[idx], anchors);
                    // A hit counts only when the ground is at or above the target; a height
                    // difference of 2 gives factor 1 / (1 + 3) = 0.25, and the target moves to the
                    // hit raised by that body's anchorHigh.
                    if (cp!=null && cp.getY() - anchors[idx].getY()>= 0) {
                        float factor = (cp.getY() - anchors[idx].getY());
                        velFactor[idx] = 1/(1+(1.5f*factor));
                        count++;
                        average += velFactor[idx];
                        VectorHelper.copy(cp, reposPetelequeiraAnchorsAux[idx]);
                        reposPetelequeiraAnchorsAux[idx].setY(reposPetelequeiraAnchorsAux[idx].getY() + anchorHigh[idx]);
                    }
                }  
                // Average factor of the bodies that hit ground; it replaces velFactor[0] below.
                if (count>0) {
                    average = average/count;                   
                    count = 0;
                    // If two or more anchors end below the cylinder's target, anchors 1 to 3 are
                    // shifted so anchor 1 matches the cylinder's height while keeping their
                    // spacing: cylinder 2 with anchors 1, 0.5 and 3 becomes 1.5, 1 and 4 for the
                    // anchors... anchor 1 at 2, anchor 2 at 1.5, anchor 3 at 4.
                    for (int idx = 1; idx < anchorNum; idx++) {
                        if (reposPetelequeiraAnchorsAux[0].getY() - reposPetelequeiraAnchorsAux[idx].getY()>0) {
                            count++;
                        }
                    }
                    if (count>1) {
                        float hRef = reposPetelequeiraAnchorsAux[1].getY();                    
                        for (int idx = 1; idx < anchorNum; idx++) {
                            reposPetelequeiraAnchorsAux[idx].setY(reposPetelequeiraAnchorsAux[0].getY()+(reposPetelequeiraAnchorsAux[idx].getY()-hRef));
                        }
                    }                        
                }                
            }
        }
        // Without ground hits the average stays 0 and the factor stays 1.
        if (average>0) {
            velFactor[0] = average;                    
        }
        // Only anchors 1 to 3 get velocity and the cylinder follows through the hinges; velocity
        // is offset times velFactor[0] times the speed, so it shrinks as an anchor nears its
        // target.
        for (int idx = 1; idx < anchorNum; idx++) {
            Vector3f pos = reposPetelequeiraApAux;
            RigidBodyControl rbc = sensor.getChild(idx).getControl(RigidBodyControl.class);
            rbc.getPhysicsLocation(pos);            
            pos = reposPetelequeiraAnchorsAux[idx].subtractLocal(pos);
            ret += pos.length();
            pos.multLocal(velFactor[0]);
            rbc.setLinearVelocity(pos.multLocal(velocity));
        }
        ret = ret/anchorNum;
        petelequeira.setLocalTranslation(sensor.getChild(0).getLocalTranslation());
        petelequeira.setLocalRotation(sensor.getChild(0).getLocalRotation());
        return ret;
    }    
    
    /**
     * Kick-phase counterpart: refreshes the guide lines and gives all three anchors the same
     * velocity; does nothing when velocity is null.
     */
    private void reposPetelequeiraKickEffect(Vector3f posOri, Vector3f posEnd,Vector3f velocity) {
        if (velocity!=null) {
            reposGuideVetor(posOri, posEnd);       
            RigidBodyControl rbc = sensor.getChild(1).getControl(RigidBodyControl.class);
            rbc.setLinearVelocity(velocity);            
            
            rbc = sensor.getChild(2).getControl(RigidBodyControl.class);
            rbc.setLinearVelocity(velocity);            

            rbc = sensor.getChild(3).getControl(RigidBodyControl.class);
            rbc.setLinearVelocity(velocity);            
            
            petelequeira.setLocalTranslation(sensor.getChild(0).getLocalTranslation());
            petelequeira.setLocalRotation(sensor.getChild(0).getLocalRotation());
        }
    }    

    private Vector3f reposPetelequeiraDirAux = new Vector3f();
    private Vector3f reposPetelequeiraPosAux = new Vector3f();
    /**
     * Per-frame aiming step: reads the selection vector, shows the model once the vector is longer
     * than 1, moves the placement fraction by the current step, drives the rig there and steps the
     * cinematic by the cursor's shift direction. Does nothing without a selection vector.
     */
    public void reposPetelequeira(float tpf, Spatial groundRef){
        // Cleared here so reposPetelequeiraToShoot only sees group 06 contacts reported after the
        // latest aiming frame.
        touchCapGhostInternal = false;
        SelectVetor v = vetorDeSelecao.getSelectVector();
        if (v!=null) {
            reposPetelequeiraDirAux = VectorHelper.copy(v.getEnd(),reposPetelequeiraDirAux);
            Vector3f dir = reposPetelequeiraDirAux.subtractLocal(v.getOri());
            float leng = dir.length();
            if (leng>1) {
                show(v, groundRef);
            }            
            float posRelat = leng*POSICIONAMENTO_PET;
            // With the advance stalled, a fresh group 04 contact restores the step so it can be
            // negated below; otherwise the step returns once checkToRepos has counted past
            // MAX_WAIT_TO_REPOS.
            if (touchCapGhostExternal && avancoPet==0) {
                avancoPet = AVANCO_PET_INC;              
            } else if (waitToRepos>MAX_WAIT_TO_REPOS){
                waitToRepos = 0;
                avancoPet = AVANCO_PET_INC;              
            }
            float inc = avancoPet;
            // On contact the step turns negative, moving the point away from the origin for this
            // frame, and the advance stalls at 0.
            if (touchCapGhostExternal) {
                inc = -FastMath.abs(inc);
                touchCapGhostExternal = false;
                avancoPet = 0;
            }
            // goBack overrides any step with -0.01, moving the point slowly toward the end.
            if(goBack)  inc = -0.01f;

            // New fraction from the old distance minus inc * tpf * 50: length 10, fraction 1, step
            // 0.05 and tpf 0.016 give (10 - 0.04) / 10 = 0.996, so a positive step moves toward
            // the origin.
            posRelat = (posRelat-inc*tpf*50)/leng;
            // Fractions at or below 0.001 are rejected and the previous one kept.
            if (posRelat>0.001f) {
                POSICIONAMENTO_PET = posRelat;
            }        
            
            dir = dir.multLocal(POSICIONAMENTO_PET);

            reposPetelequeiraPosAux = VectorHelper.copy(v.getOri(),reposPetelequeiraPosAux);
            Vector3f pos = reposPetelequeiraPosAux.addLocal(dir);
            reposPetelequeira(v.getOri(), pos, groundRef);
            // No shift rewinds the cinematic; otherwise it steps backward or forward once per unit
            // of cursor speed, rounded up (2.5 gives 3 steps), or once when the speed is not
            // positive.
            if (v.getCursorShiftDirection()==SelectVetor.SHIFT_DIRECTION_NA) {
                petCinematicControl.goStartPos();
            } else if (v.getCursorShiftDirection()==SelectVetor.SHIFT_DIRECTION_BACKWARD) {
                if (v.getCursorShiftSpeed()>0) {
                    for (float i = 0; i < v.getCursorShiftSpeed(); i++) {
                        petCinematicControl.backward();
                    }
                } else {
                    petCinematicControl.backward();
                }                
            } else if (v.getCursorShiftDirection()==SelectVetor.SHIFT_DIRECTION_FORWARD) {
                if (v.getCursorShiftSpeed()>0) {
                    for (float i = 0; i < v.getCursorShiftSpeed(); i++) {
                        petCinematicControl.forward();
                    }
                } else {
                    petCinematicControl.forward();
                }                 
            }
        }
    }  

    public Spatial getPetelequeira() {
        return petelequeira;
    }
    
    private Vector3f reposPetelequeiraToShootOriAux = new Vector3f();
    private Vector3f reposPetelequeiraToShootEndAux = new Vector3f();    
    /**
     * Pull-back before a shot: measures from a point one unit behind the origin and shrinks the
     * placement fraction by avancoPetToShoot * tpf * 70 per frame, driving the rig at fixed speed
     * 20. Returns true on a group 06 contact; if the fraction runs out first it clears canPlay and
     * returns false. Requires a selection vector.
     */
    private Boolean reposPetelequeiraToShoot(float tpf, Spatial groundRef){
        Boolean ok = false;
        SelectVetor v = vetorDeSelecao.getSelectVector();
        reposPetelequeiraToShootEndAux = VectorHelper.copy(v.getEnd(), reposPetelequeiraToShootEndAux); 
        Vector3f dir = reposPetelequeiraToShootEndAux.subtractLocal(v.getOri());
        Vector3f vOri = VectorHelper.copy(v.getOri(),reposPetelequeiraToShootOriAux);
        dir.normalizeLocal().negateLocal();
        // vOri lies one unit behind the origin, on the side away from the end.
        vOri.addLocal(dir.multLocal(1f));
        
        reposPetelequeiraToShootEndAux = VectorHelper.copy(v.getEnd(), reposPetelequeiraToShootEndAux);  
        dir = reposPetelequeiraToShootEndAux.subtractLocal(vOri);
        float leng = dir.length();
        float posRelat = leng*POSICIONAMENTO_PET;
        float inc = avancoPetToShoot;
        boolean touchCapGhostInternalAux = touchCapGhostInternal;
        // Contact reverses this frame's step and stops further pull-back; the result stays true
        // even if the fraction check below fails.
        if (touchCapGhostInternal) {
            inc = -FastMath.abs(inc);
            touchCapGhostInternal = false;
            avancoPetToShoot = 0;
            ok = true;
        }
        // Length 11, fraction 1, step 0.1 and tpf 0.016 give (11 - 0.112) / 11, about 0.9898.
        posRelat = (posRelat-inc*tpf*70)/leng;
        if (posRelat>0.001f) {
            POSICIONAMENTO_PET = posRelat;
            dir = dir.multLocal(POSICIONAMENTO_PET);
            Vector3f pos = vOri.addLocal(dir);
            reposPetelequeira(v.getOri(), pos, 20, groundRef);
        } else {
            // Without contact, running out disables the cinematic so hidePetelequeira takes its
            // end path.
            if (!touchCapGhostInternalAux) {
                petCinematicControl.setCanPlay(false);
            }
            ok = touchCapGhostInternalAux;
        }
        return ok;
    }    
    
    /**
     * Classifies each collision by the two objects' groups; the first matching branch wins and
     * other pairs are ignored. Group 05 with 04 or 06 sets the touch flags, 03 with 08 or 08 with
     * 08 reports node A's position and the impulse to the caps sound listener, and 02 with 03
     * reports the group 03 node to the ground sound listener.
     */
    @Override
    public void collision(PhysicsCollisionEvent event) {
        if (event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_05 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_04 
                || event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_04 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_05
                ) {
            touchCapGhostExternal = true;
        } else if (event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_05 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_06 
                || event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_06 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_05){
            touchCapGhostInternal = true;
        } else if (event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_03 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_08 
                || event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_08 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_03
                || event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_08 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_08){
            if (capsCollisionSoundsListener!=null) {
                // colVO1 is refilled for every event, so listeners copy what they keep.
                colVO1.setPos(event.getNodeA().getLocalTranslation());
                colVO1.setIntensity(event.getAppliedImpulse());
                capsCollisionSoundsListener.update(colVO1);
            }
        } else if (event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_02 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_03){
            if (capsHitsGroundSoundsListener!=null) {
                // The position comes from whichever node is in group 03.
                colVO2.setPos(event.getNodeB().getLocalTranslation());
                colVO2.setIntensity(event.getAppliedImpulse());
                capsHitsGroundSoundsListener.update(colVO2);
            }
        } else if (event.getObjectA().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_03 && event.getObjectB().getCollisionGroup()==PhysicsCollisionObject.COLLISION_GROUP_02){
            if (capsHitsGroundSoundsListener!=null) {
                colVO2.setPos(event.getNodeA().getLocalTranslation());
                colVO2.setIntensity(event.getAppliedImpulse());
                capsHitsGroundSoundsListener.update(colVO2);
            }
        } 
    }    
    
    private CollisionVO colVO1 = new CollisionVO();
    private CollisionVO colVO2 = new CollisionVO();
    private Vector3f applyVelocityDirAux = new Vector3f();
    private Vector3f applyVelocityStartVelocityAux = new Vector3f();
    /**
     * Launch velocity pointing from the vector's end to its origin, with speed 100 * intensity
     * plus 8 / e^(9 * abs(initPos - posTimeOnPlay)). With initPos 1 and posTimeOnPlay 0.5,
     * intensity 0.5 gives about 50.09; with posTimeOnPlay at initPos the speed is 8. Returns null
     * when the cinematic cannot play or no selection vector exists; otherwise also reports
     * velocity, origin and intensity to applyVelocityListener.
     */
    public Vector3f applyVelocity(){
        Vector3f velocity = null;
        if (petCinematicControl.canPlay()) {
            float intensidade = 1 - (posTimeOnPlay/petCinematicControl.getInitPos());
            // Times past initPos clamp intensity to 0 and posTimeOnPlay to initPos, which makes
            // the start term 8.
            if (intensidade<0) {
                intensidade = 0;
                posTimeOnPlay = petCinematicControl.getInitPos();
            }
            SelectVetor v = vetorDeSelecao.getSelectVector();
            if (v!=null) {
                applyVelocityDirAux = VectorHelper.copy(v.getOri(), applyVelocityDirAux);
                Vector3f dir = applyVelocityDirAux.subtractLocal(v.getEnd()).normalizeLocal();

                applyVelocityStartVelocityAux = VectorHelper.copy(dir, applyVelocityStartVelocityAux);
                Vector3f startVelocity = applyVelocityStartVelocityAux.multLocal(8/FastMath.exp(FastMath.abs(petCinematicControl.getInitPos()-posTimeOnPlay)*9));
                velocity = dir.multLocal(100*intensidade).addLocal(startVelocity);

                if (applyVelocityListener!=null) {
                    motionCfg.setVel(velocity);
                    motionCfg.setLocation(v.getOri());
                    motionCfg.setPowerLaunch(intensidade);
                    applyVelocityListener.update(motionCfg);

                }
            }
        }       
        return velocity;
    }

    public void setApplyVelocityListener(Listener applyVelcityListener){
        this.applyVelocityListener = applyVelcityListener;
    }
    
    /**
     * Builds four guide points around posEnd: point 0 is posEnd, point 2 is posEnd plus 0.7 of the
     * selection vector, and points 1 and 3 are posEnd plus the vector's normalized horizontal
     * direction turned by the two Constants quaternions and scaled to 3.4. For a vector (10, 2,
     * 0), point 2 lies (7, 1.4, 0) from posEnd.
     */
    private Vector3f[] reposGuideVetor(Vector3f posInit, Vector3f posEnd){
        Vector3f p1 = VectorHelper.copy(posEnd, reposGuideVetor3DPosEndAux);
        SelectVetor v = vetorDeSelecao.getSelectVector();
        reposGuideVetor3DVecEndAux = VectorHelper.copy(v.getEnd(), reposGuideVetor3DVecEndAux);
        Vector3f dir = reposGuideVetor3DVecEndAux.subtractLocal(v.getOri());

        reposGuideVetor3DP2Aux = VectorHelper.copy(p1,reposGuideVetor3DP2Aux);
        // The full direction is copied before its Y is zeroed, so point 2 keeps the vector's slope
        // while the side points stay level with posEnd.
        reposGuideVetor3DDirAux = VectorHelper.copy(dir,reposGuideVetor3DDirAux);
        Vector3f p2 = reposGuideVetor3DP2Aux.addLocal(reposGuideVetor3DDirAux.multLocal(0.7f));
        lastGuideAnchors[2] = p2;
        guideVector.updatePoints(p1, p2);
        dir.setY(0);
        dir = dir.normalizeLocal();
        Vector3f p = p1;        
        reposGuideVetor3DDir1Aux = VectorHelper.copy(dir, reposGuideVetor3DDir1Aux);
        reposGuideVetor3DDir2Aux = VectorHelper.copy(dir, reposGuideVetor3DDir2Aux);
        p1 = Constants.QUATERNION_MAIS90Y.multLocal(reposGuideVetor3DDir1Aux).multLocal(3.4f);
        p2 = Constants.QUATERNION_MENOS90Y.multLocal(reposGuideVetor3DDir2Aux).multLocal(3.4f);
        lastGuideAnchors[0] = p;
        lastGuideAnchors[3] = p1.addLocal(p);
        lastGuideAnchors[1] = p2.addLocal(p);
        guideVectorNormal1.updatePoints(p, lastGuideAnchors[3]);
        guideVectorNormal2.updatePoints(p, lastGuideAnchors[1]);
        // Returns the shared array, whose entries this method rebuilds from reused vectors; read
        // or copy them before the next call.
        return lastGuideAnchors;
    }

    /**
     * Counts calls while the advance is stalled and no fresh contact is flagged; reposPetelequeira
     * restores the step once the count exceeds 10, on the 11th stalled call. Any other state
     * resets the count.
     */
    public void checkToRepos() {
        if (!touchCapGhostExternal && avancoPet==0){
            waitToRepos+=1f;
        } else {
            waitToRepos = 0;
        }
    }

    public boolean isSelected() {
        return vetorDeSelecao.isSelected();
    }

    /**
     * Lists each bone from the field list with its collision group and collide-with mask.
     */
    public String getCollisionGroup() {
        String str = "PETELEQUEIRA COLLISION GROUP\n\tCollisionGroup";
        for (String b : bones) {
            str += "\n\t\t"+b+"="+petRagDollControl.getBoneRigidBody(b).getCollisionGroup()+" CollideWithGroups="+petRagDollControl.getBoneRigidBody(b).getCollideWithGroups();
        }
        return str;
    }

    /**
     * Needed before show; also records the target's current pose as the shot snapshot.
     */
    public void setTargetBody(RigidBodyControl target){
        this.target = target;
        this.target.getPhysicsLocation(prevTargetLoc);
        getStateOnShoot();
    }

    public String[] getBonesNames() {
        return bones;
    }

    public RagDollControlPetelequeira getPetRagDollControl() {
        return petRagDollControl;
    }

    private Vector3f reposGuideVetor3DPosEndAux = new Vector3f();
    private Vector3f reposGuideVetor3DVecEndAux = new Vector3f();    
    private Vector3f reposGuideVetor3DP2Aux = new Vector3f();
    private Vector3f reposGuideVetor3DDirAux = new Vector3f();
    private Vector3f reposGuideVetor3DDir1Aux = new Vector3f();
    private Vector3f reposGuideVetor3DDir2Aux = new Vector3f();

    private Vector3f showAnchorInitPosAux = new Vector3f();
    private Vector3f[] showAnchorRbcPosAux = {new Vector3f(),new Vector3f(),new Vector3f()};    
    
    /**
     * Respawns the rig 15 units above the target: the cylinder at identity rotation and the
     * anchors at their recorded offsets, all at rest and dynamic. beforeShowListener runs before
     * the bodies are enabled, so it can reorient the rig, for example with lookAtXZ, before
     * physics moves it.
     */
    private void showAnchor(){   
        countToBlock++;
        Vector3f initPos = target.getPhysicsLocation(showAnchorInitPosAux);
        initPos.setY(initPos.getY()+15);
        // Skipped when initAnchor has not built the sensor.
        if (sensor.getChildren().size()>0) {
            boolean kinematic = false;
            Spatial a = sensor.getChild(0);
            RigidBodyControl rbc = a.getControl(RigidBodyControl.class);
            rbc.setPhysicsLocation(initPos);
            rbc.setLinearVelocity(Vector3f.ZERO);
            rbc.setAngularVelocity(Vector3f.ZERO);
            rbc.setPhysicsRotation(Quaternion.IDENTITY);
            a.setLocalTranslation(initPos);
            a.setLocalRotation(Quaternion.IDENTITY);    
            rbc.setKinematic(kinematic);
            int leng = sensor.getChildren().size();
            for (int idx = 1; idx < leng; idx++) {
                a = sensor.getChild(idx);
                VectorHelper.copy(posRelAnchor[idx-1], showAnchorRbcPosAux[idx-1]);
                Vector3f pos = showAnchorRbcPosAux[idx-1].addLocal(initPos);
                RigidBodyControl rbc1 = a.getControl(RigidBodyControl.class);
                rbc1.setPhysicsLocation(pos);
                rbc1.setLinearVelocity(Vector3f.ZERO);
                rbc1.setAngularVelocity(Vector3f.ZERO);
                a.setLocalTranslation(pos);
                a.setLocalRotation(Quaternion.IDENTITY);        
                rbc1.setKinematic(kinematic);
            }
        } 

        if (beforeShowListener!=null) {
            beforeShowListener.update(this);
        }
        Iterator<Spatial> it = sensor.getChildren().iterator();
        while (it.hasNext()) {
            Spatial a = it.next();
            RigidBodyControl rbc = a.getControl(RigidBodyControl.class);
            if (rbc!=null) {
                rbc.setEnabled(true);      
            }
        }          

        // The guide lines take the sensor node's translation; their cull hints are left as they
        // are.
        Vector3f p = sensor.getLocalTranslation();
        guideVectorGeo.setLocalTranslation(p);
        guideVectorNormal1Geo.setLocalTranslation(p);
        guideVectorNormal2Geo.setLocalTranslation(p);

        sensor.setCullHint(CullHint.Inherit);
    }
    
    /**
     * Hides the sensor, disables every body, then makes each kinematic and at rest; showAnchor
     * undoes this.
     */
    private void hideAnchor(){        
        sensor.setCullHint(CullHint.Always);
        Iterator<Spatial> it = sensor.getChildren().iterator();
        while (it.hasNext()) {
            Spatial a = it.next();
            RigidBodyControl rbc = a.getControl(RigidBodyControl.class);
            if (rbc!=null) {
                rbc.setEnabled(false);      
            }
        }            
        it = sensor.getChildren().iterator();
        while (it.hasNext()) {
            Spatial a = it.next();
            RigidBodyControl rbc = a.getControl(RigidBodyControl.class);
            if (rbc!=null) {
                rbc.setKinematic(true);
                rbc.setLinearVelocity(Vector3f.ZERO);
                rbc.setAngularVelocity(Vector3f.ZERO);
            }
        }      
        guideVectorGeo.setCullHint(CullHint.Always);
        guideVectorNormal1Geo.setCullHint(CullHint.Always);
        guideVectorNormal2Geo.setCullHint(CullHint.Always);
    }    
    
    public void regBeforeShowListener(Listener<PetelequeiraHandler> beforeShowListener){
        this.beforeShowListener = beforeShowListener;
    }
    
    public void regShootLogicListener(Listener<PetelequeiraHandler> listener){
        this.shootLogicListener = listener;
    }
    
    /**
     * Requires target; copies its physics location and rotation into the snapshot fields.
     */
    private void getStateOnShoot(){
        RigidBodyControl target = this.target;
        target.getPhysicsLocation(targetLastPhysicsPosOnShoot);
        target.getPhysicsRotation(targetLastPhysicsRotOnShoot);
    }    
    
    /**
     * Returns the snapshot vector itself, which each shot rewrites.
     */
    public Vector3f getTargetLastPhysicsPosOnShoot(){
        return targetLastPhysicsPosOnShoot;
    }
    
    public Quaternion getTargetLastPhysicsRotOnShoot(){
        return targetLastPhysicsRotOnShoot;
    }    
    
    public void regNotShootLogicListener(Listener<PetelequeiraHandler> listener){
        notShootLogicListener = listener;
    }
    
    public void regOnHidePetelequeira(Listener<PetelequeiraHandler> onHidePetelequeira){
        this.onHidePetelequeira = onHidePetelequeira;
    }

    public Node getAnchor() {
        return sensor;
    }

    public void goBack(){
        goBack = true;
    }
    
    public void stopGoBack(){
        goBack = false;
    }

    private Quaternion lookAtXZQuartenionAux = new Quaternion();
    private Quaternion lookAtXZQ1Aux = new Quaternion();
    private Quaternion lookAtXZQ2Aux = new Quaternion();
    private Quaternion lookAtXZQ3Aux = new Quaternion();
    
    private Vector3f lookAtXZRbc0Aux = new Vector3f();
    private Vector3f lookAtXZRbc1Aux = new Vector3f();
    private Vector3f lookAtXZRbc2Aux = new Vector3f();
    private Vector3f lookAtXZRbc3Aux = new Vector3f();
    
    private Vector3f lookAtXZP0Aux = new Vector3f();
    private Vector3f lookAtXZP1Aux = new Vector3f();
    private Vector3f lookAtXZP2Aux = new Vector3f();
    private Vector3f lookAtXZP3Aux = new Vector3f();
    
    /**
     * Turns the rig to face dir projected onto the XZ plane: the cylinder gets the lookAt rotation
     * and each anchor's current offset from it is rotated by the same quaternion and reapplied,
     * setting physics and scene transforms together. Offsets are rotated from their current
     * positions, not from the spawn layout. dir is changed in place, and a vertical or zero dir
     * does nothing.
     */
    public void lookAtXZ(Vector3f dir){
        if (dir!=null) {
            dir.setY(0);
            Vector3f normDir = dir.normalizeLocal();
            if (normDir.length()!=0) {
                Quaternion q = lookAtXZQuartenionAux;
                q.lookAt(normDir, Vector3f.UNIT_Y);
                RigidBodyControl rbc0 = sensor.getChild(0).getControl(RigidBodyControl.class);
                Vector3f p0 = rbc0.getPhysicsLocation(lookAtXZRbc0Aux);
                
                RigidBodyControl rbc1 = sensor.getChild(1).getControl(RigidBodyControl.class);
                Vector3f p1 = rbc1.getPhysicsLocation(lookAtXZRbc1Aux);
                
                RigidBodyControl rbc2 = sensor.getChild(2).getControl(RigidBodyControl.class);
                Vector3f p2 = rbc2.getPhysicsLocation(lookAtXZRbc2Aux);
                
                RigidBodyControl rbc3 = sensor.getChild(3).getControl(RigidBodyControl.class);
                Vector3f p3 = rbc3.getPhysicsLocation(lookAtXZRbc3Aux);
                
                p1 = p1.subtractLocal(p0);
                p2 = p2.subtractLocal(p0);
                p3 = p3.subtractLocal(p0);
                
                sensor.getChild(0).setLocalRotation(q);
                rbc0.setPhysicsRotation(q);
                
                p1 = q.multLocal(p1);
                p2 = q.multLocal(p2);
                p3 = q.multLocal(p3);
                
                lookAtXZP1Aux = VectorHelper.copy(p0,lookAtXZP1Aux);
                rbc1.setPhysicsLocation(lookAtXZP1Aux.addLocal(p1));
                rbc1.setPhysicsRotation(q);
                sensor.getChild(1).setLocalTranslation(rbc1.getPhysicsLocation(lookAtXZRbc1Aux));
                sensor.getChild(1).setLocalRotation(rbc1.getPhysicsRotation(lookAtXZQ1Aux));

                lookAtXZP2Aux = VectorHelper.copy(p0,lookAtXZP2Aux);
                rbc2.setPhysicsLocation(lookAtXZP2Aux.addLocal(p2));
                rbc2.setPhysicsRotation(q);
                sensor.getChild(2).setLocalTranslation(rbc2.getPhysicsLocation(lookAtXZRbc2Aux));
                sensor.getChild(2).setLocalRotation(rbc2.getPhysicsRotation(lookAtXZQ2Aux));

                lookAtXZP3Aux = VectorHelper.copy(p0,lookAtXZP3Aux);
                rbc3.setPhysicsLocation(lookAtXZP3Aux.addLocal(p3));
                rbc3.setPhysicsRotation(q);
                sensor.getChild(3).setLocalTranslation(rbc3.getPhysicsLocation(lookAtXZRbc3Aux));
                sensor.getChild(3).setLocalRotation(rbc3.getPhysicsRotation(lookAtXZQ3Aux));
            }
        }
    }

    /**
     * True between a pause and the next unpause.
     */
    private boolean saveState;

    private boolean prevEnableCinematicState = true;

    /**
     * Pauses the cinematic and saves whether it was enabled; repeated pause calls keep the first
     * saved state, and unpausing restores it.
     */
    @Override
    public void setPause(boolean stop) {
        if (stop) {
            if (!saveState) {
                saveState = true;
                prevEnableCinematicState = petCinematicControl.isEnabled();
                petCinematicControl.pause();
            }
        } else {
            saveState = false;
            petCinematicControl.setEnabled(prevEnableCinematicState);
        }
    }

    public SelectVectorHandler getVetorDeSelecao() {
        return vetorDeSelecao;
    }

    public void setCapsCollisionSoundsListener(Listener<CollisionVO> listener) {
        this.capsCollisionSoundsListener = listener;
    }

    public void setCapsHitsGroundSoundsListener(Listener<CollisionVO> capsHitsGroundSoundsListener) {
        this.capsHitsGroundSoundsListener = capsHitsGroundSoundsListener;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Shows the model without touching physics or the visible flag.
     */
    public void showForSnapshot(){
        petelequeira.setCullHint(CullHint.Inherit);
    }

    public void hideForSnapshot(){
        petelequeira.setCullHint(CullHint.Always);
    }

    private CollisionResults colResAux = new CollisionResults();
    private Vector3f startPointAux = new Vector3f();
    private Vector3f rayDirAux = new Vector3f();
    private Ray rayAux = new Ray();
    
    /**
     * Last ground normal found by getGroundRef; zero until a hit is found.
     */
    private Vector3f groundRefNormal = new Vector3f();

    private CollisionResults colResGetGroundContactPointAux = new CollisionResults();
    private Vector3f dir1GetGroundContactPointAux = new Vector3f();
    private Vector3f dir2GetGroundContactPointAux = new Vector3f();
    private Ray rayGetGroundContactPointAux = new Ray();
    private Quaternion quaternionGetGroundContactPointAux = new Quaternion();
    
    /**
     * Casts a ray downward from 10 units above the vector origin, with a direction vector of
     * length 20, and stores the closest hit's normal; with a null argument or no hit the previous
     * normal stays.
     */
    private void getGroundRef(Spatial ground, SelectVetor vetSel) {
        if (ground!=null && vetSel!=null && vetSel.getOri()!=null) {
            colResAux.clear();
            CollisionResults results = colResAux;

            VectorHelper.copy(Vector3f.UNIT_Y, startPointAux);
            startPointAux.multLocal(10).addLocal(vetSel.getOri());

            VectorHelper.copy(Vector3f.UNIT_Y, rayDirAux);
            rayDirAux.negateLocal().multLocal(20);

            VectorHelper.resetRay(rayAux);
            Ray ray1 = rayAux;
            ray1.setOrigin(startPointAux);
            ray1.setDirection(rayDirAux);

            ground.collideWith(ray1, results);
            if (results.size()>0) {
                VectorHelper.copy(results.getClosestCollision().getContactNormal(), groundRefNormal);
            }            
        }
    }

    public Vector3f getGroundRefNormal() {
        return groundRefNormal;
    }

    /**
     * Casts a ray from startPoint along the normal of the plane through anchors 0, 1 and 2 (the
     * negated cross product of their edges from anchor 1) and returns the closest hit point, or
     * null without ground or hit. The direction is the same for every anchor within one
     * repositioning call.
     */
    private Vector3f getGroundContactPoint(Spatial ground, Vector3f startPoint, Vector3f[] anchorsPos) {
        Vector3f ret = null;
        if (ground != null && startPoint != null) {
            Vector3f dir1 = dir1GetGroundContactPointAux;
            Vector3f dir2 = dir2GetGroundContactPointAux;
            VectorHelper.copy(anchorsPos[0], dir1);
            VectorHelper.copy(anchorsPos[2], dir2);

            dir1.subtractLocal(anchorsPos[1]).normalizeLocal();
            dir2.subtractLocal(anchorsPos[1]).normalizeLocal();
            dir1.crossLocal(dir2);
            dir1.negateLocal().normalizeLocal();	

            CollisionResults results = colResGetGroundContactPointAux;
            results.clear();
            Ray ray = rayGetGroundContactPointAux;
            VectorHelper.resetRay(ray);
            ray.setOrigin(startPoint);
            ray.setDirection(dir1);

            ground.collideWith(ray, results);		
            if (results.size()>0) {
                ret = results.getClosestCollision().getContactPoint();
            }
        }
        return ret;
    }    

}

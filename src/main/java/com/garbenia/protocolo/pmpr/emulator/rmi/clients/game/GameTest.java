/*
 * A brick wall, a floor and a single cannon ball are simulated with jMonkeyEngine and Bullet
 * physics, and the scene state is exchanged as bytes with a networked protocol node. The protocol
 * calls getBusinessData to serialize the ball, camera and every brick into a buffer after a
 * caller-given offset. saveBusinessData reads the same layout back into both the geometries and
 * their physics bodies. simpleUpdate applies single-player switches requested from other threads
 * and then hands control to the node. Configuration callbacks pick brick textures per node and for
 * one shared brick.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.BussinesData;
import com.garbenia.protocolo.pmpr.common.FileDataVO;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeData;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.protocol.SchedulerServer;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;
import com.jme3.app.SimpleApplication;
import com.jme3.asset.TextureKey;
import com.jme3.bullet.BulletAppState;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.font.BitmapText;
import com.jme3.input.KeyInput;
import com.jme3.input.MouseInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.input.controls.MouseButtonTrigger;
import com.jme3.material.Material;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Sphere;
import com.jme3.system.AppSettings;
import com.jme3.texture.Texture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Serves as the engine application and also as the protocol's data source and event listener, so
 * the same object holds the scene and answers the protocol.
 */
public class GameTest extends SimpleApplication implements BussinesData, ProtocolListener {

    /**
     * One static mesh of radius 0.4 with 32 by 32 samples; the static block below sets its texture
     * mode before any geometry uses it.
     */
    private static final Sphere sphere = new Sphere(32, 32, 0.4f, true, false);

    static {
        sphere.setTextureMode(Sphere.TextureMode.Projected);
    }
    /**
     * Time in milliseconds of the last write in getBusinessData; it starts at 0.
     */
    private long t0;

    /**
     * Hands back the live list, so brick order seen by callers matches the serialized order.
     */
    public List<Geometry> getBricks() {
        return bricks;
    }

    public RigidBodyControl getBall_phy() {
        return ball_phy;
    }

    private BulletAppState bulletAppState;

    /**
     * While true, actionListener ignores every action and the fly camera is off.
     */
    private boolean userInputBlocked;

    public static void main(String args[]) {
        GameTest app = new GameTest();
        app.startGame(app);
    }

    /**
     * Configures the app passed in, not this instance; start() launches the engine loop, which
     * later calls simpleInitApp.
     */
    public void startGame(GameTest app) {
        AppSettings settings = new AppSettings(true);
        settings.setResolution(800, 480);
        app.setShowSettings(false);
        app.setSettings(settings);
        app.start();
    }

    private Geometry floor_geo;
    private RigidBodyControl floor_phy;
    /**
     * Box extents are half-sizes, so the floor is 20 by 0.2 by 10 units; its texture coordinates
     * reach 3 and 6 and depend on the Repeat wrap set in initMaterials.
     */
    private static final Box floor;

    static {
        floor = new Box(10, 0.1f, 5);
        floor.scaleTextureCoordinates(new Vector2f(3, 6));
    }
    Material floor_mat;

    private Geometry ball_geo;
    private RigidBodyControl ball_phy;
    private Geometry cannonBall;

    private RigidBodyControl brick_phy;
    private List<Geometry> bricks = new ArrayList<Geometry>();
    /**
     * Half-sizes again: a full brick is 0.96 long, 0.24 high and 0.48 wide.
     */
    private static final float brickHeight = 0.12f;
    private static final float brickLength = 0.48f;
    private static final float brickWidth = 0.24f;
    private static final Box box;
    static {

        box = new Box(brickLength, brickHeight, brickWidth);
        box.scaleTextureCoordinates(new Vector2f(1f, .5f));
    }

    public GameTest() {
        super();

    }

    /**
     * The physics state must be attached before initWall, initFloor and makeCannonBall add bodies
     * to its space, and initMaterials must run before the geometries take their materials.
     */
    @Override
    public void simpleInitApp() {

        // Keeps the update loop, and with it the protocol updates, running while the window lacks
        // focus.
        setPauseOnLostFocus(false);
		
		/* Initialize the Bullet physics engine. */
        bulletAppState = new BulletAppState();
        stateManager.attach(bulletAppState);

        cam.setLocation(new Vector3f(0f, 4f, 6f));
        cam.lookAt(new Vector3f(2, 2, 0), Vector3f.UNIT_Y);
        initInputs();
        initMaterials();
        initWall();
        initFloor();
        initCrossHairs();
        makeCannonBall();

        // In multiplayer mode the scene starts hidden and locked until a protocol callback or
        // single-player request shows it.
        if (!Constants.DISABLE_MULTIPLAYER_MODE) {
            hide();
            setUserInputBlocked(true);
        }

    }

    private ActionListener actionListener = new ActionListener() {

        // Each action fires on release, when keyPressed is false, so one click or keystroke
        // triggers it once.
        public void onAction(String name, boolean keyPressed, float tpf) {
            if (!isUserInputBlocked()) {
                if (name.equals("shoot") && !keyPressed) {
                    makeCannonBall();
                }

                if (name.equals("changer_server") && !keyPressed) {
                    node.changeServer();
                }

                if (name.equals("reset_process") && !keyPressed) {
                    node.restartProcess();
                }

            }
        }
    };

    /**
     * Left mouse shoots, C asks the node to change server and R asks it to restart the process.
     */
    private void initInputs() {
        inputManager.addMapping("shoot", new MouseButtonTrigger(MouseInput.BUTTON_LEFT));
        inputManager.addListener(actionListener, "shoot");

        inputManager.addMapping("changer_server", new KeyTrigger(KeyInput.KEY_C));
        inputManager.addListener(actionListener, "changer_server");

        inputManager.addMapping("reset_process", new KeyTrigger(KeyInput.KEY_R));
        inputManager.addListener(actionListener, "reset_process");

    }

    public boolean isUserInputBlocked() {
        return userInputBlocked;
    }

    public void setUserInputBlocked(boolean userInputBlocked) {
        this.userInputBlocked = userInputBlocked;

        // Blocking input also disables mouse-look and movement, not just the mapped actions.
        getFlyByCamera().setEnabled(!userInputBlocked);
    }

    Material wall_mat;
    Material stone_mat;

    /**
     * Stays null until afterReceiveAllInitConfigData finds a matching file; loadCommonConfigData
     * does nothing while it is null.
     */
    private String commonBrickTexture = null;

    /**
     * Texture file under Textures/Terrain/ for wall_mat; a change only takes effect if made before
     * initMaterials runs.
     */
    private String myBrickTexture = "ground_1.png";

    public void initMaterials() {
        wall_mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");

        TextureKey key3 = new TextureKey("Textures/Terrain/" + myBrickTexture);

        key3.setGenerateMips(true);
        Texture tex3 = assetManager.loadTexture(key3);
        wall_mat.setTexture("ColorMap", tex3);

        stone_mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        TextureKey key2 = new TextureKey("Textures/Terrain/Rock/Rock.PNG");
        key2.setGenerateMips(true);
        Texture tex2 = assetManager.loadTexture(key2);
        stone_mat.setTexture("ColorMap", tex2);

        floor_mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        TextureKey key4 = new TextureKey("Textures/Terrain/Pond/Pond.jpg");
        key4.setGenerateMips(true);
        Texture tex4 = assetManager.loadTexture(key4);
        // Repeat lets the floor's scaled texture coordinates tile the image instead of stretching
        // its edges.
        tex4.setWrap(Texture.WrapMode.Repeat);
        floor_mat.setTexture("ColorMap", tex4);
    }

    public void initFloor() {
        floor_geo = new Geometry("Floor", floor);
        floor_geo.setMaterial(floor_mat);
        // Centre at -0.1 with half-height 0.1 puts the floor's top face at y = 0.
        floor_geo.setLocalTranslation(0, -0.1f, 0);
        this.rootNode.attachChild(floor_geo);
        /* Make the floor physical with mass 0.0f! */
        floor_phy = new RigidBodyControl(0.0f);
        floor_geo.addControl(floor_phy);
        bulletAppState.getPhysicsSpace().add(floor_phy);
    }

    /**
     * Rows alternate a sideways shift of plus or minus 0.12, so bricks are staggered; each step of
     * 0.96 is one full brick length. Row 0 sits at x = 0.12, 1.08, 2.04 and y = 0.12, resting on
     * the floor; row 1 sits at x = -0.12, 0.84 and y = 0.36.
     */
    public void initWall() {
        float startpt = brickLength / 4;
        float height = 0;
        for (int j = 0; j < Constants.BRICKS_WALL_ROW_NUM; j++) {
            for (int i = 0; i < Constants.BRICKS_WALL_COL_NUM; i++) {
                Vector3f vt = new Vector3f(i * brickLength * 2 + startpt, brickHeight + height, 0);
                makeBrick(vt);
            }
            startpt = -startpt;
            height += 2 * brickHeight;
        }
    }

    /**
     * List order is creation order, which fixes both the serialized brick order and the indices
     * used by afterReceiveAllNodesData; brick_phy keeps only the latest body.
     */
    public void makeBrick(Vector3f loc) {
        Geometry brick_geo = new Geometry("brick", box);
        bricks.add(brick_geo);
        brick_geo.setMaterial(wall_mat);
        rootNode.attachChild(brick_geo);
        /* Position the brick geometry  */
        brick_geo.setLocalTranslation(loc);
        /* Make the brick physical with a mass > 0.0f! */
        brick_phy = new RigidBodyControl(2f);
        /* Add physical brick to physics space! */
        brick_geo.addControl(brick_phy);
        bulletAppState.getPhysicsSpace().add(brick_phy);
    }

    /**
     * Only one ball is ever built; each shot moves it to the camera and sets a speed of 25 units
     * per second along the view direction.
     */
    public void makeCannonBall() {
        if (cannonBall == null) {
            ball_geo = new Geometry("cannon ball", sphere);
            ball_geo.setMaterial(stone_mat);
            rootNode.attachChild(ball_geo);
        /* Make the ball physical with a mass > 0.0f */
            ball_phy = new RigidBodyControl(1f);
        /* Add physical ball to physics space. */
            ball_geo.addControl(ball_phy);
            bulletAppState.getPhysicsSpace().add(ball_phy);

            cannonBall = ball_geo;
        }

        ball_phy.setPhysicsLocation(cam.getLocation());
        ball_phy.setLinearVelocity(cam.getDirection().mult(25));
    }

    public Geometry getBall_geo() {
        return ball_geo;
    }

    protected void initCrossHairs() {
        // Turns off the statistics overlay so the crosshair stands alone in the GUI.
        setDisplayStatView(false);
        BitmapText ch = new BitmapText(guiFont, false);
        ch.setSize(guiFont.getCharSet().getRenderedSize() * 2);
        ch.setText("+");
        ch.setLocalTranslation( // center
                settings.getWidth() / 2, settings.getHeight() / 2, 0);
        guiNode.attachChild(ch);
    }

    /**
     * Set from outside; while null, simpleUpdate skips the protocol update.
     */
    private NodeLocal node;

    public NodeLocal getNode() {
        return node;
    }

    public void setNode(NodeLocal node) {
        this.node = node;
    }

    /**
     * Layout after dataOffset: an int size, then ball position, rotation, camera direction and
     * camera location, then position and rotation per brick. With 10 bricks, dataSize = 52 + 280 =
     * 332 and totalDataSize = dataOffset + 336. A small buffer is swapped for a new one, so
     * callers must use the returned buffer.
     */
    @Override
    public ByteBuffer getBusinessData(float tpf, int dataOffset, ByteBuffer buff) {

        long t1 = System.currentTimeMillis();
        if (t1 - t0 > FRAME_TIME) {
            t0 = t1;

            // Writes at most once per FRAME_TIME (1000 / 30 = 33 ms). Otherwise buff is returned
            // untouched. t0 starts at 0, so the first call always writes.
            // The ball block (13 floats) and 7 floats per brick.
            int dataSize = 52 + 28 * bricks.size();
            // 4 extra bytes hold the size header
            int totalDataSize = dataOffset + 4 + dataSize;
            if (buff.capacity() < totalDataSize) {
                ByteBuffer aux = ByteBuffer.allocate(totalDataSize);
                // Copies the first dataOffset bytes through array(), so the incoming buffer needs
                // a backing array.
                aux.put(buff.array(), 0, dataOffset);
                buff = aux;
            }

            buff.rewind();
            // Setting the limit before the position keeps the position inside the new limit.
            buff.limit(totalDataSize);
            buff.position(dataOffset);

            buff.putInt(dataSize);

            if (cannonBall != null) {
                // The physics location is written into the geometry's own translation vector,
                // which is then read out.
                Vector3f pos = ball_phy.getPhysicsLocation(cannonBall.getLocalTranslation());
                buff.putFloat(pos.getX());
                buff.putFloat(pos.getY());
                buff.putFloat(pos.getZ());

                auxRot = ball_phy.getPhysicsRotation(auxRot);
                buff.putFloat(auxRot.getX());
                buff.putFloat(auxRot.getY());
                buff.putFloat(auxRot.getZ());
                buff.putFloat(auxRot.getW());

                pos = cam.getDirection(auxPos);
                buff.putFloat(pos.getX());
                buff.putFloat(pos.getY());
                buff.putFloat(pos.getZ());

                pos = cam.getLocation();
                buff.putFloat(pos.getX());
                buff.putFloat(pos.getY());
                buff.putFloat(pos.getZ());
            }

            // The scratch vector and quaternion are reused for each brick to avoid a new object
            // per brick per frame.
            Vector3f pos = auxPos;
            Quaternion rot = auxRot;

            for (Geometry b : bricks) {
                RigidBodyControl rbc = b.getControl(RigidBodyControl.class);
                pos = rbc.getPhysicsLocation(pos);
                buff.putFloat(pos.getX());
                buff.putFloat(pos.getY());
                buff.putFloat(pos.getZ());

                rot = rbc.getPhysicsRotation(rot);
                buff.putFloat(rot.getX());
                buff.putFloat(rot.getY());
                buff.putFloat(rot.getZ());
                buff.putFloat(rot.getW());
            }

        }

        return buff;
    }
    private Vector3f auxPos = new Vector3f();
    private Quaternion auxRot = new Quaternion();

    @Override
    public void saveBusinessData(float tpf, int dataOffset, ByteBuffer buff) {
        int dataSize = 52 + 28 * bricks.size();
        int totalDataSize = dataOffset + 4 + dataSize;
        if (buff.capacity() >= totalDataSize) {
            buff.rewind();
            buff.position(dataOffset + 4);
            buff.limit(totalDataSize);

            if (cannonBall != null) {
                Vector3f pos = cannonBall.getLocalTranslation();
                pos.set(buff.getFloat(), buff.getFloat(), buff.getFloat());
                cannonBall.setLocalTranslation(pos);
                ball_phy.setPhysicsLocation(pos);

                auxRot.set(buff.getFloat(), buff.getFloat(), buff.getFloat(), buff.getFloat());
                ball_phy.setPhysicsRotation(auxRot);

                auxPos.set(buff.getFloat(), buff.getFloat(), buff.getFloat());
                // The direction is normalized before use because lookAtDirection expects a unit
                // vector.
                cam.lookAtDirection(auxPos.normalizeLocal(), Vector3f.UNIT_Y);

                // Writes into the camera's own location vector, then applies it through
                // setLocation.
                pos = cam.getLocation().set(buff.getFloat(), buff.getFloat(), buff.getFloat());
                cam.setLocation(pos);

            }

            Vector3f pos = auxPos;
            Quaternion rot = auxRot;
            for (Geometry b : bricks) {
                RigidBodyControl rbc = b.getControl(RigidBodyControl.class);
                // The brick's translation and rotation objects are overwritten in place before
                // being handed to the physics body.
                pos = b.getLocalTranslation();
                pos.set(buff.getFloat(), buff.getFloat(), buff.getFloat());
                rbc.setPhysicsLocation(pos);
                b.setLocalTranslation(pos);

                rot = b.getLocalRotation();
                rot.set(buff.getFloat(), buff.getFloat(), buff.getFloat(), buff.getFloat());

                rbc.setPhysicsRotation(rot);

            }

        }

    }

    public NodeData getNodeData() {
        // Wraps this game so the protocol can read its node data.
        return new GameTestNodeData(this);
    }

    /**
     * Volatile because startSinglePlayer and stopSinglePlayer may run on other threads; writing
     * activeSinglePlayer before changeState lets simpleUpdate, on seeing changeState, also see the
     * new mode.
     */
    private volatile boolean changeState;
    private volatile boolean activeSinglePlayer;
    /**
     * Integer division gives 33 ms, about 30 writes per second.
     */
    private long FRAME_TIME = 1000 / 30;

    @Override
    public void simpleUpdate(float tpf) {

        super.simpleUpdate(tpf);

        if (changeState) {
            // Cleared before the switch is applied, so each request is applied once.
            changeState = false;
            if (activeSinglePlayer) {
                bulletAppState.setEnabled(true);
                show();
                setUserInputBlocked(false);
            } else {
                bulletAppState.setEnabled(false);
                hide();
                setUserInputBlocked(true);
            }
        }

        // The protocol update runs each frame only when a node exists and multiplayer mode is on.
        if (node != null && !Constants.DISABLE_MULTIPLAYER_MODE) {
            node.update(tpf, this);
        }

    }

    public String getMyBrickTexture() {
        return myBrickTexture;
    }

    public String getCommonBrickTexture() {
        return commonBrickTexture;
    }

    public void setMyBrickTexture(String myBrickTexture) {
        this.myBrickTexture = myBrickTexture;
    }

    public void setCommonBrickTexture(String commonBrickTexture) {
        this.commonBrickTexture = commonBrickTexture;
    }

    private void hide() {
        // Culling Always hides all of the scene and GUI; physics keeps running unless disabled
        // separately.
        rootNode.setCullHint(Spatial.CullHint.Always);
        guiNode.setCullHint(Spatial.CullHint.Always);
    }

    private void show() {
        rootNode.setCullHint(Spatial.CullHint.Never);
        guiNode.setCullHint(Spatial.CullHint.Never);
    }

    public void afterReceiveAllNodesData(List<Node> nodeList) {
        // idx is incremented before use, so the first node colours brick 1 and brick 0 is never
        // changed; a node whose index reaches bricks.size() is skipped. The last brick then takes
        // the common texture, replacing any per-node one.
        int idx = 0;
        for (Node n : nodeList) {
            ByteBuffer cfg = n.getNodeData().getLocalConfigData();
            cfg.rewind();

            // The size counts its own 4 bytes (GameTestNodeData.retriveLocalConfigData).
            int size = cfg.getInt() - 4;
            idx++;
            if (size < 0 || size > cfg.remaining() || idx >= bricks.size()) {
                continue;
            }
            String valor = ByteBufferUtil.get(cfg, size / 2);

            Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            TextureKey key = new TextureKey("Textures/Terrain/" + valor);
            key.setGenerateMips(true);
            Texture tex = assetManager.loadTexture(key);
            mat.setTexture("ColorMap", tex);

            bricks.get(idx).setMaterial(mat);
        }

        loadCommonConfigData();
    }

    /**
     * Applies the common texture, if any, only to the last brick in the list.
     */
    public void loadCommonConfigData() {
        if (commonBrickTexture != null) {
            Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
            TextureKey key = new TextureKey("Textures/Terrain/" + commonBrickTexture);
            key.setGenerateMips(true);
            Texture tex = assetManager.loadTexture(key);
            mat.setTexture("ColorMap", tex);

            bricks.get(bricks.size() - 1).setMaterial(mat);
        }
    }

    public void beforeSessionClosed(NodeLocal node) {

    }

    public void onStartExecution(NodeLocal node, boolean active) {
        // An active node runs physics and takes input; a passive one is shown but frozen and
        // locked.
        bulletAppState.setEnabled(active);
        show();
        setUserInputBlocked(!active);
    }

    public void onFinishExecution(NodeLocal node) {
        // Passing true makes stop wait until the engine has shut down.
        stop(true);
    }

    public void beforeGetControl(NodeLocal node) {

    }

    /**
     * Only sets flags; the render thread applies them in simpleUpdate.
     */
    public void startSinglePlayer() {
        activeSinglePlayer = true;
        changeState = true;

    }

    public void stopSinglePlayer() {
        activeSinglePlayer = false;
        changeState = true;
    }

    /**
     * Only hides the bricks; their physics bodies stay in the space.
     */
    public void hideBricks() {
        for (Geometry b : bricks) {
            b.setCullHint(Spatial.CullHint.Always);
        }
    }

    public void onChangeToPassive(NodeLocal node, boolean okToRestartProcess) {
        // Passive mode freezes physics and input together, and onChangeToActive undoes both.
        setUserInputBlocked(true);
        bulletAppState.setEnabled(false);
    }

    public void onChangeToActive(NodeLocal node, boolean okToRestartProcess) {
        bulletAppState.setEnabled(true);
        setUserInputBlocked(false);
    }

    public void finishedExecutionNotification(NodeLocal node) {

    }

    public void afterReceiveAllInitConfigData(ByteBuffer bb) {
        bb.rewind();
        // Layout: an int count, then for each entry an int length, an int id and the name data. The
        // length counts the id's 4 bytes. A bad length stops all remaining entries, unlike the
        // per-node skip above.
        int count = bb.getInt();

        for (int i = 0; i < count; i++) {
            int dataLeng = bb.getInt() - 4;
            int id = bb.getInt();
            if (dataLeng < 0 || dataLeng > bb.remaining()) {
                break;
            }
            String file = ByteBufferUtil.get(bb, dataLeng / 2);
            // Only a name containing that file becomes the common texture, trimmed of surrounding
            // whitespace.
            if (file.contains("ground_4.PNG")) {
                setCommonBrickTexture(file.trim());
            }
            System.out.println("\t\tFILE=" + file + " ID=" + id);
        }
    }

    public void onStartProtocol(NodeLocal node) {

    }

    public void beforeTransferControl(SchedulerServer schedulerServer, boolean ok) {

    }

    public void onServerDown(Node remoteNode) {

    }

    public void onClientDown(Node remoteNode) {

    }

    public void onInvalidVersionDetected(NodeLocal nodeLocal, Node remoteNode) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public FileDataVO[] getPacks() {
        // No packs are offered, so the pack methods below report sizes and dates of 0 and store
        // nothing.
        return com.garbenia.protocolo.pmpr.common.Constants.emptyPacksList;
    }

    public void checkIfPacksUpdate(Map<String, FileDataVO> listAux) {

    }

    public long getPacksToSendByteSize(Map<String, FileDataVO> listAux) {
        return 0;
    }

    public void copyPacksToSend(ByteBuffer bb, Map<String, FileDataVO> listAux) {

    }

    public void copyPacksToSendUpdated(ByteBuffer bb, Map<String, FileDataVO> listAux) {

    }

    public Map<String, FileDataVO> savePacks(ByteBuffer bb) {

        // Raw empty map returned for every buffer; nothing in bb is read.
        return Collections.EMPTY_MAP;
    }

    public long getPackSize(String pckName) {
        return 0;
    }

    public long getPackSizeUpdated(String pckName, Long lastModifiedTime) {
        return 0;
    }

    public long getPackDate(String pckName) {
        return 0;
    }

    public void afterLoadDynamicData() {

    }

}

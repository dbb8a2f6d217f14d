/*
 * Base app state for a race level: it queues its setup as loading tasks, keeps its own scene root,
 * and ties pause, enable and touch tracking to one user-input block flag that is pushed to the
 * chase camera. initialize only queues the tasks (fonts, physics, config, navigation guide, chase
 * camera, HUD, then the subclass's initLevel, then music); each load body runs later, when the
 * loading manager executes it. Config nodes are read from the DAO's path through the asset manager
 * and written with BinaryExporter. Score lists are mirrored between LogicVO.mapScoreList and the
 * config node's score subtree. cleanup releases extensions, handlers, logic objects and the
 * player.
 */
package com.garbenia.games.core.level;

import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.handlers.BackgroundMusicHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.handlers.NavGuideHandler;
import com.garbenia.games.core.dao.GameDAO;
import com.garbenia.games.core.fx.PlayerStatusIndicator;
import com.garbenia.games.core.fx.PosIndicator;
import com.garbenia.games.core.jmonkey.extents.camera.ChaseCamMod;
import com.garbenia.games.core.jmonkey.extents.node.AudioNodeVideoPlay;
import com.garbenia.games.core.jmonkey.extents.physics.BulletAppStateBugFixed;
import com.garbenia.games.core.logic.GameLogic;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.logic.PlayerScore;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.app.Application;
import com.jme3.app.state.AbstractAppState;
import com.jme3.app.state.AppStateManager;
import com.jme3.asset.AssetManager;
import com.jme3.asset.AssetNotFoundException;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.bullet.PhysicsSpace;
import com.jme3.bullet.control.PhysicsControl;
import com.jme3.bullet.joints.PhysicsJoint;
import com.jme3.export.binary.BinaryExporter;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.light.AmbientLight;
import com.jme3.light.DirectionalLight;
import com.jme3.material.RenderState;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.SceneGraphVisitor;
import com.jme3.scene.Spatial;
import com.jme3.scene.control.Control;
import com.jme3.util.SkyFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Template of all levels presented in the game.
 */
public abstract class AbstractLevel extends GameAppState implements GameEvents {

    /**
     * Static, so every level shares these axis flags. The chase-camera loading task resets them to
     * false and true before the camera is built, and the touch start and stop hooks read them
     * again.
     */
    public static boolean INV_HOR_AXIS = false;
    public static boolean INV_VET_AXIS = true;
    protected BulletAppStateBugFixed bulletAppState;
    /**
     * One token per finger currently down: addTouchEventsToken adds one and remTouchEventsToken
     * polls one. Only the size matters; the queued values (size + 1, so 1, 2, 3 …) are never read.
     */
    protected Queue countTouchEvents = new LinkedList();
    /**
     * The input-block state saved on the first pause, which the next resume restores.
     */
    private boolean prevBlockUserInput = false;
    /**
     * The level's own scene root. initialize attaches it under the application's root, and show
     * and hide switch its cull hint.
     */
    private Node rootNode = new Node();
    /**
     * Audio nodes that stopSounds stops. cleanup clears the list and sets it to null.
     */
    protected List<AudioNodeVideoPlay> audioList = new ArrayList<AudioNodeVideoPlay>();
    private LoadingManager loadingManager = new LoadingManager();
    private GameDAO dao;
    private LogicVO logicCfg;
    protected Node cfg;
    protected Node cfgAI;
    private PrintWriter msgTX;
    private BulletAppStateBugFixed bulletAppStatePointsDetection;
    private boolean blockUserInput = false;
    private HUDHandler hudHandler;
    private BackgroundMusicHandler musicHandler;
    private Callback lostFocusCallback;
    private long gameInitTime = 0;
    private long gameEndTime = 0;
    /**
     * This flag and the next are one-shot: clickEvent and touchEvent set them, and
     * checkScreenHitEvent reads and clears both.
     */
    private boolean existClickEvent;
    private boolean existTouchEvent;
    /**
     * Set when a touch starts and cleared when the last finger lifts, but only while a chase
     * camera exists.
     */
    protected boolean touchEventActive;
    private GamePlayer gamePlayer;
    protected PosIndicator indicator;
    protected NavGuideHandler navGuideHandler;
    protected ChaseCamMod chaseCam;
    protected PlayerStatusIndicator playerStatusIndicator;
    protected GameEventsListener eventListener;
    /**
     * Level extensions keyed by integer. cleanup calls cleanUpExtensionLevel on each and then sets
     * the map to null, so getLevelExtensionList returns null after cleanup.
     */
    private Map<Integer, LoaderExtensionLevel> levelExtensionList = new HashMap<Integer, LoaderExtensionLevel>();
    /**
     * Guard against nested pauses. The first pause sets it and resume clears it, so a second pause
     * before a resume returns early and cannot overwrite prevBlockUserInput with the
     * already-blocked state.
     */
    private boolean prevBlockSave = false;
    int idx = 0;
    protected LoaderExtensionLevel activeLevel = null;
    protected GameApp app;
    /**
     * Scratch vector reused for each first-finger touch, so no vector is allocated per event.
     */
    private Vector3f addTouchEventsTokenVectAux = new Vector3f();
    /**
     * Scratch list that saveConfig uses to collect score nodes to detach, so the children list is
     * not changed while its iterator is open.
     */
    List<PlayerScore> auxList = new ArrayList<PlayerScore>();

    protected AbstractLevel(GameApp app) {
        this.app = app;
    }

    public GameApp getApp() {
        return app;
    }

    public void setDao(GameDAO dao) {
        this.dao = dao;
    }

    public GameDAO getDao() {
        return this.dao;
    }

    /**
     * The message text for each task comes from a cast of the application to CapsRacing, so any
     * other application type throws ClassCastException here.
     */
    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        super.initialize(stateManager, app);
        this.app = (GameApp) app;
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(53))) {
            @Override
            public void load() {
                Constants.defaultFont = AbstractLevel.this.app.getAssetManager().loadFont("Interface/Fonts/luckiestguy/Luckiest_Guy_60.fnt");
                Constants.defaultFontBlur = AbstractLevel.this.app.getAssetManager().loadFont("Interface/Fonts/luckiestguy/Luckiest_Guy_60_blur.fnt");
            }
        });
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(24))) {
            @Override
            public void load() {
                AbstractLevel.this.createPhysics();
            }
        });
        // loadConfig and loadConfigAI return null when there is no DAO or the file is missing, and
        // the built-in defaults then take their place. loadConfig also reads logicCfg.mapScoreList
        // when the file holds scores, so setLogicCfg must have run before this task executes.
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(25))) {
            @Override
            public void load() {
                cfg = loadConfig();
                if (cfg == null) {
                    cfg = Constants.DEFAULT_CONFIG;
                }
                cfgAI = loadConfigAI();
                if (cfgAI == null) {
                    cfgAI = Constants.DEFAULT_CONFIG_AI;
                }
            }
        });
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(26))) {
            @Override
            public void load() {
                AbstractLevel.this.createNavGuideHandler();
            }
        });
        // createChaseCam takes its target from the navigation guide, so this task must stay queued
        // after the navigation-guide task.
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(27))) {
            @Override
            public void load() {
                INV_HOR_AXIS = false;
                INV_VET_AXIS = true;
                AbstractLevel.this.createChaseCam();
            }
        });
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(28))) {
            @Override
            public void load() {
                AbstractLevel.this.createHUDHandler();
            }
        });
        // initLevel runs after the HUD task is queued and before the music task is queued, so any
        // tasks it adds land between those two.
        initLevel();
        loadingManager.addLevelTask(new LoadTask<AbstractLevel>(this, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) app).getMsgKey(44))) {
            @Override
            public void load() {
                AbstractLevel.this.createMusicHandler();
            }
        });
        // The level is attached but hidden, and nothing renders until show() is called. hide()
        // also hides the application's whole GUI node.
        this.app.getRootNode().attachChild(getRootNode());
        hide();
    }

    public void setCfg(Node cfg) {
        this.cfg = cfg;
    }

    public Node getCfg() {
        return cfg;
    }

    public Node getCfgAI() {
        return cfgAI;
    }

    /**
     * Order matters here. Extensions and cleanUpLevel run while the handlers are still set.
     * loadingManager is nulled before the audio is stopped, and from then on saveConfig and
     * saveConfigAI do nothing. createPlayers must have run, or gamePlayer.dispose() throws
     * NullPointerException.
     */
    @Override
    public void cleanup() {
        Iterator<Map.Entry<Integer, LoaderExtensionLevel>> it = levelExtensionList.entrySet().iterator();
        while (it.hasNext()) {
            it.next().getValue().cleanUpExtensionLevel();
        }
        levelExtensionList.clear();
        levelExtensionList = null;
        cleanUpLevel();
        navGuideHandler = null;
        hudHandler = null;
        musicHandler = null;
        chaseCam = null;
        countTouchEvents.clear();
        countTouchEvents = null;
        app = null;
        bulletAppState = null;
        navGuideHandler = null;
        activeLevel = null;
        if (logicCfg != null) {
            logicCfg.dispose();
        }
        logicCfg = null;
        loadingManager.clear();
        loadingManager = null;
        this.stopSounds();
        this.audioList.clear();
        this.audioList = null;
        List<GameLogic> logicList = GameLogic.getLogicList();
        // This loop ends only when each dispose removes that logic from the list returned by
        // getLogicList, because it always takes index 0.
        while (logicList.size() > 0) {
            logicList.get(0).dispose();
        }
        app = null;
        gamePlayer.dispose();
        super.cleanup();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling the state also blocks user input, and enabling it unblocks input. This
        // overrides any block set before.
        setBlockUserInput(!enabled);
        super.setEnabled(enabled);
    }

    /**
     * Example: pausing with input unblocked saves false, disables physics and blocks input;
     * resuming clears the guard, enables physics and restores false. A second pause(true) before
     * the resume still pauses the sub-handlers but returns before super.setPause. A resume with no
     * earlier pause restores the last saved value, which starts as false.
     */
    @Override
    public void setPause(boolean stop) {

        // Always true, so the expression below reduces to !stop: physics runs only while not
        // paused.
        boolean pause = true;

        if (navGuideHandler != null) {
            navGuideHandler.setPause(stop);
        }

        if (indicator != null) {
            indicator.setPause(stop);
        }

        if (playerStatusIndicator != null) {
            playerStatusIndicator.setPause(stop);
        }

        if (hudHandler != null) {
            hudHandler.setPause(stop);
        }

        if (musicHandler != null) {
        }

        if (stop) {
            if (prevBlockSave) {
                return;
            }
            prevBlockSave = true;
            prevBlockUserInput = isBlockUserInput();
        }

        super.setPause(stop);

        if (bulletAppState != null) {
            bulletAppState.setEnabled(stop ? !pause : pause);
        }

        if (stop) {
            setBlockUserInput(stop);
        } else {
            prevBlockSave = false;
            setBlockUserInput(prevBlockUserInput);
        }

    }

    /**
     * A node that throws IllegalStateException is logged, and the loop goes on to stop the rest.
     */
    public void stopSounds() {
        for (AudioNodeVideoPlay an : audioList) {
            try {
                an.stop();
            } catch (IllegalStateException ex) {
                Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * The application's GUI node is shared, so showing one level also reveals GUI content attached
     * by others.
     */
    public void show() {
        getRootNode().setCullHint(Spatial.CullHint.Inherit);
        this.app.getGuiNode().setCullHint(Spatial.CullHint.Inherit);
    }

    /**
     * Any cull hint except Always counts as shown, so Inherit, Dynamic and Never all return true.
     */
    public boolean isShow() {
        return getRootNode() != null && getRootNode().getCullHint() != Spatial.CullHint.Always;
    }

    public void hideHUD() {
        HUDHandler hud = getHudHandler();
        if (hud != null) {
            hud.hideTitle();
            hud.hideMsg();
            hud.hideTimer();
        }
    }

    public void hide() {
        getRootNode().setCullHint(Spatial.CullHint.Always);
        this.app.getGuiNode().setCullHint(Spatial.CullHint.Always);
    }

    /**
     * Only the LogicVO's player is updated here, and updateLevel is not called. setLogicCfg and a
     * player must be in place before the first frame, or this throws NullPointerException.
     */
    @Override
    public void update(float tpf) {

        logicCfg.getPlayer().update(tpf);

    }

    public Map<Integer, LoaderExtensionLevel> getLevelExtensionList() {
        return levelExtensionList;
    }

    public LoaderExtensionLevel getActiveLevel() {
        return activeLevel;
    }

    public void setActiveLevel(LoaderExtensionLevel activeLevel) {
        this.activeLevel = activeLevel;
    }

    /**
     * The sky uses a sphere-mapped texture. Its depth test is relaxed to LessOrEqual so the sky,
     * drawn at the far plane, still passes against the cleared depth buffer. The background model
     * is scaled by the product of the two terrain constants.
     */
    public void initSky() {
        Spatial sky = SkyFactory.createSky(app.getAssetManager(), "Textures/Sky/Bright/blue_sky_512x512_2.png", SkyFactory.EnvMapType.SphereMap);
        Geometry g = (Geometry) sky;
        g.getMaterial().getAdditionalRenderState().setDepthFunc(RenderState.TestFunction.LessOrEqual);
        sky.lookAt(Vector3f.UNIT_Y, Vector3f.UNIT_Y);
        getRootNode().attachChild(sky);
        app.getRenderManager().preloadScene(sky);
        Spatial underground = app.getAssetManager().loadModel("Models" + "/" + "circuit" + "/" + "background.mesh" + ".j3o");
        underground.setLocalScale(Constants.TERRAIN_SCALE_FACTOR * Constants.TERRAIN_SCALE);
        getRootNode().attachChild(underground);

    }

    public void setUpLight() {

        // We add light so we see the scene
        AmbientLight ambient = new AmbientLight();
        ambient.setColor(Constants.LIGHT_AMBIENT_COLOR);
        getRootNode().addLight(ambient);

        DirectionalLight sun = new DirectionalLight();
        sun.setColor(Constants.LIGHT_SUN_COLOR);
        sun.setDirection(Constants.LIGHT_DIR);
        getRootNode().addLight(sun);
    }

    /*
     * Este método poderá ser sobrescrito caso seja necessário implementar ações
     * ao se interromper um evento de touch nas telas de level.
     */
    public void onStopedTouchEvent() {
        if (chaseCam != null) {
            chaseCam.enableRotate();
            chaseCam.setInvertChaseCamAxis(INV_HOR_AXIS, INV_VET_AXIS);
            touchEventActive = false;
        }
    }

    /*
     * Este método poderá ser sobrescrito caso seja necessário implementar ações 
     * ao se iniciar um evento de touch nas telas de level.
     */
    public void onInitTouchEvent() {
        if (chaseCam != null) {
            touchEventActive = true;
            chaseCam.setInvertChaseCamAxis(INV_HOR_AXIS, INV_VET_AXIS);
        }
    }

    /**
     * Reports whether at least one click or touch happened since the last call, then clears both
     * flags. Several events between calls therefore give a single true.
     */
    public boolean checkScreenHitEvent() {
        boolean hit = existClickEvent || existTouchEvent;
        existTouchEvent = false;
        existClickEvent = false;
        return hit;
    }

    public void clickEvent() {
        existClickEvent = true;
    }

    public void touchEvent() {
        existTouchEvent = true;
    }

    public NavGuideHandler getNavGuideHandler() {
        return navGuideHandler;
    }

    /**
     * The fly-by camera is disabled so only the chase camera moves the view. The chase camera
     * follows the navigation guide's camera guide, starts disabled, and the far plane is pushed to
     * 10000 units.
     */
    private void createChaseCam() {
        app.getFlyByCamera().setEnabled(false);
        Camera cam = app.getCamera();
        chaseCam = new ChaseCamMod(cam, getNavGuideHandler().getCamGuide(), app.getInputManager());
        chaseCam.disableZoom();
        chaseCam.setDefaultDistance(Constants.CHASECAM_DIST);
        chaseCam.setDefaultVerticalRotation(Constants.CHASECAM_DEFAULT_VERTICAL_ROTATION);
        chaseCam.setInvertChaseCamAxis(INV_HOR_AXIS, INV_VET_AXIS);
        chaseCam.setTrailingEnabled(false);
        chaseCam.setHideCursorOnRotate(false);
        chaseCam.setEnabled(false);
        cam.setFrustumFar(10000);
    }

    public ChaseCamMod getChaseCam() {
        return chaseCam;
    }

    public void disableChaseCamRotate() {
        if (chaseCam != null) {
            chaseCam.disableRotate();
        }
    }

    /**
     * on is always true, so both arguments are the shared flags negated. With the defaults false
     * and true it passes (true, false).
     */
    public void setInvertChaseCamAxis() {
        boolean on = true;
        if (chaseCam != null) {
            chaseCam.setInvertChaseCamAxis(!AbstractLevel.INV_HOR_AXIS, AbstractLevel.INV_VET_AXIS ? !on : on);
        }
    }

    /**
     * The token and the hit flag are recorded even while input is blocked, so the finger count
     * stays right. Example: the first finger makes size 1, which flips the axes, runs
     * checkTouchSelection at the event's screen x and y, then calls onInitTouchEvent. In its base
     * form that hook reapplies the unflipped flags. A second finger makes size 2 and only disables
     * rotation.
     */
    public void addTouchEventsToken(TouchEvent event) {
        touchEvent();
        countTouchEvents.add(countTouchEvents.size() + 1);
        if (!isBlockUserInput()) {
            if (countTouchEvents.size() > 1) {
                disableChaseCamRotate();
            } else if (countTouchEvents.size() == 1) {
                setInvertChaseCamAxis();
                if (!isBlockUserInput()) {
                    VectorHelper.resetVector(addTouchEventsTokenVectAux);
                    addTouchEventsTokenVectAux.setX(event.getX());
                    addTouchEventsTokenVectAux.setY(event.getY());
                    checkTouchSelection(addTouchEventsTokenVectAux);
                }
                onInitTouchEvent();
            }
        }
    }

    /**
     * poll returns null on an empty queue, so an extra release does not throw. The stop hook fires
     * only when the last finger lifts while input is not blocked.
     */
    public void remTouchEventsToken(TouchEvent event) {
        countTouchEvents.poll();
        if (!isBlockUserInput() && countTouchEvents.isEmpty()) {
            onStopedTouchEvent();
        }
    }

    public boolean isBlockUserInput() {
        return blockUserInput;
    }

    /**
     * The value is pushed to the chase camera only if one exists at the time of the call.
     */
    public void setBlockUserInput(boolean blockUserInput) {
        this.blockUserInput = blockUserInput;
        if (chaseCam != null) {
            chaseCam.setBlockUserInput(blockUserInput);
        }
    }

    public void unBlockUserInput() {
        setBlockUserInput(false);
    }

    public void blockUserInput() {
        setBlockUserInput(true);
    }

    /**
     * The effect is attached to the state manager but left disabled, so the caller must enable it.
     */
    public void addEffect(AbstractAppState e) {
        app.getStateManager().attach(e);
        e.setEnabled(false);
    }

    public void setLogicCfg(LogicVO logicCfg) {
        this.logicCfg = logicCfg;
    }

    public LogicVO getLogicCfg() {
        return logicCfg;
    }

    public Node getRootNode() {
        return rootNode;
    }

    public BulletAppStateBugFixed getBulletAppState() {
        return bulletAppState;
    }

    public AssetManager getAssetManager() {
        return app.getAssetManager();
    }

    public Camera getCam() {
        return app.getCamera();
    }

    /**
     * The navigation guide starts disabled, the HUD starts enabled, and the music handler keeps
     * its default enabled state.
     */
    private void createNavGuideHandler() {
        navGuideHandler = new NavGuideHandler();
        app.getStateManager().attach(navGuideHandler);
        navGuideHandler.setEnabled(false);
    }

    private void createHUDHandler() {
        hudHandler = new HUDHandler();
        app.getStateManager().attach(hudHandler);
        hudHandler.setEnabled(true);
    }

    private void createMusicHandler() {
        musicHandler = new BackgroundMusicHandler();
        app.getStateManager().attach(musicHandler);
    }

    public void setGameEventsListener(GameEventsListener eventListener) {
        this.eventListener = eventListener;
    }

    public HUDHandler getHudHandler() {
        return hudHandler;
    }

    public BackgroundMusicHandler getMusicHandler() {
        return musicHandler;
    }

    /**
     * The DAO's config directory is registered as a file locator before the load. loadedNode is
     * assigned before the scores are parsed, so a failure while parsing is logged but still
     * returns the loaded node. If the DAO is null, this returns null.
     */
    public Node loadConfig() {
        Node loadedNode = null;
        try {
            if (dao != null) {
                AssetManager assetManager = app.getAssetManager();
                String path = dao.getConfigPath();
                assetManager.registerLocator(path, FileLocator.class);
                try {
                    loadedNode = (Node) assetManager.loadModel(Constants.CONFIG_FILE_NAME);
                    Node aux = (Node) loadedNode.getChild(Constants.KEY_SCORE);
                    // A missing or empty score node leaves mapScoreList as it was. Otherwise the
                    // map is rebuilt from scratch.
                    if (aux != null && aux.getChildren().size() > 0) {

                        List<PlayerScore> ps = null;
                        Integer sId = null;

                        for (Map.Entry<Integer, List<PlayerScore>> e : logicCfg.mapScoreList.entrySet()) {
                            e.getValue().clear();
                        }

                        logicCfg.mapScoreList.clear();

                        // Each child holds an Integer key in its user data, and its children are
                        // the PlayerScore spatials. Example: two children both keyed 3 merge into
                        // one list for key 3, in child order.
                        for (Spatial sm : aux.getChildren()) {

                            sId = (Integer) sm.getUserData(Constants.KEY_SCORE_NAME);

                            ps = logicCfg.mapScoreList.get(sId);

                            if (ps == null) {
                                ps = new ArrayList<PlayerScore>();
                                logicCfg.mapScoreList.put(sId, ps);
                            }

                            for (Spatial s : ((Node) sm).getChildren()) {
                                // The lists hold the same PlayerScore spatials that stay attached
                                // under the loaded node, and saveConfig matches them by contains.
                                ps.add((PlayerScore) s);
                            }
                        }

                    }
                } catch (AssetNotFoundException e) {
                    Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, "Error: Failed to load game config!", e);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, "EXAMPLEGAMES - IMPORTANTE NECESSÁRIO VERIFICAR!", e);
        }
        return loadedNode;
    }

    /**
     * Same lookup as loadConfig, for the AI file and without score handling.
     */
    public Node loadConfigAI() {
        Node loadedNode = null;
        try {
            if (dao != null) {
                AssetManager assetManager = app.getAssetManager();
                String path = dao.getConfigPath();
                assetManager.registerLocator(path, FileLocator.class);
                try {
                    loadedNode = (Node) assetManager.loadModel(Constants.CONFIG_FILE_NAME_AI);
                } catch (AssetNotFoundException e) {
                    Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, "Error: Failed to load game config ai!", e);
                }
            }
        } catch (Exception e) {
            Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, "EXAMPLEGAMES - IMPORTANTE NECESSÁRIO VERIFICAR!", e);
        }
        return loadedNode;
    }

    /**
     * Runs only after loading completes and when a DAO is set. cfg is written in the finally block
     * whenever the stream opened, even if the score sync failed. Errors on flush and close are
     * ignored.
     */
    public void saveConfig() {
        if (loadingManager != null && loadingManager.isLoadingComplete() && dao != null) {
            BinaryExporter exporter = BinaryExporter.getInstance();
            OutputStream out = null;
            try {
                out = dao.getConfigFileOutPutStream();

                LogicVO lCfg = getLogicCfg();

                // An empty score map leaves the score subtree in cfg untouched. Keys found only in
                // cfg are never removed.
                if (lCfg != null && !lCfg.mapScoreList.isEmpty()) {

                    Node score = (Node) cfg.getChild(Constants.KEY_SCORE);

                    if (score == null) {
                        score = new Node(Constants.KEY_SCORE);
                        cfg.attachChild(score);
                    }

                    Node sl = null;
                    PlayerScore pS = null;

                    for (Map.Entry<Integer, List<PlayerScore>> e : lCfg.mapScoreList.entrySet()) {
                        sl = null;
                        // Existing score nodes are looked up by the key stored in their user
                        // data; a key with no node gets a new node named after the key.
                        for (Spatial c : score.getChildren()) {
                            if (e.getKey().equals(c.getUserData(Constants.KEY_SCORE_NAME))) {
                                sl = (Node) c;
                                break;
                            }
                        }
                        if (sl == null) {
                            sl = new Node(e.getKey().toString());
                            sl.setUserData(Constants.KEY_SCORE_NAME, e.getKey());
                            score.attachChild(sl);
                        }
                        List<PlayerScore> scoreList = e.getValue();
                        int idx = 0;
                        // Missing scores are inserted at their list index. Example: list [a,b,c]
                        // and node [b] give a at 0, which makes [a,b], then c at 2, which makes
                        // [a,b,c]. Scores already present are not reordered, so node [b,a] with
                        // list [a,b] stays [b,a].
                        for (PlayerScore ps : scoreList) {
                            if (!sl.getChildren().contains(ps)) {
                                sl.attachChildAt(ps, idx);
                            }
                            idx++;
                        }

                        // Second pass: any child no longer in the map's list is collected and then
                        // detached.
                        Iterator<Spatial> it = sl.getChildren().iterator();

                        auxList.clear();

                        while (it.hasNext()) {
                            pS = (PlayerScore) it.next();
                            if (!scoreList.contains(pS)) {
                                auxList.add(pS);
                            }
                        }
                        sl.getChildren().removeAll(auxList);
                        auxList.clear();
                    }
                }
            } catch (IOException ex) {
                Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, "Error: Failed to save game config!", ex);
            } finally {
                if (out != null) {
                    if (cfg != null) {
                        try {
                            exporter.save(cfg, out);
                        } catch (IOException ex) {
                            Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        out.flush();
                    } catch (IOException ex1) {
                    }
                    try {
                        out.close();
                    } catch (IOException ex1) {
                    }
                }
            }
        }
    }

    /**
     * Unlike saveConfig, no data is synced first; cfgAI is written as it stands.
     */
    public void saveConfigAI() {
        if (loadingManager != null && loadingManager.isLoadingComplete() && dao != null) {
            BinaryExporter exporter = BinaryExporter.getInstance();
            OutputStream out = null;
            try {
                out = dao.getConfigFileAIOutPutStream();
            } catch (IOException ex) {
                Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, "Error: Failed to save game config ai!", ex);
            } finally {
                if (out != null) {
                    if (cfgAI != null) {
                        try {
                            exporter.save(cfgAI, out);
                        } catch (IOException ex) {
                            Logger.getLogger(AbstractLevel.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    try {
                        out.flush();
                    } catch (IOException ex1) {
                    }
                    try {
                        out.close();
                    } catch (IOException ex1) {
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string when no DAO is set.
     */
    public String getConfigPath() {
        return dao != null ? dao.getConfigPath() : "";
    }

    public abstract void updateLevel(float tpf);

    public LoadingManager getLoadingManager() {
        return loadingManager;
    }

    /**
     * Physics runs in parallel threading mode. initPhysics attaches it disabled, and
     * setPause(false) or a subclass enables it.
     */
    public void createPhysics() {
        bulletAppState = new BulletAppStateBugFixed();
        bulletAppState.setThreadingType(BulletAppStateBugFixed.ThreadingType.PARALLEL);
        initPhysics();
    }

    public void initPhysics() {
        final AppStateManager sm = app.getStateManager();
        app.getAssetManager();
        // The callback runs once the physics space exists: a 1/110 s step accuracy and a gravity
        // of 15 units downward on y.
        bulletAppState.regOnPhysicsInitCallbackListener(new Callback<BulletAppStateBugFixed>() {
            @Override
            public void execute(BulletAppStateBugFixed ref) {
                bulletAppState.getPhysicsSpace().setAccuracy(1 / 110f);
                Vector3f g = new Vector3f(0, -15.0f, 0);
                bulletAppState.getPhysicsSpace().setGravity(g);
            }
        });
        sm.attach(bulletAppState);
        bulletAppState.setEnabled(false);
    }

    /**
     * Disables physics, removes and destroys all joints, then strips every PhysicsControl from
     * each spatial under the level root and removes it from its space.
     */
    public void cleanUpPhysics() {
        if (bulletAppState != null) {
            bulletAppState.setEnabled(false);
            cleanUpJoins(bulletAppState);
        }

        SceneGraphVisitor visitor = new SceneGraphVisitor() {

            @Override
            public void visit(Spatial spat) {
                if (spat.getNumControls() > 0) {
                    PhysicsControl phyControl = null;
                    for (int i = 0; i < spat.getNumControls(); i++) {
                        Control control = spat.getControl(i);
                        if (control instanceof PhysicsControl) {
                            phyControl = (PhysicsControl) control;
                            phyControl.setEnabled(false);
                            if (phyControl.getPhysicsSpace() != null) {
                                phyControl.getPhysicsSpace().remove(control);
                            }
                            spat.removeControl(control);
                            // removeControl shifts later controls down one slot, so the index
                            // steps back. Example: with [P1, P2, X], P1 is removed at 0, i becomes
                            // 0 again and P2 is checked; without the step back, P2 would be
                            // skipped.
                            i--;
                        }
                    }
                }
            }
        };
        if (getRootNode() != null) {
            getRootNode().depthFirstTraversal(visitor);
        }
    }

    private void cleanUpJoins(BulletAppStateBugFixed bulletAppState) {
        PhysicsSpace ps = bulletAppState.getPhysicsSpace();
        if (ps != null) {
            Collection<PhysicsJoint> jList = ps.getJointList();
            for (PhysicsJoint j : jList) {
                bulletAppState.getPhysicsSpace().remove(j);
                j.destroy();
            }
        }
    }

    public List<AudioNodeVideoPlay> getAudioList() {
        return audioList;
    }

    public void setPlayerEarsLocation() {
        if (app != null) {
            app.setPlayerEarsLocation();
        }
    }

    public void registerLostFocusCallback(Callback lostFocusCallback) {
        this.lostFocusCallback = lostFocusCallback;
    }

    public Callback getLostFocusCallback() {
        return lostFocusCallback;
    }

    /**
     * Always true here; subclasses can override this hook.
     */
    protected boolean checkLogicChange() {
        return true;
    }

    public abstract void onMouseMotionEvent(MouseMotionEvent evt);

    public abstract void onMouseButtonEvent(MouseButtonEvent evt);

    public abstract void onKeyEvent(KeyInputEvent evt);

    public abstract void enableSound();

    public abstract void disableSound();

    public abstract boolean isSoundEnabled();

    public abstract void setPlayerBlocked(boolean block);

    public abstract void onAction(String name, boolean value, float tpf);

    public abstract void onAnalog(String name, float value, float tpf);

    public abstract void onTouchMove(String name, TouchEvent event, float tpf);

    public abstract void onGainFocus();

    public abstract void onLoseFocus();

    public abstract void reset();

    public abstract void prepareToStartGame();

    /**
     * Called from cleanup after the extensions are cleaned and before the handlers, camera and
     * physics references are nulled.
     */
    public abstract void cleanUpLevel();

    /**
     * Called from initialize between queuing the HUD task and the music task.
     */
    protected abstract void initLevel();

    public abstract void setOnReadyToPlayListener(Callback listener);

    public abstract void pauseHUD();

    public abstract void pauseCinematics();

    /**
     * setLogicCfg must have run first. This player is the one cleanup disposes.
     */
    public void createPlayers() {
        gamePlayer = new GamePlayer(this);
        logicCfg.setPlayer(gamePlayer);
    }

    /**
     * A null player, or a missing LogicVO, is ignored. gamePlayer is never replaced here, so
     * cleanup still disposes the player from createPlayers.
     */
    public void setPlayer(PlayerType player) {
        if (logicCfg != null) {
            if (player != null) {
                logicCfg.setPlayer(player);
            }
        }
    }

    public GamePlayer getGamePlayer() {
        return gamePlayer;
    }

    /**
     * Receives the first finger's screen x and y, and only while input is not blocked.
     */
    protected abstract void checkTouchSelection(Vector3f position);

    public PosIndicator getIndicator() {
        return indicator;
    }

    public PlayerStatusIndicator getPlayerStatusIndicator() {
        return playerStatusIndicator;
    }

    public GameDAO getGameDao() {
        return this.dao;
    }

    public long getGameInitTime() {
        return gameInitTime;
    }

    public void setGameInitTime(long gameInitTime) {
        this.gameInitTime = gameInitTime;
    }

    public long getGameEndTime() {
        return gameEndTime;
    }

    public void setGameEndTime(long gameEndTime) {
        this.gameEndTime = gameEndTime;
    }

}

/*
 * Boots and runs the racing game as a jMonkeyEngine application that owns one level app state and
 * forwards input, sound, focus and level-switch requests to it. When the engine calls
 * simpleInitApp, it sizes the HUD from the screen height, loads the sorted message keys, registers
 * touch input and asset folders, and builds a LogicVO shared by the app and the level. Level
 * changes work by swapping the player's logic object (InitLoadLevel to start, None to stop).
 * Leaving a level is queued onto the update thread. On shutdown, stop saves the level
 * configuration and clears the asset cache, and destroy then drops every reference.
 */
package com.garbenia.games.capsracing.app;

import com.garbenia.games.capsracing.handlers.BackgroundMusicHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.capsracing.niveis.GameEventsListenerImp;
import com.garbenia.games.capsracing.niveis.logic.InitLoadLevel;
import com.garbenia.games.capsracing.niveis.logic.None;
import com.garbenia.games.core.dao.GameDAO;
import com.garbenia.games.core.dao.GameDAOComputer;
import com.garbenia.games.core.jmonkey.extents.loader.PropertiesLoader;
import com.garbenia.games.core.level.AbstractLevel;
import com.garbenia.games.core.level.GainFocusTask;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.GameEventsListener;
import com.garbenia.games.core.level.GamePlayer;
import com.garbenia.games.core.level.LoadingManager;
import com.garbenia.games.core.level.LoseFocusTask;
import com.garbenia.games.core.level.TexturePathVO;
import com.garbenia.games.core.logic.GameLogic;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.TpfHelper;
import com.jme3.app.SimpleApplication;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.audio.Environment;
import com.jme3.input.RawInputListener;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.AnalogListener;
import com.jme3.input.controls.InputListener;
import com.jme3.input.controls.TouchListener;
import com.jme3.input.controls.TouchTrigger;
import com.jme3.input.event.JoyAxisEvent;
import com.jme3.input.event.JoyButtonEvent;
import com.jme3.input.event.KeyInputEvent;
import com.jme3.input.event.MouseButtonEvent;
import com.jme3.input.event.MouseMotionEvent;
import com.jme3.input.event.TouchEvent;
import com.jme3.system.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

public class CapsRacing extends SimpleApplication implements AnalogListener, ActionListener, InputListener, RawInputListener, TouchListener, GameApp{

    private GameDAO dao;
    private AbstractLevel level;
    private GameLogic logic;
    private LogicVO logicConfig;
    private ArrayList<String> msgKeys;
    private MultiplayerControl multiplayerControl;
    private GainFocusTask gainFocusTask = new GainFocusTask();
    private LoseFocusTask loseFocusTask = new LoseFocusTask();

    /**
     * Runs through enqueue on the update thread, so it may touch the scene graph. It hides, pauses
     * and silences the level, hides the HUD parts, puts the player on the None logic, and ends
     * multiplayer sessions. It returns the level it acted on, or null.
     */
    private Callable<AbstractLevel> leaveLevelAsyncTask = new Callable<AbstractLevel>() {
        @Override
        public AbstractLevel call() throws Exception {
            AbstractLevel currentLevel = level;

            // With no level there is nothing to tear down, so the task returns null.
            if (currentLevel == null) {
                currentLevel = null;
            } else {
                currentLevel.hide();
                currentLevel.setPause(true);
                currentLevel.stopSounds();
                HUDHandler hud = currentLevel.getHudHandler();
                if (hud != null) {
                    hud.hideMsg();
                    hud.hideTitle();
                    hud.hideTimer();
                    hud.hideClassification();
                }

                currentLevel.getLogicCfg();
                // The player comes from the logicConfig field. Its current logic is replaced by
                // the None instance built from that same config.
                if (logicConfig.getPlayer() != null) {
                    logicConfig.getPlayer().changeLogic(None.getInstance(logicConfig));
                }

                // send finished signal to remote clients(peers)
                MultiplayerControl mpc = getMultiplayerControl();
                // Peers are notified only when a multiplayer control exists and the session is not
                // single player.
                if (mpc != null && !mpc.isSinglePlayer()) {
                    mpc.executeMultiplayerFinalization();
                }
            }

            return currentLevel;
        }
    };

    public boolean init = true;
    private int count = 0;
    private float frameTPF = 0;

    /**
     * Desktop launch at 1280x800 with the configured antialiasing samples. Skipping the settings
     * dialog means these values are used as given.
     */
    public static void main(String[] arg) {

        CapsRacing game = new CapsRacing();

        AppSettings settings = new AppSettings(true);
        settings.setResolution(1280, 800);
        settings.setSamples(Constants.ANTIALISING_SAMPLES);

        game.setShowSettings(false); // don't display properties dialog
        game.setSettings(settings);
        game.start();
    }
    @Override
    public void setGameDAO(final GameDAO dao) {
        this.dao = dao;
    }

    @Override
    public void simpleInitApp() {
        // Runs first because it reads cam.getHeight(), and the camera exists by the time
        // simpleInitApp is called.
        calibration();

        // Turns off the default fly camera so the stock mouse and key bindings do not move the
        // view.
        getFlyByCamera().setEnabled(false);

        setDisplayStatView(false);
        setDisplayFps(false);

        //initialize messages key array
        ResourceBundle bundle = ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE);

        msgKeys = new ArrayList<String>();

        for (String k : bundle.keySet()) {
            msgKeys.add(k);
        }

        // ResourceBundle keys come back in no fixed order. Sorting makes getMsgKey(idx) map each
        // index to the same key every run.
        Collections.sort(msgKeys);

        setPauseOnLostFocus(true);

        enbleAudioEnviroment();

        registerInput();

        level = BaseLevel.getInstance(this);
        // The DAO is resolved before the level gets it and before its paths are used for the asset
        // locators below.
        if (dao == null) {
            dao = new GameDAOComputer();
        }

        level.setDao(dao);

        assetManager.registerLoader(PropertiesLoader.class, "properties");
        // Each DAO folder is added as a file locator, so asset names resolve relative to the
        // image, packs and models directories.
        assetManager.registerLocator(dao.getImagePath(), FileLocator.class);
        assetManager.registerLocator(dao.getPacksPath(), FileLocator.class);
        assetManager.registerLocator(dao.getModelsPath(), FileLocator.class);

        // This one config object links level and app. The same object is passed to
        // None.getInstance and InitLoadLevel.getInstance when logic changes.
        logicConfig = new LogicVO();


        logicConfig.level = level;
        logicConfig.app = this;

        level.setLogicCfg(logicConfig);
        // The level is attached disabled, after its players are created.
        level.setEnabled(false);

        GameEventsListenerImp eventListener = new GameEventsListenerImp();

        setGameEventsListener(eventListener);

        level.createPlayers();
        stateManager.attach(level);

        // Created last, so getMultiplayerControl returns null until init has finished.
        multiplayerControl = new MultiplayerControl(this);
    }

    private void calibration() {
        // Font size and element scale grow linearly with screen height. At 800 px the font factor
        // is 0.0007*800+0.14 = 0.70 and the scale factor is 0.0011*800+0.2249 = 1.1049.
        int screenH = cam.getHeight();

        if (screenH > 0) {
            Constants.HUD_FONT_SIZE = Constants.HUD_DEFAULT_FONT_SIZE * (0.0007F * screenH + 0.1400F);
            Constants.HUD_SCALE_ELEMENTS = Constants.HUD_DEFAULT_SCALE_ELEMENTS * (0.0011F * screenH + 0.2249F);
        } else {
            // With no height available, only the font size falls back to 0.60 of the default.
            // HUD_SCALE_ELEMENTS keeps its previous value.
            Constants.HUD_FONT_SIZE = Constants.HUD_DEFAULT_FONT_SIZE * 0.60F;
        }

        Constants.HUD_CRON_FONT_SIZE = Constants.HUD_FONT_SIZE * 1.44F;
        Constants.HUD_MSG_FONT_SIZE = Constants.HUD_FONT_SIZE * 1.44F;
        // A power law in height. At 800 px, 420.24*800^-0.979 is about 0.60, so the 3D message
        // font is roughly 0.60 of HUD_MSG_FONT_SIZE.
        Constants.HUD_MSG_3D_FONT_SIZE = (float) (420.24F * Math.pow(screenH, -0.9790F) * Constants.HUD_MSG_FONT_SIZE);

        Constants.HUD_PANEL_LIST_SCALE = 1.6F * Constants.HUD_SCALE_ELEMENTS;
        Constants.HUD_FLAG_IMG_SCALE = 3.0F * Constants.HUD_SCALE_ELEMENTS;

        // The touch margin is 2.8% of the height, for example 22.4 px at 800 px. The width margin
        // reuses the same value.
        Constants.SCREEN_TOUCH_MARGIN_LIMIT_H = 0.028F * screenH;

        Constants.SCREEN_TOUCH_MARGIN_LIMIT_W = Constants.SCREEN_TOUCH_MARGIN_LIMIT_H;
    }

    @Override
    public boolean isLevelVisible() {
        return level != null ? level.isShow() : false;
    }

    @Override
    public String getMsgKey(int idx) {
        return msgKeys.get(idx);
    }

    @Override
    public void startLevel(int id) {
        startLevel(id, 0, true);
    }

    @Override
    public void startLevel(int id, boolean soundEnable) {
        startLevel(id, 0, soundEnable);
    }

    @Override
    public void startLevel(int id, int mode, boolean soundEnable) {
        if (level != null) {
            level.hide();
            logicConfig.level.hide();
            logicConfig.level.hideHUD();


            logicConfig.setSoundEnable(soundEnable);

            logicConfig.nextLevelID = id;
            GamePlayer aux = logicConfig.level.getGamePlayer();
            aux.changeLogic(InitLoadLevel.getInstance(logicConfig));
            logicConfig.setPlayer(aux);
        }
    }

    @Override
    public void changeToNoneLogic() {
        if (level != null) {
            GamePlayer aux = logicConfig.level.getGamePlayer();
            aux.changeLogic(None.getInstance(logicConfig));
            logicConfig.setPlayer(aux);
        }
    }

    @Override
    public void startLevel(int id, int mode, boolean soundEnable, TexturePathVO textPaths) {
        if (level != null) {
            logicConfig.textPaths = textPaths;
            startLevel(id, mode, soundEnable);
        }
    }

    @Override
    public void playFile(final String filePath, final Callback<BaseLevel> screenControlCallBack, final boolean soundEnable) {
    }

    @Override
    public void stopGameAndPlayVideo(final String filePath) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void stopGameAndPlayVideo(final String filePath, final Callback<BaseLevel> callback) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void pauseLevel() {
        if (level != null) {
            level.setPause(true);
        }
    }

    @Override
    public void unPauseLevel() {
        if (level != null) {
            level.setPause(false);
        }
    }

    @Override
    public void pauseLevelAndHide() {
        if (level != null) {
            level.setPause(true);
            level.hide();
        }
    }

    @Override
    public void leaveLevel() {
        enqueue(leaveLevelAsyncTask);
    }

    public void registerInput() {
        // Maps touch trigger 0 to "touch" for onTouch. The raw listener receives the mouse and key
        // events that are forwarded below.
        inputManager.addMapping("touch", new TouchTrigger(0));
        inputManager.addListener(this, "touch");
        inputManager.addRawInputListener(this);
    }

    @Override
    public void simpleUpdate(float tpf) {
    }

    @Override
    public void beginInput() {
    }

    @Override
    public void endInput() {
    }

    @Override
    public void onJoyAxisEvent(JoyAxisEvent evt) {
    }

    @Override
    public void onJoyButtonEvent(JoyButtonEvent evt) {
    }

    @Override
    public void onMouseMotionEvent(MouseMotionEvent evt) {
        if (level != null) {
            level.onMouseMotionEvent(evt);
            setPlayerEarsLocation();
        }
    }

    @Override
    public void onMouseButtonEvent(MouseButtonEvent evt) {
        if (level != null) {
            level.onMouseButtonEvent(evt);
        }
    }

    @Override
    public void onKeyEvent(KeyInputEvent evt) {
        if (level != null) {
            level.onKeyEvent(evt);
        }
    }

    @Override
    public void onTouchEvent(TouchEvent evt) {
    }

    @Override
    public void onAction(String name, boolean keyPressed, float tpf) {
        if (level != null) {
            level.onAction(name, keyPressed, tpf);
        }
    }

    @Override
    public void onAnalog(String name, float value, float tpf) {
        if (level != null) {
            level.onAnalog(name, value, tpf);
            setPlayerEarsLocation();
        }
    }

    @Override
    public void onTouch(String name, TouchEvent event, float tpf) {
        if (level != null) {
            // Touch events are handled at scale 1 with a checked tpf. DOWN adds a touch token, UP
            // removes it, MOVE is forwarded with the name, and other types are ignored.
            event.setScaleFactor(1);
            tpf = TpfHelper.validateTpf(tpf);
            switch (event.getType()) {
                case DOWN:
                    level.addTouchEventsToken(event);
                    break;
                case MOVE:
                    level.onTouchMove(name, event, tpf);
                    setPlayerEarsLocation();
                    break;
                case UP:
                    level.remTouchEventsToken(event);
                    break;
            }
        }
    }

    public void setGameEventsListener(final GameEventsListener eventListener) {
        if (level != null) {
            level.setGameEventsListener(eventListener);
        }
    }

    @Override
    public BaseLevel getLevel() {
        return (BaseLevel) level;
    }

    @Override
    public void stop(boolean wait) {
        if (level != null) {
            level.saveConfig();
            level.saveConfigAI();
        }

        clearPersistentData();


        super.stop(wait);
    }

    @Override
    public void destroy() {
        // dispose runs after the engine's own teardown. Once level is null, every forwarding
        // method here becomes a no-op.
        super.destroy();
        dispose();
    }

    @Override
    public void setPlayerEarsLocation() {
        listener.setLocation(cam.getLocation());
        listener.setRotation(cam.getRotation());
        listener.setVolume(2.5F);
    }

    private void enbleAudioEnviroment() {
        // The reverb parameter array is passed unchanged to the audio renderer's environment.
        Environment Backyard = new Environment(new float[]{
                    26f, 80.3f, 0.450f, -1000.0f, -1200f, -600f, 1.120f, .340f, .460f, -700f, .069f, 0f, 0f, -0f, -300.000f, .023f, 0f, 0f, 0f, .218f, .340f, .250f, 0f, -5.000f, 4399.100f, 242.900f, 0f, 0f,});
        audioRenderer.setEnvironment(Backyard);
    }

    @Override
    public LoadingManager getLoadingManager() {
        return level != null ? level.getLoadingManager() : null;
    }

    public void setVerticalLaunchShift(int shift) {
        if (level != null && level.getHudHandler() != null) {
            level.getHudHandler().setVerticalLaunchShift(shift);
        }
    }

    @Override
    public void setUserInputBlocked(final boolean inputEnabled) {
        this.inputEnabled = !inputEnabled;
    }

    @Override
    public boolean isUserInputBlocked() {
        return !inputEnabled;
    }

    @Override
    public void gainFocus() {
        super.gainFocus();
        gainFocusTask.execute(level);
    }

    @Override
    public void loseFocus() {
        super.loseFocus();
        loseFocusTask.execute(level);
    }

    @Override
    public void prepareToStartGame() {
        if (level != null) {
            level.prepareToStartGame();
        }
    }

    @Override
    public void setPlayerBlocked(boolean flag) {
        if (level != null) {
            level.setPlayerBlocked(flag);
        }
    }

    @Override
    public boolean existsReplayFiles() {
        return false;
    }

    @Override
    public File[] getReplayFiles() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getNewReplayFile() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public BackgroundMusicHandler getBackgroundMusicHandler() {
        // Returns null when there is no level or the level has no music handler.
        BackgroundMusicHandler ret = null;

        if (level != null && level.getMusicHandler() != null) {
            ret = level.getMusicHandler();
        }

        return ret;
    }

    @Override
    public boolean isSoundEnabled() {
        return level != null ? level.isSoundEnabled() : false;
    }

    @Override
    public void enableSound() {
        if (level != null) {
            level.enableSound();
        }
    }

    @Override
    public void disableSound() {
        if (level != null) {
            level.disableSound();
        }
    }

    @Override
    public MultiplayerControl getMultiplayerControl() {
        return multiplayerControl;
    }

    /**
     * Releases references so the app holds nothing after destroy. The key list is cleared before
     * it is dropped, and the multiplayer control is disposed last.
     */
    public void dispose() {
        level = null;
        logic = null;
        logicConfig = null;

        msgKeys.clear();
        msgKeys = null;

        dao = null;

        gainFocusTask = null;
        loseFocusTask = null;

        multiplayerControl.dispose();
    }

    private void clearPersistentData() {
        // Empties the asset manager's cache so assets loaded during play are not kept after stop.
        assetManager.clearCache();
    }
}

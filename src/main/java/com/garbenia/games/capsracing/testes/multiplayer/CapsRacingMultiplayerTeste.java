/*
 * Runs the racing game as a multiplayer test client. start(config) installs a security policy and
 * manager for RMI, keeps the config and opens a window sized from it. Each frame, simpleUpdate
 * waits for the loading manager to finish, then runs the multiplayer setup once. That setup pauses
 * the level, opens an RMI session wrapped in a NodeLocal, and wires MultiplayerControl to it with
 * start and finish callbacks and init data. It then invites the guests or logs in. The F, L and M
 * keys stop the app, print the saved results for circuit "terreno_1", or delete them.
 */
package com.garbenia.games.capsracing.testes.multiplayer;

import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.multiplayer.GameDataMultiplayer;
import com.garbenia.games.capsracing.multiplayer.InitGameDataVO;
import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.multiplayer.RaceMultiplayerResultVO;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.LoadingManager;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.DateTimeHelper;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.emulator.rmi.clients.game.SessionImp;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionClientImp;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.interf.SessionRMI;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.input.KeyInput;
import com.jme3.input.controls.ActionListener;
import com.jme3.input.controls.KeyTrigger;
import com.jme3.scene.Node;
import com.jme3.system.AppSettings;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Aplicação de teste multiplayer. Seta o arquivo de policy necessario para
 * a JVM.
 *
 */
public class CapsRacingMultiplayerTeste extends CapsRacing {

    /**
     * The file: URL starts with ./ so it is resolved against the process working directory; the
     * policy is found only when the game is launched from the project root.
     */
    public static String FILE_POLICY_PATH = "file:./src/main/java/com/garbenia/protocolo/pmpr/emulator/rmi/sessao/imp/java.policy";
    private String clientName;
    /**
     * Stays null until configMultiPlayer builds it; a node supplied earlier through setNode makes
     * configMultiPlayer skip the whole setup.
     */
    private NodeLocal node;
    /**
     * Each action fires on key release (keyPressed false) and is ignored while user input is
     * blocked.
     */
    private ActionListener actionListener = new ActionListener() {
        @Override
        public void onAction(String name, boolean keyPressed, float tpf) {
            if (!isUserInputBlocked()) {
                if (name.equals("finish") && !keyPressed) {
                    stop(false);
                }
                if (name.equals("results") && !keyPressed) {
                    // The circuit name is built as "terreno_" + "1", giving "terreno_1", so only
                    // that circuit's results are listed.
                    List<RaceMultiplayerResultVO> rr = getLevel().getRaceMultiplayerResults("terreno_" + String.valueOf(1));
                    if (rr.size() > 0) {
                        for (RaceMultiplayerResultVO r : rr) {
                            // Each listed entry is fetched again by circuit name and race id, and
                            // that full record is the one printed.
                            r = getLevel().getRaceMultiplayerResult(r.getCircuitName(), r.getRaceId());
                            // Start and end times are shown both as raw milliseconds and as a
                            // Date; race time is also shown in h:m:s.ms units.
                            String msg = "\nrace id " + r.getRaceId()
                                    + "\n\t\tcircuit " + r.getCircuitName()
                                    + "\n\t\tinit time -> " + r.getGameInitTime() + " -> " + new Date(r.getGameInitTime())
                                    + "\n\t\t\tend time -> " + r.getGameEndTime() + " -> " + new Date(r.getGameEndTime())
                                    + "\n\t\tstart position -> " + r.getStartPosition()
                                    + "\n\t\tclassification -> " + r.getClassification()
                                    + "\n\t\trace time -> " + r.getPlayerRaceTime() + " -> " + DateTimeHelper.getHMSSSUnits(r.getPlayerRaceTime())
                                    + "\n\t\tdistance record -> " + r.getBestLaunchDist() + "cm";
                            System.out.println(msg);
                        }
                    } else {
                        System.out.println("Não há resultados salvos!");
                    }
                }
                if (name.equals("results_remove") && !keyPressed) {
                    // Deletes every saved result of the same "terreno_1" circuit that the L key
                    // prints.
                    List<RaceMultiplayerResultVO> results = getLevel().getRaceMultiplayerResults("terreno_" + String.valueOf(1));
                    getLevel().removeRaceMultiplayerResults(results);
                }

            }
        }
    };
    /**
     * One-shot flag that makes simpleUpdate run the multiplayer setup at most once.
     */
    private boolean configMultiplayer = true;
    /**
     * Replaced by the config given to start(config); startGame called on its own uses these
     * defaults, including the 800x400 window.
     */
    private ConfigMultiPlayerVO config = new ConfigMultiPlayerVO();

    public void start(ConfigMultiPlayerVO config) {
        // The policy path is set before the SecurityManager is installed, and the config is stored
        // before startGame, which reads the screen size from it.
        System.setProperty("java.security.policy", FILE_POLICY_PATH);
        // An existing security manager is kept and not replaced.
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager());
        }
        setConfig(config);
        startGame();
    }

    @Override
    public void simpleInitApp() {
        super.simpleInitApp();


        // Keeps the update loop running when the window loses focus, so this client keeps
        // processing while another client's window is in front.
        setPauseOnLostFocus(false);

        //adiciona o local de acesso aos arquivos de teste.
        assetManager.registerLocator("E:\\projetos\\game\\android\\workspaces\\jmonkey\\jm3\\CapsRacing\\resources_for_testing",
                FileLocator.class);

        // Key mappings are added after the base initialisation has run.
        initInputs();
    }

    @Override
    public void simpleUpdate(float tpf) {
        super.simpleUpdate(tpf);

        // Setup waits until loading is complete because it reads the loaded level and its saved
        // config.
        if (configMultiplayer) {
            LoadingManager lm = getLoadingManager();
            if (lm != null && lm.isLoadingComplete()) {
                // Cleared before the call, so the setup is not tried again on later frames even if
                // it fails.
                configMultiplayer = false;

                configMultiPlayer();
            }
        }
    }

    private void initInputs() {
        inputManager.addMapping("finish", new KeyTrigger(KeyInput.KEY_F));
        this.inputManager.addListener(actionListener, "finish");

        inputManager.addMapping("results", new KeyTrigger(KeyInput.KEY_L));
        this.inputManager.addListener(actionListener, "results");

        inputManager.addMapping("results_remove", new KeyTrigger(KeyInput.KEY_M));
        this.inputManager.addListener(actionListener, "results_remove");

    }

    public void startGame() {
        AppSettings settings = new AppSettings(true);
        settings.setResolution(config.getScreenWidth() ,  config.getScreenHeight());
        // Skips the settings dialog, so the resolution from the config is used directly before
        // start() launches the application.
        setShowSettings(false);
        setSettings(settings);

        start();
    }

    public NodeLocal getNode() {
        return node;
    }

    public void setNode(NodeLocal node) {
        this.node = node;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setConfig(ConfigMultiPlayerVO config) {
        this.config = config;
    }

    private void configMultiPlayer() {
        try {
            if (node == null) {
                // The level is paused and its logic switched off before networking starts; the
                // start callback unpauses it once the match begins.
                pauseLevel();
                changeToNoneLogic();

                // The cast always holds because session was just created as a SessionClientImp;
                // SessionImp takes that concrete type.
                SessionRMI session = new SessionClientImp(config.getHost(), config.getPort(), config.getName());
                node = new NodeLocal(new SessionImp((SessionClientImp) session));
                node.setVersionControl(config.getVersionControl());

                BaseLevel bl = getLevel();

                //se não tiver config salva então usa a padrão
                Node cfg = bl.loadConfig();
                // When no config has been saved, the level uses Constants.DEFAULT_CONFIG.
                if (cfg == null) {
                    bl.setCfg(Constants.DEFAULT_CONFIG);
                } else {
                    bl.setCfg(cfg);
                }

                //configura a partida no level.
                bl.setConfig(config.getNumOfPlayers(), config.getNumOfLaunches(), config.getNumOfLaps());

                //associa o multiplayercontrol ao nodelocal
                MultiplayerControl mc = getMultiplayerControl();
                mc.waitGameReady();
                mc.setSinglePlayer(false);
                mc.setTextPaths(config.getPaths());
                mc.setNodeLocal(node);

                //salva os callback de execução.
                mc.registerOnStartExecutionCallbacks(new OnStartExecutionMultiplayerCallback(this, config));
                mc.registerOnFinishExecutionCallbacks(new OnFinishExecutionCallback(this));

                // The node shares the control's game data and sends protocol events to the control
                // as its listener.
                GameDataMultiplayer nd = mc.getNodeData();
                node.setNodeData(nd);
                node.registerProtocolListener(mc);

                //guarda config da partida nos dados do jogo.
                InitGameDataVO initData = new InitGameDataVO();
                initData.setLevelID(config.getLevelId());
                initData.setLaunchNumber(config.getNumOfLaunches());
                initData.setLapNumber(config.getNumOfLaps());
                // The player id is the decimal text of the name's hashCode, so the name "ab" gives
                // 97*31+98 = 3105, stored as "3105".
                initData.setPlayerIdHash(String.valueOf(config.getName().hashCode()));

                mc.setInitData(initData);

                //convida os jogadores ou faz login
                if (config.isInviting()) {
                    session.inviteGuests(config.getGuestList());
                } else {
                    session.login();
                }

            }

        } catch (RemoteException ex) {
            // A RemoteException during setup is logged as SEVERE and ends the process with exit
            // status 1.
            Logger.getLogger(CapsRacingMultiplayerTeste.class.getName()).log(Level.SEVERE, null, ex);
            System.exit(1);
        }
    }
}

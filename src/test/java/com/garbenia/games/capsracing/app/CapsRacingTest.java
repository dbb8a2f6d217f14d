/*
 * Launches the desktop game once for the whole class through its main, with user.home moved to a
 * temporary folder. It then waits for the models data folder as the sign that initialization ran,
 * and takes the level and the app. Tests touch engine state only through onRenderThread, which
 * queues a callable on the app and waits up to 30 s for it. stopGame stops the app and restores
 * the real home directory.
 */
package com.garbenia.games.capsracing.app;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.LoaderExtensionLevel;
import com.garbenia.games.core.util.Constants;
import com.jme3.math.Vector3f;
import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Starts the desktop game as its main does, in a real LWJGL3 window (run under xvfb-run), with
 * user.home pointed at a temporary folder.
 */
public class CapsRacingTest {

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    /**
     * Kept so stopGame can restore the user's home directory for whatever runs after this class.
     */
    private static String realHome;
    private static CapsRacing app;
    private static BaseLevel level;

    @BeforeClass
    public static void startGame() throws Exception {
        realHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getRoot().getPath());
        CapsRacing.main(new String[0]);
        // simpleInitApp makes the models folder just after it has created the level.
        long end = System.currentTimeMillis() + 60000;
        // The deadline bounds the wait, so a game that never initializes fails the assertion below
        // instead of hanging the build.
        while (!dataDir("models").isDirectory() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("simpleInitApp did not run", dataDir("models").isDirectory());
        // The level is fetched through its static getInstance, and the running app is taken from
        // it and cast to CapsRacing.
        level = BaseLevel.getInstance(null);
        app = (CapsRacing) level.getApp();
        // Queued tasks run only once simpleInitApp has returned.
        onRenderThread(() -> true);
    }

    @AfterClass
    public static void stopGame() {
        if (app != null) {
            // stop(true) waits for the render thread to end before user.home is put back.
            app.stop(true);
        }
        System.setProperty("user.home", realHome);
    }

    private static File dataDir(String name) {
        // Game data lives under .garbenia/capsracing/CONFIG_DIR_VERSION inside user.home, which
        // here is the temporary folder.
        return new File(home.getRoot(), ".garbenia/capsracing/" + Constants.CONFIG_DIR_VERSION + "/" + name);
    }

    /** Runs the task on the render thread; jME's task future takes a null result as a timeout. */
    private static <T> T onRenderThread(Callable<T> task) throws Exception {
        return app.enqueue(task).get(30, TimeUnit.SECONDS);
    }

    @Test
    public void desktopGameStarts() throws Exception {
        for (int i = 0; i < 56; i++) {
            // Index i maps to i + 1 padded to seven digits, so index 0 gives INFO0000001 and index
            // 55 gives INFO0000056.
            assertEquals(String.format("INFO%07d", i + 1), app.getMsgKey(i));
        }
        try {
            // Index 56 must be out of range, which pins the bundle to exactly 56 keys.
            app.getMsgKey(56);
            fail("the message bundle holds more than 56 keys");
        } catch (IndexOutOfBoundsException expected) {
        }
        for (String dir : new String[]{"images", "packs", "models"}) {
            assertTrue(dir, dataDir(dir).isDirectory());
        }
        assertSame(level, onRenderThread(() -> app.getStateManager().getState(BaseLevel.class)));
        // The level is registered with the state manager yet stays disabled after startup.
        assertFalse(level.isEnabled());
    }

    @Test
    public void mouseClickInTheWindowReachesTheLevel() throws Exception {
        onRenderThread(level::checkScreenHitEvent);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Robot robot = new Robot();
        // The window is centred on the screen.
        robot.mouseMove(screen.width / 2, screen.height / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        boolean hit = false;
        // Retries for up to about 5 s (50 × 100 ms), because the click reaches the render thread
        // only after passing through the window system.
        for (int i = 0; i < 50 && !hit; i++) {
            Thread.sleep(100);
            hit = onRenderThread(level::checkScreenHitEvent);
        }
        assertTrue(hit);
    }

    @Test
    public void newerPackDropsTheLoadedLevel() throws Exception {
        float gravityY = onRenderThread(() -> {
            level.createPhysics();
            return level.getBulletAppState().getPhysicsSpace().getGravity(new Vector3f()).y;
        });
        // A delta of 0 requires the exact gravity of -15 along y that createPhysics set on the
        // physics space.
        assertEquals(-15f, gravityY, 0f);
        // The pack name is the template with its token replaced by 1; creating the empty file puts
        // that pack in the packs folder.
        String pack = Constants.PACK_LEVEL_FILE_NAME.replaceFirst(Constants.STRING_TOKEN, "1");
        assertTrue(new File(dataDir("packs"), pack).createNewFile());
        assertTrue(onRenderThread(() -> {
            LoaderExtensionLevel.createExtension(2, level);
            // With the version 2 extension made and the pack file present, checkVersionChanged(2)
            // must leave no active level.
            level.checkVersionChanged(2);
            return level.getActiveLevel() == null;
        }));
    }

    /** One node's init config: level -1, distance 0, the launch and lap counts and an empty hash. */
    private static ByteBuffer initConfig(int launches, int laps) {
        // Six 4-byte fields fill the 24 bytes exactly: a leading 1, then the level, distance,
        // launches, laps and hash named above.
        return ByteBuffer.allocate(24).putInt(1).putInt(-1).putFloat(0f).putInt(launches).putInt(laps).putInt(0);
    }

    @Test
    public void aNewMultiplayerSessionTakesItsOwnLaunchCount() throws Exception {
        MultiplayerControl mpc = app.getMultiplayerControl();
        int launches = onRenderThread(() -> {
            // The built-in defaults, as a level takes them when it has no config file.
            level.setCfg(Constants.DEFAULT_CONFIG);
            // Two sessions run back to back, so the second must not keep the first session's
            // launch count of 1.
            mpc.onStartProtocol(null);
            mpc.afterReceiveAllInitConfigData(initConfig(1, 1));
            mpc.onStartProtocol(null);
            mpc.afterReceiveAllInitConfigData(initConfig(3, 1));
            return mpc.getLaunchNumber();
        });
        // The expected count is the second session's 3, capped by the level's max move; with a max
        // move of 2, for example, the result would be 2.
        assertEquals(Math.min(3, level.getMaxMove()), launches);
    }
}

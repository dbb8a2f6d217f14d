/*
 * Drives one headless GameTest for the whole class and checks the protocol data in both
 * directions. A wall frame is sent through a NodeRemote over a fake SessionClient that keeps its
 * unreliable bytes. Local configs for each node choose the brick textures. A merged static config
 * is read back to a common texture. Scene work runs through onApp on the app's thread, while the
 * static-config test uses fresh GameTests that are never started.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeRemote;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.system.AppSettings;
import com.jme3.system.JmeContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the game clients put in and read from the protocol's buffers: the broadcast frame of the wall
 * and the local and static configs, on one GameTest running headless.
 */
public class GameTestDataTest {

    /**
     * Started once in startHeadless and stopped in stop; every scene test uses it.
     */
    private static GameTest app;

    @BeforeClass
    public static void startHeadless() throws Exception {
        app = new GameTest();
        AppSettings settings = new AppSettings(true);
        settings.setFrameRate(60);
        app.setSettings(settings);
        app.setShowSettings(false);
        app.start(JmeContext.Type.Headless);
        // An empty task that completes only once the app's update loop runs, so the app is ready
        // before any test.
        onApp(() -> null);
    }

    @AfterClass
    public static void stop() {
        app.stop(true);
    }

    @Test
    public void wallFrameFitsAnUnreliableMessageAndIsApplied() throws Exception {
        // Receives a copy of each unreliable message that peer is asked to carry.
        List<byte[]> sent = new ArrayList<>();
        SessionClient peer = link("peer", sent);
        onApp(() -> {
            ProtocolBuffer frame = new ProtocolBuffer();
            frame.setBufferHandler(app.getBusinessData(0, 8, ByteBuffer.allocate(8)));
            // refused above 1168 bytes
            new NodeRemote(peer).sendUnreliableMessage(peer, frame);
            // The brick's position is read, the brick is moved away, and then the captured frame
            // is applied; the brick comes back only if the frame carries that position.
            RigidBodyControl brick = app.getBricks().get(0).getControl(RigidBodyControl.class);
            Vector3f there = brick.getPhysicsLocation();
            brick.setPhysicsLocation(new Vector3f(9, 9, 9));
            app.saveBusinessData(0, 8, ByteBuffer.wrap(sent.get(0)));
            assertEquals(there, brick.getPhysicsLocation());
            return null;
        });
    }

    @Test
    public void eachNodesBrickTextureComesFromItsLocalConfig() throws Exception {
        List<Node> nodes = Arrays.asList(node("cliente_1", "ground_2.png"), node("cliente_2", "ground_3.png"));
        onApp(() -> {
            // Runs on the app's thread because it changes the bricks' materials.
            app.afterReceiveAllNodesData(nodes);
            return null;
        });
        // the first node's texture goes to brick 1
        assertEquals("Textures/Terrain/ground_2.png", texture(app.getBricks().get(1)));
        assertEquals("Textures/Terrain/ground_3.png", texture(app.getBricks().get(2)));
    }

    @Test
    public void commonTextureIsFoundAmongTheMergedStaticConfigs() {
        // merged as the monitor does: a count, then each node's static config
        ByteBuffer first = staticConfig("ground_3.PNG"), second = staticConfig("ground_4.PNG");
        ByteBuffer merged = ByteBuffer.allocate(4 + first.limit() + second.limit());
        merged.putInt(2).put(first.array(), 0, first.limit()).put(second.array(), 0, second.limit());
        // A GameTest that was never started reads the merged configs, so this path needs no
        // running app.
        GameTest game = new GameTest();
        game.afterReceiveAllInitConfigData(merged);
        // Of the two configs, the test expects the texture of the last one read.
        assertEquals("ground_4.PNG", game.getCommonBrickTexture());
    }

    /** Runs on the app's thread; AppTask.get with a timeout returns early in jME 3.6.1, so this polls. */
    private static void onApp(Callable<Object> job) throws Exception {
        // Polls every 20 ms for up to 30 s; get then rethrows any failure from the job, so
        // assertions inside it fail the test.
        Future<Object> done = app.enqueue(job);
        long end = System.currentTimeMillis() + 30000;
        while (!done.isDone() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(done.isDone());
        done.get();
    }

    private static ByteBuffer staticConfig(String commonTexture) {
        GameTest game = new GameTest();
        game.setCommonBrickTexture(commonTexture);
        // The static config of a game whose only setting here is its common texture.
        return game.getNodeData().getStaticConfigData();
    }

    private static Node node(String id, String texture) {
        GameTest game = new GameTest();
        game.setMyBrickTexture(texture);
        // The link has no list, so this node only holds the local config copied into it.
        Node n = new NodeRemote(link(id, null));
        n.getNodeData().saveLocalConfigData(game.getNodeData().getLocalConfigData());
        return n;
    }

    private static String texture(Geometry brick) {
        // The asset key's name is the path the ColorMap texture was loaded from.
        return brick.getMaterial().getTextureParam("ColorMap").getTextureValue().getKey().getName();
    }

    /**
     * Reliable messages and closing do nothing; unreliable messages are cloned into the list, so
     * the captured bytes stay as sent if the caller reuses its array.
     */
    private static SessionClient link(String user, List<byte[]> unreliable) {
        return new SessionClient() {
            @Override
            public String getUser() {
                return user;
            }

            @Override
            public void sendReliableMessage(SessionClient from, byte[] buffer) {
            }

            @Override
            public void sendUnreliableMessage(SessionClient from, byte[] buffer) {
                unreliable.add(buffer.clone());
            }

            @Override
            public void closeSession() {
            }
        };
    }
}

/*
 * Runs whole protocol sessions among console clients in one JVM and checks them through what each
 * client records. openSession starts the host and waits for its invitation before the guests
 * start. Tests then poll, through awaitActive and awaitTrue, the flags, lists and latches that
 * Peer's callbacks fill from the clients' threads. System.out is copied into one buffer that all
 * the tests share. After each test, closeSession ends and unexports the peers, so the next test
 * can open a new session on the same manager.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.emulator.rmi.sessao.imp.SessionManagerImp;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The protocol over RMI on loopback: the session manager on its fixed port 4080 (one for the
 * whole class, tests run one after another) and three console clients per test, each a Cliente with
 * its own NodeLocal, typed into through a pipe in place of stdin.
 */
public class ConsoleSessionTest {

    /**
     * Kept so it can be put back after the class, and so output still reaches the real console
     * while it is copied.
     */
    private static final PrintStream realOut = System.out;
    /**
     * Static and shared by every test: it holds all text printed since the last reset, from any
     * thread.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's peers.
     */
    private final List<Peer> peers = new ArrayList<>();

    @BeforeClass
    public static void startSessionManager() throws Exception {
        SessionManagerImp.startServer(4080);
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                printed.write(b);
                realOut.write(b);
            }
        }, true, "UTF-8"));
    }

    @AfterClass
    public static void restore() {
        System.setOut(realOut);
        // the clients install a SecurityManager on their first lookup; the shipped policy allows this
        System.setSecurityManager(null);
    }

    @After
    public void closeSession() throws Exception {
        // Every peer loses its input and is disconnected before any of them is waited on, so their
        // shutdowns run side by side.
        for (Peer p : peers) {
            p.keys.close();
            if (p.getNode() != null) {
                p.getNode().disconnect();
            }
        }
        for (Peer p : peers) {
            // The waits are bounded and their results are ignored, so a peer that hangs does not
            // stall the teardown. Forced unexport then removes it even if calls are in progress.
            p.finished.await(10, TimeUnit.SECONDS);
            p.loop.join(5000);
            UnicastRemoteObject.unexportObject(p, true);
        }
    }

    @Test
    public void sessionOpensOnEveryNode() throws Exception {
        List<Peer> p = openSession("open", null);
        for (Peer peer : p) {
            // onStartProtocol comes before the node creates its managers
            awaitTrue(() -> peer.getNode().getControlManager() != null, 5000);
            List<String> ids = new ArrayList<>();
            for (Node n : peer.getNode().getControlManager().getParticipants()) {
                ids.add(n.getId());
            }
            // Each node must list the same three participants, in this order, whatever its own
            // role.
            assertEquals(Arrays.asList("opena", "openb", "openc"), ids);
        }
        // the monitor is the first participant by name, here the host
        assertTrue(p.get(0).getNode().getControlManager().isMonitor());
        assertFalse(p.get(1).getNode().getControlManager().isMonitor());
    }

    @Test
    public void lineTypedOnActiveNodeIsReceivedByPassiveOnes() throws Exception {
        List<Peer> p = openSession("line", null);
        // The node must stay active for half a second; see awaitActive.
        Peer active = awaitActive(p, null);
        active.type("hello");
        for (Peer peer : p) {
            if (peer != active) {
                awaitTrue(() -> peer.received.contains("hello"), 5000);
            }
        }
        // The typing node does not get its own line back through saveBusinessData.
        assertTrue(active.received.isEmpty());
    }

    @Test
    public void changeMovesTheActiveNode() throws Exception {
        List<Peer> p = openSession("change", null);
        Peer previous = awaitActive(p, null);
        // two changes in a row: at least one of them is asked by a client node, not the monitor
        for (int round = 1; round <= 2; round++) {
            previous.type("change");
            // Leaving out the previous node means the wait ends only once control has really
            // moved.
            Peer next = awaitActive(p, previous);
            // the node that gave up control (and the monitor after a temporary control) turns
            // passive on the new server's first frame
            next.type("first " + round);
            for (Peer peer : p) {
                if (peer != next) {
                    awaitTrue(() -> !peer.getNode().isActive(), 5000);
                }
            }
            String line = "second " + round;
            next.type(line);
            for (Peer peer : p) {
                if (peer != next) {
                    // This line is typed after every other node has turned passive, and it must
                    // reach each of them.
                    awaitTrue(() -> peer.received.contains(line), 5000);
                }
            }
            previous = next;
        }
    }

    @Test
    public void stoppedNodeIsReportedOffline() throws Exception {
        List<Peer> p = openSession("stop", null);
        Peer active = awaitActive(p, null);
        Peer monitor = p.get(0);
        // The stopped peer is a guest that is not active, so stopping it does not take control
        // away; other is the remaining guest.
        Peer stopped = active == p.get(1) ? p.get(2) : p.get(1);
        Peer other = stopped == p.get(1) ? p.get(2) : p.get(1);
        String id = stopped.getNode().getId();
        stopped.keys.close();
        stopped.getNode().disconnect();
        assertTrue(stopped.finished.await(10, TimeUnit.SECONDS));
        // the liveness timeout is 10 s
        awaitTrue(() -> monitor.downs.contains(id), 15000);
        awaitTrue(() -> other.downs.contains(id), 5000);
        assertTrue(monitor.getNode().getControlManager() != null);
    }

    @Test
    public void largeConfigIsSentInChunksAndReassembled() throws Exception {
        // 1800 bytes of text: message 12 to the monitor and message 14 back exceed the 1300-byte
        // limit of one reliable message
        String large = String.join("", Collections.nCopies(150, "LARGE-"));
        // The buffer is shared by all tests, so it is cleared first; only this session's prints
        // are counted.
        printed.reset();
        openSession("large", large);
        // The text must appear three times between tabs.
        awaitTrue(() -> count(printed.toString(StandardCharsets.UTF_8), "\t" + large + "\t") == 3, 10000);
    }

    @Test
    public void sessionClosesAndTheClientsEnd() throws Exception {
        List<Peer> p = openSession("close", null);
        awaitActive(p, null);
        for (Peer peer : p) {
            peer.keys.close();
            peer.getNode().disconnect();
        }
        for (Peer peer : p) {
            assertTrue(peer.finished.await(10, TimeUnit.SECONDS));
            peer.loop.join(5000);
            assertFalse(peer.loop.isAlive());
            assertEquals(null, peer.getNode().getSession());
        }
    }

    @Test
    public void endOfInputEndsTheActiveNode() throws Exception {
        List<Peer> p = openSession("eof", null);
        Peer active = awaitActive(p, null);
        // Only the input is closed here, with no disconnect: end of input alone must end the node.
        active.keys.close();
        assertTrue(active.finished.await(10, TimeUnit.SECONDS));
        for (Peer peer : p) {
            // End of input must not reach any peer as a line reading null.
            assertFalse(peer.received.contains("null"));
        }
    }

    @Test
    public void guestRefusedForItsVersionEndsWhenItLeaves() throws Exception {
        Peer host = Peer.start("refuseda", null, Collections.singletonList("refusedb"));
        peers.add(host);
        assertTrue(host.invited.await(10, TimeUnit.SECONDS));
        // Set on the host only, after its invitation is out; the test expects the monitor to
        // refuse the guest for it and then end.
        host.getNode().setVersionControl("PMPR 1.0");
        Peer guest = Peer.start("refusedb", null, null);
        peers.add(guest);
        // the monitor refuses the guest's synch and ends; the guest's step machine keeps asking
        assertTrue(host.finished.await(10, TimeUnit.SECONDS));
        guest.getNode().disconnect();
        // Disconnecting must end the guest even though its steps are still asking to join.
        assertTrue(guest.finished.await(5, TimeUnit.SECONDS));
    }

    /** Host "a" invites "b" and "c", the two log in; the first guest carries the given static config. */
    private List<Peer> openSession(String prefix, String guestCfg) throws Exception {
        // The guests start only after the host's invited latch opens; only the first guest gets
        // guestCfg.
        Peer host = Peer.start(prefix + "a", "host config", Arrays.asList(prefix + "b", prefix + "c"));
        peers.add(host);
        assertTrue(host.invited.await(10, TimeUnit.SECONDS));
        peers.add(Peer.start(prefix + "b", guestCfg, null));
        peers.add(Peer.start(prefix + "c", null, null));
        for (Peer p : peers) {
            assertTrue(p.started.await(10, TimeUnit.SECONDS));
        }
        // The field itself is returned, so closeSession later sees every peer started here.
        return peers;
    }

    /** The node other than {@code not} that became active and stays so. */
    private static Peer awaitActive(List<Peer> peers, Peer not) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Peer p : peers) {
                // A candidate needs both the callback flag and the node's own state, and both
                // again after 500 ms, so a node that is active only briefly is passed over.
                if (p != not && p.active && p.getNode().isActive()) {
                    Thread.sleep(500);
                    if (p.active && p.getNode().isActive()) {
                        return p;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no node became active");
    }

    private static void awaitTrue(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition met on the last poll
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + ms + " ms");
            }
            Thread.sleep(50);
        }
    }

    private static int count(String text, String part) {
        int n = 0;
        // Each search starts one place past the last match, so overlapping copies count: aa in aaa
        // counts 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /** A console client typed into through a pipe; it records what it receives and its end instead of exiting. */
    static class Peer extends Cliente {
        /**
         * The pipe's writing end; closing it gives the client end of input.
         */
        final OutputStream keys;
        final String staticCfg;
        /**
         * Non-null only for the host, which invites these users instead of logging in.
         */
        final List<String> guests;
        final List<String> received = new CopyOnWriteArrayList<>();
        final List<String> downs = new CopyOnWriteArrayList<>();
        final CountDownLatch invited = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch finished = new CountDownLatch(1);
        volatile boolean active;
        Thread loop;

        private Peer(String user, String staticCfg, List<String> guests, OutputStream keys) throws RemoteException {
            super("localhost", "4080", user);
            this.staticCfg = staticCfg;
            this.guests = guests;
            this.keys = keys;
        }

        /**
         * System.in is swapped only while the Cliente is built, and it is restored in finally even
         * if construction fails.
         */
        static Peer start(String user, String staticCfg, List<String> guests) throws IOException {
            Pipe pipe = Pipe.open();
            InputStream stdin = System.in;
            // Cliente reads the stdin it finds when it is built
            System.setIn(Channels.newInputStream(pipe.source()));
            Peer p;
            try {
                p = new Peer(user, staticCfg, guests, Channels.newOutputStream(pipe.sink()));
            } finally {
                System.setIn(stdin);
            }
            p.loop = new Thread(p);
            p.setThread(p.loop);
            p.loop.start();
            return p;
        }

        void type(String line) throws IOException {
            keys.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void initialize() {
            if (staticCfg != null) {
                ((NodeDataTeste) getNode().getNodeData()).setStaticCfg(staticCfg);
            }
            if (guests != null) {
                inviteGuests(guests);
                // Opens only after inviteGuests returns; openSession waits on it before starting
                // the guests.
                invited.countDown();
            } else {
                login();
            }
        }

        @Override
        public void onStartProtocol(NodeLocal node) {
            started.countDown();
        }

        @Override
        public void saveBusinessData(float tpf, int offset, ByteBuffer buffer) {
            super.saveBusinessData(tpf, offset, buffer);
            // super has moved the position, so it is set back to offset and the block is read
            // again: an int, halved, gives the length passed to ByteBufferUtil.get.
            buffer.position(offset);
            received.add(ByteBufferUtil.get(buffer, buffer.getInt() / 2));
        }

        @Override
        public void onChangeToActive(NodeLocal node, boolean okToRestartProcess) {
            super.onChangeToActive(node, okToRestartProcess);
            active = true;
        }

        @Override
        public void onChangeToPassive(NodeLocal node, boolean okToRestartProcess) {
            super.onChangeToPassive(node, okToRestartProcess);
            active = false;
        }

        @Override
        public void beforeGetControl(NodeLocal node) {
            super.beforeGetControl(node);
            // A node that is about to take control counts as not active until onChangeToActive.
            active = false;
        }

        @Override
        public void onServerDown(Node node) {
            // Server and client losses go in one list, so a check passes whichever role the lost
            // node had.
            downs.add(node.getId());
        }

        @Override
        public void onClientDown(Node node) {
            downs.add(node.getId());
        }

        @Override
        public void onFinishExecution(NodeLocal node) {
            finished.countDown();
        }
    }
}

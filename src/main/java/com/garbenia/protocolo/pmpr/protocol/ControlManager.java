/*
 * Runs the control thread of a session and picks this node's role. start makes the node the
 * monitor, with CheckClientStatus and SchedulerServer, when it is participant 0 of the sorted list
 * or the list is empty, and a client with CheckServerStatus and SchedulerClient otherwise. The
 * thread calls initialize once, then update until stopped, alternating liveness checks and alive
 * messages; onFinish waits out any requested delay and then runs or hands off finalization.
 * Messages with module id 2 go to the checker and all others to the scheduler, and offline nodes
 * are reported to both the scheduler and the data broadcast manager.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This class use the follows designs pattern state and strategy dynamic change
 * the whole server can run on the server or not.
 */
public class ControlManager extends ProtocolManager {

    private Scheduler scheduler;
    private Checker checker;
    private long waitToStop;
    private Object lock;
    private boolean finished;
    private long waitToStopInit;
    private ProtocolManager dataBroadcastManager;
    private NodeLocal node;

    {
        // Dummies keep scheduler and checker non-null between construction and the point where
        // start installs the real ones.
        scheduler = new SchedulerDummy();
        checker = new CheckerDummy();
        waitToStop = 0;
        lock = new Object();
        finished = false;
        waitToStopInit = 0;
    }

    private ControlManager(NodeLocal node, List<SessionClient> participants,
            ProtocolManager dataBroadcastManager) {
        super(participants);
        this.dataBroadcastManager = dataBroadcastManager;
        this.node = node;
        // The participant list holds NodeRemote copies built from the sessions, so the local
        // node's data is copied onto its own entry when one exists.
        Node n = getParticipant(this.node.getId());
        if (n != null) {
            n.setNodeData(this.node.getNodeData());
        }
    }

    public static ControlManager start(NodeLocal node,
            ProtocolManager dataBroadcastManager, List<SessionClient> participants) {
        // create no players simulation user
        List<SessionClient> list = participants == null
                ? new ArrayList<SessionClient>() : participants;
        // start check protocol
        ControlManager cm = new ControlManager(node, list, dataBroadcastManager);
        // The short-circuit keeps getParticipant(0) from running on an empty list.
        if (list.isEmpty() || cm.getParticipant(0).equals(node)) {
            cm.setChecker(new CheckClientStatus(cm, node));
            cm.setScheduler(new SchedulerServer(cm, node));
        } else {
            cm.setChecker(new CheckServerStatus(cm, node));
            cm.setScheduler(new SchedulerClient(cm, node));
        }
        // Checker and scheduler are set before the thread starts, so the first initialize and
        // update already use them.
        cm.start();
        return cm;
    }

    private void setChecker(Checker checker) {
        this.checker = checker;
    }

    private void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public List<Node> getParticipants() {
        return participants;
    }

    @Override
    public synchronized void initialize() {
        if (finished) {
            return;
        }
        // schedule first turn
        scheduler.nextAction();
        // Stamping every node with the current time gives each one a full IS_ALIVE_TIMEOUT before
        // the first verify can mark it offline.
        for (Node c : participants) {
            c.setLastReponse(System.currentTimeMillis());
        }
    }

    @Override
    public synchronized void update() {
        if (finished) {
            stop();
        } else {
            // The alive message goes out only while the check passes; a failed check stops the
            // loop after the sleep, and an interrupted sleep skips that stop so the next pass
            // checks again.
            boolean checkOk = checker.verify();
            // verify if alive 
            if (checkOk) {
                checker.imAlive();
            }
            // code to just don't block too much this thread or the server_protocol thread...
            try {
                Thread.sleep(Constants.THREADS_CONTROL_LOOP_INTERVAL);
                if (!checkOk) {
                    stop();
                }
            } catch (InterruptedException ex) {
                Logger.getLogger(ControlManager.class.getName()).log(Level.INFO, null, ex);
            }
        }
    }

    @Override
    public synchronized void onFinish() {
        try {
            // a listener may ask to delay the stop for a while
            while (waitToStop()) {
                try {
                    // code to just don't block too much this thread or the server_protocol thread...
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    Logger.getLogger(ControlManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } finally {
            // already finalized, do not execute twice
            if (finished) {
                return;
            }
            // If no task to execute on the end, we will do it even
            if (!node.existsFinalizationTask()) {
                //call the default multiplayer finalization..
                executeMultiplayerFinalization();
                //If a task was planned for the end, we will inform it that the execution is finished
            } else {
                node.notifyFinishedExecution();
            }
        }
    }

    public synchronized void executeMultiplayerFinalization() {
        // The finished flag makes this run once; modules are stopped and joined before their
        // resources are released.
        if (!finished) {
            stopModules();
            dispose();
            finished = true;
        }
    }

    private void stopModules() {
        scheduler.stop(true);
        dataBroadcastManager.stop(true);
    }

    @Override
    protected void dispose() {
        // Sub-managers are disposed before super.dispose clears the participant list, and the
        // session is closed before node is dropped.
        dataBroadcastManager.dispose();
        scheduler.dispose();
        checker.dispose();
        super.dispose();
        scheduler = null;
        checker = null;
        dataBroadcastManager = null;
        node.closeSession();
        node = null;
    }

    @Override
    public void receive(String from, ProtocolBuffer buffer) {
        if (isChecker(buffer)) {
            checker.receive(from, buffer);
        } else {
            scheduler.receive(from, buffer);
        }
    }

    private boolean isChecker(ProtocolBuffer buffer) {
        ByteBuffer bb = buffer.getBufferHandler();
        ((Buffer) bb).rewind();
        // module id 2 is the checker
        return bb.getInt(4) == 2;
    }

    public void changeServer() {
        scheduler.getNewServer();
    }
    
    public void restartProcess() {
        scheduler.restartProcess();
    }

    @Override
    public void onNodeOffLine(Node node) {
        dataBroadcastManager.onNodeOffLine(node);
        scheduler.onNodeOffLine(node);
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public boolean isMonitor() {
        // After dispose the scheduler is null and this returns false.
        return scheduler != null ? (scheduler instanceof SchedulerServer) : false;
    }

    public boolean waitToStop() {
        boolean ret = false;
        long t = System.currentTimeMillis();
        // Example: setWaitToStop(2000) at time T keeps this true until T+2000; after that
        // waitToStopInit is reset to 0, and with waitToStop at 0 the test is false at once.
        if (t - waitToStopInit < waitToStop) {
            ret = true;
        } else {
            waitToStopInit = 0;
        }
        return ret;
    }

    public void setWaitToStop(long waitToStop) {
        waitToStopInit = System.currentTimeMillis();
        this.waitToStop = waitToStop;
    }

    public void stopWaitToStop() {
        // Ending the wait lets the onFinish loop exit on its next half-second check.
        waitToStopInit = 0;
        waitToStop = 0;
    }
}

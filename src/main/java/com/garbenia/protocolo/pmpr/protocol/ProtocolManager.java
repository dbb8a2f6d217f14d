/*
 * Base for managers that each run one worker thread over a sorted participant list. The
 * constructor sorts the given sessions with SessionClientComparator and wraps each in a new
 * NodeRemote, indexed by id in participantsIdx. start runs initialize, then update while exe stays
 * true, then onFinish even if an exception ends the loop; stop clears exe and can join the thread.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeRemote;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.sessao.SessionClientComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ProtocolManager {

    private Thread thread;
    protected List<Node> participants = new ArrayList<Node>();
    protected Map<String, Node> participantsIdx = new TreeMap<String, Node>();
    /**
     * volatile so a stop from another thread ends the worker's loop.
     */
    private volatile boolean exe = Boolean.TRUE;

    public ProtocolManager(List<SessionClient> participants) {
        setParticipants(participants);
    }

    public List<Node> getParticipants() {
        return participants;
    }

    private void setParticipants(List<SessionClient> participants) {
        this.participants.clear();
        participantsIdx.clear();
        // Collections.sort reorders the caller's list in place, so participant 0 is the same for
        // every manager given that list.
        Collections.sort(participants, SessionClientComparator.getInstance());
        for (SessionClient p : participants) {
            Node n = new NodeRemote(p);
            this.participants.add(n);
            // A duplicate id replaces the earlier entry in the map while both stay in the list.
            participantsIdx.put(n.getId(), n);
        }
    }

    public Node getParticipant(int idx) {
        return participants.get(idx);
    }

    public Node getParticipant(String userId) {
        return participantsIdx.get(userId);
    }

    public synchronized void start() {
        try {
            //whenever we start a new execution we must close the previous one.
            if (thread != null && thread.isAlive()) {
                exe = false;
                try {
                    thread.join();
                } catch (InterruptedException ex) {
                    Logger.getLogger(ProtocolManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        } finally {
            exe = true;
        }


        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initialize();
                    while (exe) {
                        update();
                    }
                } finally {
                    onFinish();
                }
            }
        });
        thread.start();
    }

    protected void stop() {
        stop(false);
    }

    public void stop(boolean wait) {
        exe = false;
        if (wait) {
            if (thread != null && thread.isAlive()) {
                try {
                    thread.join();
                } catch (Exception ex) {
                    Logger.getLogger(ProtocolManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Lets a checker see, mid-pass, that the loop has been told to stop.
     */
    boolean haveStop() {
        return !exe;
    }

    protected void dispose() {
        participants.clear();
        participants = null;
        participantsIdx.clear();
        participantsIdx = null;
        thread = null;
    }

    public abstract void initialize();

    public abstract void update();

    public abstract void onFinish();

    public abstract void receive(String from, ProtocolBuffer buffer);

    public abstract void onNodeOffLine(Node node);
}

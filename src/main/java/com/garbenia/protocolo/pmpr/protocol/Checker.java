/*
 * Base for the liveness checkers. The two-argument constructor builds two 12-byte header
 * templates, protocol 1, module 2, with action 6 for the alive message and action 7 for the
 * offline notice, and indexes the manager's participants by id in nodes; subclasses rewind or
 * rewrite them before sending.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public abstract class Checker {

    protected Map<String, Node> nodes = new HashMap<String, Node>();
    protected ControlManager cm;
    protected NodeLocal node;
    protected ProtocolBuffer imAliveMSG;
    protected ProtocolBuffer nodeOffLineMSG;

    /**
     * Leaves every field but nodes unset, so dispose here would fail on imAliveMSG; CheckerDummy,
     * which uses this constructor, overrides dispose.
     */
    Checker() {
    }

    Checker(ControlManager cm, NodeLocal node) {
        this.cm = cm;
        this.node = node;
        //----i am alive mesage create template
        imAliveMSG = new ProtocolBuffer();
        imAliveMSG.setBufferHandler(ByteBuffer.allocate(12).
                putInt(1).// protocol id
                putInt(2).// module id
                putInt(6));// action id
        //----nodeOffLineMSG  create template
        nodeOffLineMSG = new ProtocolBuffer();
        nodeOffLineMSG.setBufferHandler(ByteBuffer.allocate(12).
                putInt(1).// protocol id
                putInt(2).// module id
                putInt(7));// action id
        //----create local vars
        nodes.clear();
        // cm must already hold its participant list, so a checker is created only after the
        // ControlManager constructor has run.
        for (Node n : cm.getParticipants()) {
            nodes.put(n.getId(), n);
        }
    }

    public void dispose() {
        nodes.clear();
        nodes = null;
        cm = null;
        imAliveMSG.dispose();
        imAliveMSG = null;
        nodeOffLineMSG.dispose();
        nodeOffLineMSG = null;
        node = null;
    }

    public abstract void imAlive();

    public abstract boolean verify();

    public abstract void receive(String from, ProtocolBuffer buffer);
}

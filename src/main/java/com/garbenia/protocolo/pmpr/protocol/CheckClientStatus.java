/*
 * Liveness checker run by the monitor node. The constructor turns the inherited alive template
 * into action 5, which imAlive sends to every online remote participant, and receive stamps a
 * sender's last response time when a client's action 6 arrives. On each control pass, verify
 * counts remote nodes heard within IS_ALIVE_TIMEOUT and marks silent ones offline, reports them to
 * ControlManager and sends an action 7 notice naming them. verify returns false when no remote
 * node is alive, which makes ControlManager stop its loop.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.NodeRemote;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CheckClientStatus extends Checker {

    private boolean exe;

    CheckClientStatus(ControlManager cm, NodeLocal node) {
        super(cm, node);
        // Offset 8 holds the action id, after protocol id at 0 and module id at 4; the absolute
        // putInt rewrites only that field.
        ByteBuffer bh = imAliveMSG.getBufferHandler();
        ((Buffer) bh).rewind();
        // the monitor asks the others if they are alive
        bh.putInt(8, 5);
    }

    @Override
    public boolean verify() {
        boolean ret = false;
        if (checkAliveNodes() > 0) {
            ret = true;
        }
        return ret;
    }

    private int checkAliveNodes() {
        int aliveCount = 0;
        long t = System.currentTimeMillis();
        for (Node node : cm.getParticipants()) {
            // node already down. Pass
            if (node.isOffLine()) {
                continue;
            }
            // The local node is refreshed and skipped, so it never counts toward aliveCount and
            // never times out.
            if (node.equals(this.node)) {
                node.setLastReponse(t);
                continue;
            }
            // The test is inclusive: a node last heard exactly IS_ALIVE_TIMEOUT ms ago still
            // counts as alive.
            if ((t - node.getLastReponse()) <= Constants.IS_ALIVE_TIMEOUT) {
                aliveCount++;
            } else {
                // down the node
                node.setOffLine(true);
                cm.onNodeOffLine(node);
                // blocks verify
                if (cm.haveStop()) {
                    // Once the thread has been told to stop, the count is forced to 0 so verify
                    // fails and no notice is sent.
                    aliveCount = 0;
                    break;
                }
                broadCastInfo(node);
            }
        }
        return aliveCount;
    }

    @Override
    public void imAlive() {
        for (Node node : cm.getParticipants()) {
            // Participants are built as NodeRemote in ProtocolManager, so the cast holds; a failed
            // send is logged and the loop goes on.
            if (!node.equals(this.node) && !node.isOffLine()) {
                try {
                    ((NodeRemote) node).sendReliableMessage(this.node, imAliveMSG);
                } catch (Exception ex) {
                    Logger.getLogger(CheckClientStatus.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    @Override
    public void receive(String from, ProtocolBuffer buffer) {
        try {
            ByteBuffer bb = buffer.getBufferHandler();
            ((Buffer) bb).rewind();
            if (bb.getInt(8) == 6) {
                // A sender id missing from nodes makes get return null, and the resulting
                // exception is logged.
                nodes.get(from).setLastReponse(System.currentTimeMillis());
            }
        } catch (Exception ex) {
            Logger.getLogger(CheckClientStatus.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    private void broadCastInfo(Node node) {
        // The length field counts two bytes per character, and CheckServerStatus halves it to read
        // the id back. Example: id "ab" gives idLeng 4 and dataSize 20.
        int idLeng = node.getId().length() * 2;
        int dataSize = idLeng + 16; // header 12 + 4 (userId size)
        ByteBuffer msgB = nodeOffLineMSG.getBufferHandler();
        // A too-small template is replaced by a buffer of exactly dataSize that keeps the 12-byte
        // header and is stored for later notices; otherwise the limit is cut to dataSize.
        if (msgB.capacity() < dataSize) {
            ByteBuffer aux = ByteBuffer.allocate(dataSize);
            aux.put(msgB.array(), 0, 12);
            msgB = aux;
            nodeOffLineMSG.setBufferHandler(msgB);
        } else {
            ((Buffer) msgB).rewind();
            ((Buffer) msgB).limit(dataSize);
        }
        ((Buffer) msgB).position(12);// header
        msgB.putInt(idLeng);
        ByteBufferUtil.put(node.getId(), msgB);
        // end create message
        // broadcast info
        for (Node n : cm.getParticipants()) {
            if (!n.equals(this.node) && !n.isOffLine()) {
                try {
                    ((NodeRemote) n).sendReliableMessage(this.node, nodeOffLineMSG);
                } catch (Exception ex) {
                    Logger.getLogger(CheckClientStatus.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // The failed node is already offline and so skipped by the loop above; it gets the notice
        // directly here.
        if (!node.equals(this.node)) {
            try {
                ((NodeRemote) node).sendReliableMessage(this.node, nodeOffLineMSG);
            } catch (Exception ex) {
                Logger.getLogger(CheckClientStatus.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}

/*
 * Liveness checker for a client node, which watches only the monitor, participant 0 of the sorted
 * list. imAlive sends the action 6 template to the monitor, and receive stamps the monitor's time
 * on its action 5 query or, on an action 7 notice, marks the named node offline. verify returns
 * false when the monitor has been silent past IS_ALIVE_TIMEOUT or when there is no other
 * participant.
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

public class CheckServerStatus extends Checker {

    CheckServerStatus(ControlManager cm, NodeLocal node) {
        super(cm, node);
    }

    @Override
    public boolean verify() {
        boolean ret = false;
        if (this.checkServerStatus() > 0) {
            ret = true;
        }
        return ret;
    }

    private int checkServerStatus() {
        int aliveCount = 0;
        long t = System.currentTimeMillis();
        // With one or no participants there is no monitor to watch, so aliveCount stays 0 and
        // verify fails.
        if (cm.getParticipants().size() > 1) {
            Node monitor = cm.getParticipants().get(0);
            if (t - monitor.getLastReponse() <= Constants.IS_ALIVE_TIMEOUT) {
                aliveCount++;
            } else {
                monitor.setOffLine(true);
                cm.onNodeOffLine(monitor);
            }
        }
        return aliveCount;
    }

    @Override
    public void receive(String from, ProtocolBuffer buffer) {
        ByteBuffer bh = buffer.getBufferHandler();
        ((Buffer) bh).rewind();
        int msgId = bh.getInt(8);
        if (msgId == 5) {
            nodes.get(from).setLastReponse(System.currentTimeMillis());
        } else if (msgId == 7) {
            getOffLineNode(buffer);
        }
    }

    @Override
    public void imAlive() {
        if (cm.getParticipants().size() > 1) {
            Node monitor = cm.getParticipants().get(0);
            if (!monitor.isOffLine()) {
                try {
                    ((NodeRemote) monitor).sendReliableMessage(node, imAliveMSG);
                } catch (Exception ex) {
                    Logger.getLogger(CheckClientStatus.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private void getOffLineNode(ProtocolBuffer buffer) {
        ByteBuffer msgB = buffer.getBufferHandler();
        ((Buffer) msgB).rewind();
        ((Buffer) msgB).position(12);
        // The length was written as two bytes per character by CheckClientStatus, so it is halved
        // to get the character count that follows.
        int idLeng = msgB.getInt();
        String idNode = ByteBufferUtil.get(msgB, idLeng / 2);
        Node n = cm.getParticipant(idNode);
        n.setOffLine(true);
        cm.onNodeOffLine(n);
    }
}

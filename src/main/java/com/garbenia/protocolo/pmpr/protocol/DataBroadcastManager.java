/*
 * Moves the session's dynamic data between nodes on its own thread. While the local id matches the
 * active server id, each pass fires the start listeners once and broadcasts if the node is active,
 * then sleeps. A passive node waiting for data accepts one broadcast from the active server or the
 * monitor, copies its payload into the node's dynamic data buffer and clears the waiting flag. A
 * message from a pending new server can switch an active node to passive or make that server the
 * active one.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * sends (if it is the active server) or receives updates directly to/from other
 * players in the current session. It follows the state pattern and can change
 * dynamically between active or passive (receiving data).
 */
public class DataBroadcastManager extends ProtocolManager {

    private ProtocolBuffer broadcastMsg;
    private boolean started;
    private NodeLocal node;
    private Node monitor;

    {
        broadcastMsg = new ProtocolBuffer();
        started = false;
    }

    private DataBroadcastManager(NodeLocal node, List<SessionClient> participants) {
        super(participants);
        this.node = node;
        // The monitor is taken as the first sorted participant before the local node is removed,
        // the same rule ControlManager.start uses.
        monitor = this.participants.isEmpty() ? null : this.participants.get(0);
        // Only the list loses the local entry, found by equals; participantsIdx still holds it.
        this.participants.remove(this.node);
    }

    public static DataBroadcastManager start(NodeLocal node, List<SessionClient> participants) {
        // create no players simulation user
        List<SessionClient> list = participants == null
                ? new ArrayList<SessionClient>() : participants;
        // start data manager
        DataBroadcastManager cm = new DataBroadcastManager(node, list);
        cm.start();
        return cm;
    }

    @Override
    protected void dispose() {
        super.dispose();
        node = null;
        monitor = null;
        broadcastMsg.dispose();
        broadcastMsg = null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public void update() {
        synchronized (this) {
            if (node.getId().equalsIgnoreCase(node.getActiveServerId())) {
                checkFirstExe(true);
                broadcastData();
            }
        }
        try {
            Thread.sleep(Constants.THREADS_BROADCAST_LOOP_INTERVAL);
        } catch (InterruptedException ex) {
            Logger.getLogger(DataBroadcastManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void receive(String from, ProtocolBuffer buffer) {
        // Esse cara deve ser mudado de estado
        if (node.isActive()) {
            try {
                // This runs before the passive test below, so if passive(false) clears the active
                // state the same message can then be taken in as data.
                if (node.getNewServerId() != null && from.equalsIgnoreCase(node.getNewServerId())) {
                    this.node.passive(false);
                }
            } catch (Exception ex) {
                Logger.getLogger(DataBroadcastManager.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // if it is the active server_protocol it does not make sense to receive broadcast
        // from other server
        if (!node.isActive() && node.isReceiveFromBroadcastBlocked() && !checkChangeServer(from)) {
            // checkChangeServer is reached only for a passive node waiting for data, so its server
            // switch happens only in that state.
            checkFirstExe(false);
            ByteBuffer bb = buffer.getBufferHandler();
            ((Buffer) bb).rewind();
            ((Buffer) bb).position(4);//protocol id
            if (bb.getInt() == 21) {
                //add the 12 byte header;
                int dataSize = bb.getInt();
                // The length must fit the backing array past the 12-byte header; a negative or
                // larger value drops the message.
                if (dataSize < 0 || dataSize > bb.array().length - 12) {
                    return;
                }
                // Example: dataSize 100 gives bufferSize 112, with the size written at offset 8
                // and the payload at 12 to 111.
                int bufferSize = dataSize + 12;
                ByteBuffer data = node.getNodeData().getDynamicData();
                // The stored buffer is reused when big enough; a new one is saved back to the node
                // data.
                if (data == null || data.capacity() < bufferSize) {
                    data = ByteBuffer.allocate(bufferSize);
                    node.getNodeData().saveDynamicData(data);
                }
                if (data.limit() != bufferSize) {
                    ((Buffer) data).limit(bufferSize);
                }
                ((Buffer) data).rewind();
                ((Buffer) data).position(8);//put at the position diferent from header
                data.putInt(dataSize);
                data.put(bb.array(), 12, dataSize);
                node.setReceiveFromBroadcastBlocked(false);
            }
        }
    }

    private void broadcastData() {
        if (node.isActive()) {
            node.broadcastData(broadcastMsg);
        }
    }

    private boolean checkChangeServer(String from) {
        boolean ret = false;
        //-----Mudança de estado patterns para definir se este módulo deve processar a mensagem
        if (node.getNewServerId() != null) {
            if (from.equalsIgnoreCase(node.getNewServerId())) {
                node.changeActiveServerId();
            }
        } else if (!from.equalsIgnoreCase(node.getActiveServerId()) &&
                (monitor == null || !from.equalsIgnoreCase(monitor.getId()))) {
            ret = true;
        }
        return ret;
    }

    private void checkFirstExe(boolean isActive) {
        // started is never reset, so listeners hear onStartExecution once per manager, as active
        // or passive depending on which path fires first.
        if (!started) {
            started = true;
            for (ProtocolListener n : node.getProtocolListenerList()) {
                n.onStartExecution(node, isActive);
            }
        }
    }

    @Override
    public void onNodeOffLine(Node node) {
        // Each manager builds its own NodeRemote objects, so this marks the copy held here apart
        // from ControlManager's.
        participantsIdx.get(node.getId()).setOffLine(true);
    }
}

/*
 * Builds, sends and parses the binary messages that let a group of nodes agree on a version,
 * choose and hand over the active node, exchange configuration data and trade lists of pack files.
 * Every message starts with a 12-byte header of three ints, the last being a per-message code, and
 * the payload starts at offset 12. Variable fields are written as an int length followed by the
 * bytes, and strings use a length of two bytes per character. Most outgoing messages are prebuilt
 * in the constructor and then rewritten in place, growing a buffer only when the new payload does
 * not fit. Incoming handlers rewind the buffer, skip to 12 and store what they read into NodeData
 * or the pack maps of the local or sending node.
 */
package com.garbenia.protocolo.pmpr.protocol;

import com.garbenia.protocolo.pmpr.common.Constants;
import com.garbenia.protocolo.pmpr.common.FileDataVO;
import com.garbenia.protocolo.pmpr.common.Node;
import com.garbenia.protocolo.pmpr.common.NodeData;
import com.garbenia.protocolo.pmpr.common.NodeLocal;
import com.garbenia.protocolo.pmpr.common.NodeRemote;
import com.garbenia.protocolo.pmpr.common.ProtocolBuffer;
import com.garbenia.protocolo.pmpr.common.ProtocolListener;
import com.garbenia.protocolo.pmpr.sessao.SessionClient;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance serves one local node, which is also in the participant map when the participant
 * list includes it (the loops that skip `node` by equals or id assume so). Methods that touch
 * `monitor` need at least one participant, because `monitor` is null otherwise.
 */
public class ScheduleActions {

    /**
     * Created once for the whole class with capacity Constants.MAX_SIZE_BUFFER_RELIABLE_MSG and
     * only the header (code 23) written. Every instance shares it, and dispose does not release
     * it.
     */
    private static ProtocolBuffer chunkOfMsgReliableLarge = new ProtocolBuffer();
    private ControlManager cm;
    private NodeLocal node;
    private Node monitor;
    private ProtocolBuffer msgScheduleNewActiveNode = new ProtocolBuffer();
    private ProtocolBuffer msgPackNotifyToServer = new ProtocolBuffer();
    private ProtocolBuffer msgAckToPackNotify = new ProtocolBuffer();
    private ProtocolBuffer msgSynchWithServer = new ProtocolBuffer();
    private ProtocolBuffer msgSynchWithClient = new ProtocolBuffer();
    private ProtocolBuffer msgInitData = new ProtocolBuffer();
    private ProtocolBuffer msgSendNodeData = new ProtocolBuffer();
    private ProtocolBuffer notifyPacksUpdatedCheck = new ProtocolBuffer();
    private ProtocolBuffer msgChangeToActiveMode = new ProtocolBuffer();
    /**
     * Participants keyed by id; the TreeMap makes every loop over it run in key order, and lookups
     * by `from` or by owner name are case-sensitive even though id comparisons elsewhere use
     * equalsIgnoreCase.
     */
    private Map<String, Node> nodeList = new TreeMap();
    /**
     * Class-wide counter handed out by getSequence; it is not the same variable as the local
     * `sequence` read in changeActiveNode.
     */
    private static long sequence;
    /**
     * Set to true by processAllInitConfigData and by broadCastAllInitConfigData, and never reset
     * here.
     */
    private boolean allInitConfigDataProcessed = false;
    /**
     * Scratch collections reused by notifyPacksUpdatedCheck on each call, which clears them first.
     */
    private List<String> notifyPacksUpdatedCheckListAux = new java.util.ArrayList(5);
    private Map<String, FileDataVO> notifyPacksUpdatedCheckMapAux = new TreeMap();

    static {
        // The header is written and the position is left at 12, so whoever fills the payload can
        // continue from there.
        ByteBuffer buffer = ByteBuffer.allocate(Constants.MAX_SIZE_BUFFER_RELIABLE_MSG);
        buffer.putInt(1).putInt(3).putInt(23);
        chunkOfMsgReliableLarge.setBufferHandler(buffer);

        sequence = 0;
    }

    /**
     * Indexes the participants by id and picks participant 0 as `monitor`. It then preallocates
     * one buffer for each fixed message kind; the ones whose payload varies later are sized here
     * only for their header, or for their contents at construction time.
     */
    ScheduleActions(ControlManager cm, NodeLocal node) {
        this.cm = cm;
        this.node = node;
        int idx = 0;
        String msg = "\t\tPARTICINPANTS -> MY ID=" + this.node.getId() + "\n";
        for (Node n : this.cm.getParticipants()) {
            nodeList.put(n.getId(), n);
            msg = msg + "\t\tID=" + n.getId() + " IDX=" + idx + "\n";
            idx++;
        }

        // Participant 0 becomes the node every client-side send goes to (sync, pack notify, init
        // data, node data, server change).
        monitor = this.cm.getParticipants().isEmpty() ? null : this.cm.getParticipant(0);

        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.putInt(1).putInt(3).putInt(19);
        msgScheduleNewActiveNode.setBufferHandler(buffer);

        FileDataVO packs[] = this.node.getPacks();

        // Payload of the pack notify: a 4-byte count, then for each pack a 4-byte length and two
        // bytes per character of its toString. Two packs whose strings have 10 and 5 characters
        // give 4 + (4+20) + (4+10) = 42.
        int dataLeng = 4;
        for (idx = 0; idx < packs.length; idx++) {
            dataLeng += 4 + (packs[idx].toString().length() * 2);
        }

        // 16 extra bytes hold the 12-byte header and the int that stores dataLeng itself, so 42
        // becomes 58.
        buffer = ByteBuffer.allocate(dataLeng + 16);

        buffer.putInt(1).putInt(3).putInt(8);
        buffer.putInt(dataLeng);

        buffer.putInt(packs.length);
        for (idx = 0; idx < packs.length; idx++) {
            buffer.putInt(packs[idx].toString().length() * 2);
            ByteBufferUtil.put(packs[idx].toString(), buffer);
        }

        // The pack list is frozen at construction time; later changes to the node's packs do not
        // reach this message.
        msgPackNotifyToServer.setBufferHandler(buffer);

        // The ack starts with a zero payload size, meaning no packs are requested;
        // sendAckToNotifyPack overwrites it when there is something to ask for.
        buffer = ByteBuffer.allocate(16);
        buffer.putInt(1).putInt(3).putInt(9);
        buffer.putInt(0);
        msgAckToPackNotify.setBufferHandler(buffer);


        String versionControl = this.node.getVersionControl();
        // A missing version is sent as an empty string, so the length field is 0 and the peer's
        // comparison runs against "".
        if (versionControl == null) {
            versionControl = "";
        }
        int versionControlLeng = versionControl.length();
        // 4 bytes of length plus two per character; a three-character version gives 10, and the
        // buffers below are 22 bytes.
        dataLeng = (4 + (versionControlLeng * 2));
        buffer = ByteBuffer.allocate(dataLeng + 12);
        buffer.putInt(1).putInt(3).putInt(10);
        buffer.putInt(versionControl.length() * 2);
        ByteBufferUtil.put(versionControl, buffer);
        msgSynchWithServer.setBufferHandler(buffer);

        // Same layout as the server sync, with code 11 instead of 10, so both sides compare
        // versions with the same parsing code.
        buffer = ByteBuffer.allocate(dataLeng + 12);
        buffer.putInt(1).putInt(3).putInt(11);
        buffer.putInt(versionControl.length() * 2);
        ByteBufferUtil.put(versionControl, buffer);
        msgSynchWithClient.setBufferHandler(buffer);


        // Init data and node data start as bare headers; sendInitData and sendNodeData replace
        // them with larger buffers on first use.
        buffer = ByteBuffer.allocate(12);
        buffer.putInt(1).putInt(3).putInt(12);
        msgInitData.setBufferHandler(buffer);

        buffer = ByteBuffer.allocate(12);
        buffer.putInt(1).putInt(3).putInt(13);
        msgSendNodeData.setBufferHandler(buffer);

        // Code 15 with a zero payload size; notifyPacksUpdatedCheck sends this exact form to nodes
        // that own no pending pack.
        buffer = ByteBuffer.allocate(16);
        buffer.putInt(1).putInt(3).putInt(15);
        buffer.putInt(0);
        notifyPacksUpdatedCheck.setBufferHandler(buffer);


        buffer = ByteBuffer.allocate(12);
        buffer.putInt(1).putInt(3).putInt(20);
        msgChangeToActiveMode.setBufferHandler(buffer);


    }

    public Node getMonitor() {
        return monitor;
    }

    /**
     * Rejects a length read from a message when it is negative or larger than what is left between
     * the position and the capacity. The capacity is used, not the limit. With capacity 100 and
     * position 16, a length of 84 passes and 85 throws BufferUnderflowException.
     */
    private static int checkLength(int length, ByteBuffer bb) {
        if (length < 0 || length > bb.capacity() - bb.position()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * Asks the monitor to take over, with a payload of the local dynamic config data, then a short
     * restart flag (1 or 0). The message goes out under code 19. The peer reads it in
     * changeToActiveMode or saveDynamicConfig. Any exception is logged and not rethrown.
     */
    protected void changeServer(boolean restartProcess) {
        try {
            ByteBuffer cfgB = node.getNodeData().getDynamicConfigData(true);
            ByteBuffer msgB = msgScheduleNewActiveNode.getBufferHandler();

            // 12 header bytes, 4 for the length, the config bytes, 2 for the short; a 100-byte
            // config needs 118.
            int dataSize = cfgB.limit() + 16 + 2;

            if (msgB.capacity() < dataSize) {
                ByteBuffer aux = ByteBuffer.allocate(dataSize);
                // Only the 12 header bytes are carried over into the larger buffer, because the
                // payload is rewritten just below.
                aux.put(msgB.array(), 0, 12);
                msgB = aux;
                msgScheduleNewActiveNode.setBufferHandler(msgB);
            } else {
                msgB.rewind();
                // A buffer reused from an earlier, larger send keeps its capacity, but the limit
                // is cut to this payload so stale bytes are not counted.
                msgB.limit(dataSize);
            }
            msgB.position(12);
            msgB.putInt(cfgB.limit());
            msgB.put(cfgB.array(), 0, cfgB.limit());

            if (restartProcess) {
                msgB.putShort((short) 1);
            } else {
                msgB.putShort((short) 0);
            }

            // The local node records the monitor as the new server before the request is sent, so
            // this is recorded even if the send fails.
            node.setNewServer(monitor.getId());

            ((NodeRemote) monitor).sendReliableMessage(node, msgScheduleNewActiveNode);
        } catch (Exception ex) {
            Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receives a server-change request. It reads the config length, jumps past the config to read
     * the restart flag, and goes back to copy the config only when the flag is 0. It then switches
     * to the new-active state with okToRestartProcess true only when the flag is nonzero.
     */
    protected void changeToActiveMode(String from, ProtocolBuffer buffer) {
        ByteBuffer msgB = buffer.getBufferHandler();
        msgB.rewind();
        msgB.position(12);
        // checkLength guarantees the skip below stays inside the buffer before the short is read.
        int dataSize = checkLength(msgB.getInt(), msgB);
        int prevPos = msgB.position();
        msgB.position(msgB.position() + dataSize);


        short restartFlag = msgB.getShort();

        boolean okToRestartProcess = false;
        if (restartFlag == 0) {
            msgB.position(prevPos);

            ByteBuffer cfgD = node.getNodeData().getDynamicConfigData(false);

            // The stored dynamic config buffer is reused when it is big enough. Otherwise a new
            // one is allocated and saved into NodeData, and the put below fills whichever buffer
            // is in use.
            if (cfgD == null || cfgD.capacity() < dataSize) {
                cfgD = ByteBuffer.allocate(dataSize);
                node.getNodeData().saveDynamicConfigData(cfgD);
            } else {
                cfgD.rewind();
                cfgD.limit(dataSize);
            }

            // Copying from the backing array at the current position does not advance msgB.
            cfgD.put(msgB.array(), msgB.position(), dataSize);
        } else {
            okToRestartProcess = true;
        }

        changeToNewAtiveNode(okToRestartProcess);
    }

    protected void getControl() {
        node.getControl();
    }

    protected boolean isWaitGetControl() {
        return node.isWaitGetControl();
    }

    protected void changeToAtiveNode(boolean okToRestartProcess) {
        node.active(okToRestartProcess);
    }

    protected void changeToNewAtiveNode(boolean okToRestartProcess) {
        node.newActive(okToRestartProcess);
    }

    /**
     * Payload: an id length, the id (length/2 characters), a short restart flag, then a long
     * sequence. If the announced id is the local node (ignoring case), this node becomes active.
     * Otherwise the node is told which server is now active.
     */
    protected void changeActiveNode(String from, ProtocolBuffer buffer) {
        ByteBuffer bb = buffer.getBufferHandler();
        bb.rewind();
        bb.position(12);

        int idLeng = bb.getInt();
        String serverId = ByteBufferUtil.get(bb, idLeng / 2);

        short restartFlag = bb.getShort();
        // This local shadows the static field; the value is only forwarded to changeActiveServer.
        long sequence = bb.getLong();
        boolean okToRestartProcess = false;
        if (restartFlag == 1) {
            okToRestartProcess = true;
        }

        if (serverId.equalsIgnoreCase(node.getId())) {
            changeToAtiveNode(okToRestartProcess);
        } else {
            node.changeActiveServer(serverId, okToRestartProcess, sequence);
        }
    }

    /**
     * Sends the version sync to the monitor. When the monitor is offline it stops the scheduler
     * with false instead, and the reply is handled by checkServerVersion.
     */
    void sendSynchWithServer() {
        try {
            if (!monitor.isOffLine()) {
                ((NodeRemote) monitor).sendReliableMessage(node, msgSynchWithServer);
            } else {
                cm.getScheduler().stop(false);
            }
        } catch (Exception ex) {
            Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns false only when the prebuilt notify has no packs, which is a payload size of exactly
     * 4, the bare count. If the monitor is offline, the scheduler is stopped and true is still
     * returned, and a failed send is logged and also returns true.
     */
    public boolean sendPackNotifyToServer() {
        boolean ret = true;

        try {
            int dataSize;
            ByteBuffer buffer = msgPackNotifyToServer.getBufferHandler();
            buffer.rewind();
            buffer.position(12);
            dataSize = buffer.getInt();

            if (dataSize > 4) {
                if (!monitor.isOffLine()) {
                    ((NodeRemote) monitor).sendReliableMessage(node, msgPackNotifyToServer);
                } else {
                    cm.getScheduler().stop(false);
                }
            } else {
                ret = false;
            }
        } catch (Exception ex) {
            Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
        }

        return ret;
    }

    /**
     * Server side of the version handshake. A sender whose version matches the local one (ignoring
     * case) gets the client sync reply. Any mismatch, including an unreadable or missing version,
     * marks the sender offline and reports it through onInvalidVersionDetected. Nothing happens
     * for a sender that is already offline, and `from` must be a key of nodeList.
     */
    void sendSynchWithClient(String from, ProtocolBuffer buffer) {
        Node n = nodeList.get(from);

        if (!n.isOffLine()) {
            try {
                String version = "";
                int dataSize;

                ByteBuffer bb = buffer.getBufferHandler();
                bb.rewind();
                bb.position(12);

                // At least 4 bytes must remain for the length int. Otherwise the version stays ""
                // and cannot match a non-empty local version.
                if (bb.capacity() - bb.position() > 3) {
                    dataSize = bb.getInt();
                    // capacity - 16 is the room left after the header and the length int; a longer
                    // claimed size leaves the version empty.
                    if (dataSize <= (bb.capacity() - 16)) {
                        version = ByteBufferUtil.get(bb, dataSize / 2);
                    }
                }

                if (node.getVersionControl().equalsIgnoreCase(version)) {
                    ((NodeRemote) n).sendReliableMessage(node, msgSynchWithClient);
                } else {
                    n.setOffLine(true);
                    node.onInvalidVersionDetected(n);
                }

            } catch (Exception ex) {
                Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Replies to a client's pack notify with the subset of its packs that this node wants. The
     * local node picks that subset through checkIfPacksUpdate and also records it as packs to
     * receive. When nothing is wanted, or the list is empty, the ack goes out with a payload size
     * of 0.
     */
    void sendAckToNotifyPack(String from, ProtocolBuffer buffer) {
        Node n = nodeList.get(from);
        if (!n.isOffLine()) {
            try {

                ByteBuffer msgBuffer = msgAckToPackNotify.getBufferHandler();
                msgBuffer.rewind();
                msgBuffer.position(12);
                // The size is reset to 0 first, so every path that skips the list below still
                // sends an ack meaning "nothing requested".
                msgBuffer.putInt(0);

                int dataSize, listSize;

                ByteBuffer bb = buffer.getBufferHandler();
                bb.rewind();
                bb.position(12);

                dataSize = bb.getInt();

                if (dataSize > 4) {
                    listSize = bb.getInt();

                    if (listSize > 0) {

                        Map<String, FileDataVO> list = new TreeMap();

                        String packName;

                        String[] fileData;
                        while (listSize > 0) {
                            // Each entry is a length in bytes followed by the text, read as
                            // length/2 characters.
                            packName = ByteBufferUtil.get(bb, bb.getInt() / 2);

                            // An entry must have the form name;date;owner with a numeric date. An
                            // entry that fails to split into three parts or to parse is dropped by
                            // the empty catch, and the rest of the list is still read.
                            fileData = packName.split(";");

                            try {
                                list.put(fileData[0], new FileDataVO(fileData[0], Long.parseLong(fileData[1]), fileData[2]));
                            } catch (Exception e) {
                            }

                            listSize--;
                        }


                        list = node.checkIfPacksUpdate(list);
                        if (list.size() > 0) {
                            // Same layout as the constructor's pack notify: the count plus a
                            // length and text for each entry. A wanted list of one 20-character
                            // entry gives 4 + 4 + 40 = 48 and a 64-byte buffer.
                            dataSize = 4;
                            node.setPacksToReceive(list);

                            List<String> listAux = new ArrayList(list.size());

                            for (Map.Entry<String, FileDataVO> e : list.entrySet()) {
                                packName = e.getValue().toString();
                                dataSize = dataSize + (4 + (packName.length() * 2));
                                listAux.add(packName);
                            }

                            int bufferSize = dataSize + 16;

                            if (msgBuffer.capacity() < bufferSize) {
                                ByteBuffer bbAux = ByteBuffer.allocate(bufferSize);
                                // The whole old buffer, header included, is copied into the bigger
                                // one, and the payload is then overwritten from offset 12.
                                bbAux.put(msgBuffer.array(), 0, msgBuffer.capacity());
                                msgBuffer = bbAux;
                                msgAckToPackNotify.setBufferHandler(msgBuffer);
                            } else {
                                msgBuffer.rewind();
                                msgBuffer.limit(bufferSize);
                            }

                            msgBuffer.position(12);
                            msgBuffer.putInt(dataSize);
                            msgBuffer.putInt(listAux.size());
                            for (String pck : listAux) {
                                msgBuffer.putInt(pck.length() * 2);
                                ByteBufferUtil.put(pck, msgBuffer);
                            }
                            listAux.clear();

                        }
                    }
                }

                ((NodeRemote) n).sendReliableMessage(node, msgAckToPackNotify);

            } catch (Exception ex) {
                Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Sends the local static config followed by the packs waiting to go out. Layout after the
     * header: config length, config bytes, packs byte count, pack bytes written by
     * copyPacksToSend. Returns true only after a successful send, which also clears the packs to
     * send. It returns false with no NodeData, with an offline monitor, or on a send failure.
     */
    protected boolean sendInitData() {

        boolean ret = false;

        NodeData nd = node.getNodeData();
        if (nd == null) {
            return ret;
        }

        ByteBuffer cfb = nd.getStaticConfigData();

        if (!monitor.isOffLine()) {
            ByteBuffer bb = msgInitData.getBufferHandler();

            // 20 = 12 header bytes + 4 for the config length + 4 for the packs size; a 50-byte
            // config and 30 bytes of packs need 100.
            int totalMsgSize = 20;

            if (cfb != null) {
                totalMsgSize += cfb.limit();
            }
            // The long size is cast to int, so the packs to send must fit in an int.
            int packsToSendByteSize = (int) node.getPacksToSendByteSize();
            totalMsgSize += packsToSendByteSize;

            if (bb.capacity() < totalMsgSize) {
                ByteBuffer aux = ByteBuffer.allocate(totalMsgSize);
                aux.put(bb.array(), 0, 12);
                bb = aux;
                msgInitData.setBufferHandler(bb);
            } else {
                bb.rewind();
                bb.limit(totalMsgSize);
            }
            bb.position(12);

            if (cfb != null) {
                bb.putInt(cfb.limit());
                bb.put(cfb.array(), 0, cfb.limit());
            } else {
                // A missing static config is sent as length 0, and getInitData on the other side
                // then stores an empty buffer.
                bb.putInt(0);
            }

            bb.putInt(packsToSendByteSize);
            node.copyPacksToSend(bb);

            try {
                ((NodeRemote) monitor).sendReliableMessage(node, msgInitData);
                ret = true;
                node.getPacksToSend().clear();
            } catch (Exception ex) {
                Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        return ret;
    }

    /**
     * Sends the local per-node config and the list of packs this node wants to receive. It sends
     * nothing, and returns false, when there is no NodeData, no local config, or the monitor is
     * offline. The receiver is getNodeData.
     */
    protected boolean sendNodeData() {
        boolean ret = false;
        NodeData nd = node.getNodeData();

        if (nd == null) {
            return ret;
        }

        ByteBuffer cfb = nd.getLocalConfigData();

        if (cfb != null) {
            if (!monitor.isOffLine()) {

                ByteBuffer bb = msgSendNodeData.getBufferHandler();

                // 16 covers the header and config length, and 4 more the int that holds
                // packsListBytes; packsListBytes itself includes the 4-byte count.
                int totalMsgSize = cfb.limit() + 16 + 4;

                Map<String, FileDataVO> packsList = node.getPacksToReceive();
                int packsListBytes = 4;
                String pck;
                List<String> listAux = new ArrayList(packsList.size());

                for (Map.Entry<String, FileDataVO> e : packsList.entrySet()) {
                    pck = e.getValue().toString();
                    packsListBytes = packsListBytes + (4 + (pck.length() * 2));
                    listAux.add(pck);
                }

                totalMsgSize += packsListBytes;

                if (bb.capacity() < totalMsgSize) {
                    ByteBuffer aux = ByteBuffer.allocate(totalMsgSize);
                    aux.put(bb.array(), 0, 12);
                    bb = aux;
                    msgSendNodeData.setBufferHandler(bb);
                } else {
                    bb.rewind();
                    bb.limit(totalMsgSize);
                }
                bb.position(12);

                bb.putInt(cfb.limit());
                bb.put(cfb.array(), 0, cfb.limit());
                bb.putInt(packsListBytes);

                bb.putInt(listAux.size());
                for (String pn : listAux) {
                    pck = pn;
                    bb.putInt(pck.length() * 2);
                    ByteBufferUtil.put(pck, bb);
                }

                listAux.clear();

                try {
                    ((NodeRemote) monitor).sendReliableMessage(node, msgSendNodeData);
                    ret = true;
                } catch (Exception ex) {
                    Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

        return ret;
    }

    /**
     * Receives the combined init config broadcast (code 14). It stores the payload as the local
     * node's static config, passes it to every listener, and marks the init data as processed.
     */
    protected void processAllInitConfigData(String from, ProtocolBuffer buffer) {
        int offset = 12;
        ByteBuffer bb = buffer.getBufferHandler();
        bb.rewind();
        bb.position(offset);

        int dataSize = checkLength(bb.getInt(), bb);

        ByteBuffer data = node.getNodeData().getStaticConfigData();

        if (data == null || data.capacity() < dataSize) {
            data = ByteBuffer.allocate(dataSize);
            // A fresh buffer is registered through saveInitData before being filled, so the stored
            // buffer and the one passed to listeners are the same object.
            node.saveInitData(data);
        } else {
            data.rewind();
            data.limit(dataSize);
        }

        // After this put, data's position equals its limit; listeners that read it need to rewind
        // first.
        data.put(bb.array(), bb.position(), dataSize);

        List<ProtocolListener> pl = node.getProtocolListenerList();
        for (ProtocolListener l : pl) {
            l.afterReceiveAllInitConfigData(data);
        }

        allInitConfigDataProcessed = true;
    }

    /**
     * Receives the ordered node data broadcast (code 17): a count, then for each node an id, a
     * config length and the config bytes. It rebuilds the scheduler's shared ordered list, gives
     * each node its position as server list order, and stores each config. Every id must be a key
     * of nodeList.
     */
    protected void getEachNodeData(String from, ProtocolBuffer buffer) {

        int offset = 12;
        ByteBuffer bb = buffer.getBufferHandler();

        bb.rewind();
        bb.position(offset);

        int numItens = bb.getInt(), dataSize, idx;
        String nodeId;

        List<Node> nodeOrderedList = cm.getScheduler().getNodeOrderedList();
        // The shared list is emptied before the count is checked, so a message with one or zero
        // nodes leaves it empty and no listener is called.
        nodeOrderedList.clear();

        if (numItens > 1) {

            for (idx = 0; idx < numItens; idx++) {
                nodeId = ByteBufferUtil.get(bb, bb.getInt() / 2);

                Node n = nodeList.get(nodeId);
                n.setServerListOrder(idx);
                nodeOrderedList.add(n);

                ByteBuffer data = n.getNodeData().getLocalConfigData();

                dataSize = checkLength(bb.getInt(), bb);

                if (data == null || data.capacity() < dataSize) {
                    data = ByteBuffer.allocate(dataSize);
                    n.getNodeData().saveLocalConfigData(data);
                } else {
                    data.rewind();
                    data.limit(dataSize);
                }

                data.put(bb.array(), bb.position(), dataSize);
                // Copying from the array did not move bb, so the position is advanced by hand to
                // reach the next node's id.
                bb.position(bb.position() + dataSize);
            }


            List<ProtocolListener> pl = node.getProtocolListenerList();
            for (ProtocolListener l : pl) {
                l.afterReceiveAllNodesData(nodeOrderedList);
            }
        }
    }

    /**
     * Counts participants other than the local node that are not offline.
     */
    protected int checkOnlineNodes() {
        Set<Map.Entry<String, Node>> es = nodeList.entrySet();
        int onlineCount = 0;

        for (Map.Entry<String, Node> e : es) {
            Node n = e.getValue();

            if (!n.equals(node)) {
                if (!n.isOffLine()) {
                    onlineCount++;
                }
            }
        }

        return onlineCount;
    }

    /**
     * Counts other online participants whose static config has arrived, so it can be compared with
     * checkOnlineNodes to see whether every peer has reported.
     */
    protected int checkReceiveConfigData() {
        Set<Map.Entry<String, Node>> es = nodeList.entrySet();
        int receiveData = 0;
        for (Map.Entry<String, Node> e : es) {
            Node n = e.getValue();

            if (!n.equals(node)) {
                if (!n.isOffLine()) {
                    if (n.getNodeData().getStaticConfigData() != null) {
                        receiveData++;
                    }
                }
            }
        }

        return receiveData;
    }

    /**
     * Joins the static config of every participant, the local one included, into one buffer: a
     * count int followed by the raw bytes in key order. Configs that are missing or empty are
     * skipped, and null is returned when none remain. Configs of 10 and 6 bytes give a 20-byte
     * buffer starting with count 2.
     */
    protected ByteBuffer getInitConfigData() {
        ByteBuffer ret = null;
        Set<Map.Entry<String, Node>> es = nodeList.entrySet();
        int count = 0;

        int dataSize = 4;
        for (Map.Entry<String, Node> e : es) {
            Node n = e.getValue();
            ByteBuffer bb = n.getNodeData().getStaticConfigData();
            if (bb != null && bb.limit() > 0) {

                dataSize += bb.limit();
                count++;
            }
        }

        if (count > 0) {
            ret = ByteBuffer.allocate(dataSize);
            ret.putInt(count);
            for (Map.Entry<String, Node> e : es) {
                Node n = e.getValue();
                ByteBuffer bb = n.getNodeData().getStaticConfigData();
                if (bb != null && bb.limit() > 0) {
                    // No per-config length is written, so a reader has to get the boundaries from
                    // the configs' own contents.
                    ret.put(bb.array(), 0, bb.limit());
                }
            }
        }

        return ret;
    }

    /**
     * Like checkReceiveConfigData, but counts online peers whose local (per-node) config has
     * arrived.
     */
    protected int checkReceiveNodeData() {

        Set<Map.Entry<String, Node>> es = nodeList.entrySet();
        int receiveData = 0;
        for (Map.Entry<String, Node> e : es) {
            Node n = e.getValue();

            if (!n.equals(node)) {
                if (!n.isOffLine()) {
                    if (n.getNodeData().getLocalConfigData() != null) {
                        receiveData++;
                    }
                }
            }
        }

        return receiveData;
    }

    protected SessionClient getSessionClient() {
        return (SessionClient) node.getSession();
    }

    protected ControlManager getCM() {
        return cm;
    }

    /**
     * Broadcasts combined init config (code 14) to every other online participant. It also applies
     * the data locally: it stores it as the local static config when none exists yet, notifies
     * listeners and sets the processed flag. With fewer than two online participants nothing is
     * sent, stored or flagged.
     */
    protected void broadCastAllInitConfigData(ByteBuffer bb) {
        List<Node> onlineNodes = new ArrayList<Node>();
        Node n;
        Set<Map.Entry<String, Node>> es = nodeList.entrySet();
        for (Map.Entry<String, Node> e : es) {
            if (!e.getValue().isOffLine()) {
                onlineNodes.add(e.getValue());
            }
        }

        // The count includes the local node when it is online, so "two" means this node plus at
        // least one peer.
        if (onlineNodes.size() >= 2) {
            int bytesCount = bb.limit() + 4;
            int initOffset = 12;

            ByteBuffer bufferBroadcastNodesData = ByteBuffer.allocate(bytesCount + initOffset);
            ProtocolBuffer protBuffer = new ProtocolBuffer();
            protBuffer.setBufferHandler(bufferBroadcastNodesData);

            bufferBroadcastNodesData.putInt(1).putInt(3).putInt(14);
            bufferBroadcastNodesData.putInt(bb.limit());
            bufferBroadcastNodesData.put(bb.array(), 0, bb.limit());

            ByteBuffer aux = node.getNodeData().getStaticConfigData();

            if (aux == null || aux.limit() == 0) {
                // bb itself is kept rather than a copy, so it is shared with the local static
                // config from here on.
                node.getNodeData().saveStaticConfigData(bb);
            }

            for (Node n1 : onlineNodes) {
                n = n1;
                try {
                    if (!n.getId().equalsIgnoreCase(node.getId())) {
                        ((NodeRemote) n).sendReliableMessage(node, protBuffer);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            List<ProtocolListener> pl = node.getProtocolListenerList();
            for (ProtocolListener l : pl) {
                l.afterReceiveAllInitConfigData(bb);
            }

            onlineNodes.clear();
            // The per-call buffer is built and disposed here. A send failure to one peer is logged
            // and the loop goes on to the others.
            protBuffer.dispose();
            allInitConfigDataProcessed = true;

        }




    }

    /**
     * Sends each online node's id and local config, in the given order, to every other online node
     * (code 17). It also shrinks the caller's list to those online nodes, assigns server list
     * order by position, and notifies local listeners with the same list getEachNodeData builds on
     * peers. Each online node needs a non-null local config.
     */
    protected void broadCastNodesData(List<Node> nodeOrderedList) {
        List<Node> onlineNodes = new ArrayList<Node>();
        for (Node n : nodeOrderedList) {
            if (!n.isOffLine()) {
                onlineNodes.add(n);
            }
        }

        if (onlineNodes.size() >= 2) {

            nodeOrderedList.clear();
            nodeOrderedList.addAll(onlineNodes);

            int bytesCount = 0;
            for (Node n : onlineNodes) {
                int idLeng = n.getId().length() * 2;
                // For each node: 4 + id bytes + 4 + config bytes. Ids "a1" and "b" with 10- and
                // 4-byte configs give 22 + 14 = 36, plus 16 for the header and count, so 52.
                bytesCount += 4 + idLeng + 4 + n.getNodeData().getLocalConfigData().limit();
            }

            int initOffset = 16;

            ByteBuffer bufferBroadcastNodesData = ByteBuffer.allocate(bytesCount + initOffset);

            bufferBroadcastNodesData.putInt(1).putInt(3).putInt(17).putInt(onlineNodes.size());

            int offset = initOffset;
            int idx = 0;
            for (Node n : onlineNodes) {
                int idLeng = n.getId().length() * 2;
                bufferBroadcastNodesData.putInt(idLeng);

                offset = offset + 4;
                ByteBufferUtil.put(n.getId(), bufferBroadcastNodesData);
                offset += idLeng;

                NodeData nd = n.getNodeData();
                bufferBroadcastNodesData.putInt(nd.getLocalConfigData().limit());
                offset += 4;
                // `offset` tracks the absolute write position; setting it matches where the puts
                // above left the buffer.
                bufferBroadcastNodesData.position(offset);
                bufferBroadcastNodesData.put(nd.getLocalConfigData().array(), 0, nd.getLocalConfigData().limit());
                
                offset += nd.getLocalConfigData().limit();
                n.setServerListOrder(idx);
                idx++;
            }

            ProtocolBuffer pBufferCastNodesData = new ProtocolBuffer();
            pBufferCastNodesData.setBufferHandler(bufferBroadcastNodesData);

            for (Node n : onlineNodes) {
                try {
                    if (!n.getId().equalsIgnoreCase(node.getId())) {
                        ((NodeRemote) n).sendReliableMessage(node, pBufferCastNodesData);
                    }
                } catch (Exception ex) {
                    Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            List<ProtocolListener> pl = node.getProtocolListenerList();
            for (ProtocolListener l : pl) {
                l.afterReceiveAllNodesData(nodeOrderedList);
            }
            onlineNodes.clear();
            pBufferCastNodesData.dispose();
        }




    }

    protected NodeLocal getNodeLocal() {
        return node;
    }

    /**
     * Receives a peer's init data (code 12 from sendInitData). It stores the config as that peer's
     * static config, then reads the packs size and hands the rest of the buffer to savePacks when
     * packs are present.
     */
    protected void getInitData(String from, ProtocolBuffer buffer) {
        Node n = nodeList.get(from);

        ByteBuffer bb = buffer.getBufferHandler();
        bb.rewind();
        bb.position(12);

        int dataLeng = checkLength(bb.getInt(), bb);
        ByteBuffer data = n.getNodeData().getStaticConfigData();

        if (data == null || data.capacity() < dataLeng) {
            data = ByteBuffer.allocate(dataLeng);
            n.saveInitData(data);
        } else {
            data.rewind();
            data.limit(dataLeng);
        }

        data.put(bb.array(), bb.position(), dataLeng);

        bb.rewind();
        // The config copy did not advance bb, so the position is computed: 12 header + 4 length +
        // config bytes.
        bb.position(dataLeng + 16);

        int dataSize = bb.getInt();

        // A size of 4 or less means there is no pack payload.
        if (dataSize > 4) {
            node.savePacks(bb);
        }
    }

    /**
     * Receives a peer's node data (code 13 from sendNodeData). It stores its local config, then
     * parses the peer's pack list, keyed by file name. A pack is added to the local packs to
     * receive only when its date is later than the local copy's date, and it replaces an existing
     * entry only when newer still.
     */
    protected void getNodeData(String from, ProtocolBuffer buffer) {
        Node n = nodeList.get(from);

        ByteBuffer bb = buffer.getBufferHandler();
        bb.rewind();
        bb.position(12);

        int dataLeng = checkLength(bb.getInt(), bb);
        ByteBuffer data = n.getNodeData().getLocalConfigData();

        if (data == null || data.capacity() < dataLeng) {
            data = ByteBuffer.allocate(dataLeng);
            n.saveLocalConfigData(data);
        } else {
            data.rewind();
            data.limit(dataLeng);
        }

        data.put(bb.array(), bb.position(), dataLeng);

        bb.rewind();
        bb.position(dataLeng + 16);

        int dataSize = bb.getInt();

        if (dataSize > 4) {
            int listSize = bb.getInt();

            if (listSize > 0) {
                Map<String, FileDataVO> packList = new TreeMap();

                String packName;

                String[] fileData;

                while (listSize > 0) {
                    packName = ByteBufferUtil.get(bb, bb.getInt() / 2);

                    fileData = packName.split(";");

                    try {
                        packList.put(fileData[0], new FileDataVO(fileData[0], Long.parseLong(fileData[1]), fileData[2]));
                    } catch (Exception e) {
                    }
                    listSize--;
                }

                FileDataVO fvo;
                for (Map.Entry<String, FileDataVO> e : packList.entrySet()) {
                    long fileDate = node.getPackDate(e.getValue().getFileName());

                    // Strictly greater dates win, so a pack with the same date as the local copy
                    // is not requested.
                    if (e.getValue().getFileDate() > fileDate) {
                        Map<String, FileDataVO> list = node.getPacksToReceive();
                        if (!list.containsKey(e.getKey())) {
                            list.put(e.getKey(), e.getValue());
                        } else {
                            fvo = list.get(e.getKey());
                            if (fvo.getFileDate() < e.getValue().getFileDate()) {
                                list.put(e.getKey(), e.getValue());
                            }
                        }
                    }
                }

                n.setPacksToReceive(packList);
                packList.clear();
            }
        }
    }

    /**
     * Stores the config from a server-change message into the local dynamic config whatever the
     * flag says, unlike changeToActiveMode, which skips storing when a restart is requested.
     */
    boolean saveDynamicConfig(String from, ProtocolBuffer buffer) {
        // returns true when the message carries the restart flag
        boolean result = true;

        ByteBuffer msgB = buffer.getBufferHandler();
        msgB.rewind();
        msgB.position(12);
        int dataLeng = checkLength(msgB.getInt(), msgB);

        ByteBuffer cfgB = node.getNodeData().getDynamicConfigData(false);
        if (cfgB == null || cfgB.capacity() < dataLeng) {
            cfgB = ByteBuffer.allocate(dataLeng);
            node.getNodeData().saveDynamicConfigData(cfgB);
        } else {
            cfgB.rewind();
            cfgB.limit(dataLeng);
        }

        cfgB.put(msgB.array(), msgB.position(), dataLeng);

        // The position is moved past the config by hand, because copying from the array leaves
        // msgB where it was.
        msgB.position(msgB.position() + dataLeng);

        short restartFlag = msgB.getShort();

        if (restartFlag != 1) {
            result = false;
        }

        return result;
    }

    public boolean isAllInitConfigDataProcessed() {
        return allInitConfigDataProcessed;
    }

    /**
     * Delegates to the local node, passing the scheduler through unchanged.
     */
    boolean beforeTransferControl(SchedulerServer schedulerServer, boolean okToRestartProcess) {
        return node.beforeTransferControl(schedulerServer, okToRestartProcess);
    }

    /**
     * Client-side handler that reads a pack list sent by the server and hands it to the local node
     * as packs to send. It returns false only when the monitor is offline. An empty or absent list
     * still returns true without changing the packs to send.
     */
    boolean checkPacksToSend(String from, ProtocolBuffer buffer) {
        boolean ret = true;

        if (monitor.isOffLine()) {
            ret = false;
        } else {
            int listSize;

            ByteBuffer bb = buffer.getBufferHandler();
            bb.rewind();
            bb.position(12);
            if (bb.getInt() > 4) {
                listSize = bb.getInt();

                if (listSize > 0) {
                    Map<String, FileDataVO> list = new TreeMap();
                    String packName;
                    String[] fileData;
                    while (listSize > 0) {
                        packName = ByteBufferUtil.get(bb, bb.getInt() / 2);

                        fileData = packName.split(";");

                        try {
                            list.put(fileData[0], new FileDataVO(fileData[0], Long.parseLong(fileData[1]), fileData[2]));
                        } catch (Exception e) {
                        }

                        listSize--;
                    }

                    node.setPacksToSend(list);

                    list.clear();
                }
            }
        }

        return ret;
    }

    /**
     * Client side of the version handshake, mirroring sendSynchWithClient. A mismatch or
     * unreadable version marks the monitor offline, reports it and returns false. An already
     * offline monitor also returns false, without reading the message.
     */
    boolean checkServerVersion(String from, ProtocolBuffer buffer) {
        boolean ret = true;

        if (monitor.isOffLine()) {
            ret = false;
        } else {
            String version = "";
            int dataSize;

            ByteBuffer bb = buffer.getBufferHandler();
            bb.rewind();
            bb.position(12);

            if (bb.capacity() - bb.position() > 3) {
                dataSize = bb.getInt();
                if (dataSize <= (bb.capacity() - 16)) {
                    version = ByteBufferUtil.get(bb, dataSize / 2);
                }
            }

            if (!node.getVersionControl().equalsIgnoreCase(version)) {
                ret = false;
                monitor.setOffLine(true);
                node.onInvalidVersionDetected(monitor);
            }

        }

        return ret;
    }

    /**
     * Synchronized post-increment shared by all instances: the first call returns 0, the next 1,
     * and so on.
     */
    public synchronized static long getSequence() {
        return sequence++;
    }

    /**
     * Sends each online remote node the packs it asked to receive (code 16), written by
     * copyPacksToSendUpdated. A node's request list is cleared only after its send succeeds. Any
     * failure makes the result false, but the remaining nodes are still tried.
     */
    public boolean sendAllPacks() {
        boolean ret = true;
        ByteBuffer bb = null;
        ProtocolBuffer protBuffer = new ProtocolBuffer();

        Collection<Node> nodeCollection = nodeList.values();
        for (Node n : nodeCollection) {
            if (!n.getId().equalsIgnoreCase(node.getId())) {
                Map<String, FileDataVO> list = n.getPacksToReceive();
                if (!list.isEmpty() && !n.isOffLine()) {
                    int dataSize = 16;
                    String pckName;
                    Long fileDate;

                    for (Map.Entry<String, FileDataVO> e : list.entrySet()) {
                        fileDate = node.getPackDate(e.getValue().getFileName());
                        // The name sent uses the local pack date, while the size below is looked
                        // up with the date from the request.
                        pckName = e.getValue().getFileName() + ";" + fileDate + ";" + e.getValue().getFileOwner();
                        // For each pack: 4 + two bytes per name character, plus 4 + the updated
                        // pack size. The 16 base covers the header and one int.
                        dataSize = dataSize + (4 + (pckName.length() * 2))
                                + 4 + (int) node.getPackSizeUpdated(e.getValue().getFileName(), e.getValue().getFileDate());
                    }

                    // One buffer is reused across nodes. Because a reused buffer already holds the
                    // header, only a new buffer gets it written.
                    if (bb == null || bb.capacity() < dataSize) {
                        bb = ByteBuffer.allocate(dataSize);
                        bb.putInt(1).putInt(3).putInt(16);
                        protBuffer.setBufferHandler(bb);
                    } else {
                        bb.rewind();
                        bb.position(12);
                        bb.limit(dataSize);
                    }

                    node.copyPacksToSendUpdated(bb, list);

                    try {

                        ((NodeRemote) n).sendReliableMessage(node, protBuffer);
                        list.clear();
                    } catch (Exception ex) {
                        ret = false;
                        Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Hands the whole payload, starting right after the header, to the local node to store.
     */
    protected void savePacks(String from, ProtocolBuffer buffer) {
        ByteBuffer bb = buffer.getBufferHandler();
        bb.rewind();
        bb.position(12);

        node.savePacks(bb);
    }

    public static ProtocolBuffer getChunkOfMsgReliableLarge() {
        return chunkOfMsgReliableLarge;
    }

    /**
     * Tells each pack owner which of its packs this node still needs, one code-15 message per
     * pending pack. Every other participant gets an empty code-15 message. A pack whose owner is
     * offline or is the local node is dropped from the pending map. Returns true only when every
     * participant was counted and nothing is pending. With 3 participants and no pending packs: 2
     * empty sends plus the local node make 3, so the result is true; one failed send leaves 2 and
     * false.
     */
    boolean notifyPacksUpdatedCheck() {
        boolean ret = false;

        ByteBuffer bb = notifyPacksUpdatedCheck.getBufferHandler();
        ProtocolBuffer protBuffer = notifyPacksUpdatedCheck;

        Node n;

        List<String> notifiedNodesList = notifyPacksUpdatedCheckListAux;
        notifiedNodesList.clear();

        Set<String> keySet = nodeList.keySet();

        for (String nId : keySet) {
            notifiedNodesList.add(nId);
        }

        int numNodesNotified = 0;
        int dataSize;

        Map<String, FileDataVO> list = notifyPacksUpdatedCheckMapAux;
        list.clear();
        // Iterating a copy lets the loop remove entries from the node's real pending map without
        // disturbing the iteration.
        list.putAll(node.getPacksToReceive());

            int msgSize;
            String pckName;
            long fileDate;
            for (Map.Entry<String, FileDataVO> e : list.entrySet()) {

                // The owner named in the pack must be a key of nodeList.
                n = nodeList.get(e.getValue().getFileOwner());

                fileDate = node.getPackDate(e.getValue().getFileName());
                pckName = e.getValue().getFileName() + ";" + fileDate + ";" + n.getId();
                // Once an owner is named by any pending pack it will not get the empty
                // notification below, even if its own send fails.
                notifiedNodesList.remove(n.getId());

                if (!n.isOffLine() && !n.getId().equalsIgnoreCase(node.getId())) {
                    dataSize = 16;
                    // msgSize covers the count int, the length int and the text: a 20-character
                    // name gives 48, and the message is 64 bytes.
                    msgSize = (pckName.length() * 2) + 8;
                    dataSize += msgSize;

                    if (bb == null || bb.capacity() < dataSize) {
                        bb = ByteBuffer.allocate(dataSize);
                        bb.putInt(1).putInt(3).putInt(15);
                        protBuffer.setBufferHandler(bb);
                    } else {
                        bb.rewind();
                        bb.position(12);
                        bb.limit(dataSize);
                    }

                    bb.putInt(msgSize);
                    bb.putInt(1);
                    bb.putInt(pckName.length() * 2);
                    ByteBufferUtil.put(pckName, bb);

                    try {
                        ((NodeRemote) n).sendReliableMessage(node, protBuffer);
                        numNodesNotified++;
                    } catch (Exception ex) {
                        Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    node.getPacksToReceive().remove(e.getKey());
                    // A dropped pack still counts toward the total, so an owner with two pending
                    // packs adds 2 and the total can differ from the node count.
                    numNodesNotified++;
                }
            }

            // nodes that own no pending pack (all of them when none is pending) get an empty notification
            if (!notifiedNodesList.isEmpty()) {
                // The shared buffer is cut back to the 16-byte empty form; it can hold it because
                // every buffer it has had is at least 16 bytes.
                bb.rewind();
                bb.position(12);
                bb.limit(16);
                bb.putInt(0);

                for (String nId : notifiedNodesList) {
                    n = nodeList.get(nId);
                    

                    if (!n.isOffLine() && !n.getId().equalsIgnoreCase(node.getId())) {
                        try {
                            ((NodeRemote) n).sendReliableMessage(node, protBuffer);
                            numNodesNotified++;
                        } catch (Exception ex) {
                            Logger.getLogger(SchedulerClient.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    } else {
                        numNodesNotified++;
                    }
                }
                notifiedNodesList.clear();
            }

            if (numNodesNotified == nodeList.size() && node.getPacksToReceive().isEmpty()) {
                ret = true;
            }

        return ret;
    }

    /**
     * Server-side handler for a client's pack notify. It adds the parsed entries to the sending
     * node's packs to receive, merging with what is there and replacing same-named entries. Any
     * exception while reading, including a `from` missing from nodeList when the list is
     * non-empty, is logged and returns false.
     */
    boolean checkServerNotifyPack(String from, ProtocolBuffer buffer) {
        boolean ret;
        try {
            ret = true;
            int listSize;

            ByteBuffer bb = buffer.getBufferHandler();
            bb.rewind();
            bb.position(12);
            if (bb.getInt() > 4) {
                listSize = bb.getInt();

                if (listSize > 0) {

                    Node n = nodeList.get(from);

                    Map<String, FileDataVO> list = n.getPacksToReceive();

                    String packName;

                    String[] fileData;

                    while (listSize > 0) {
                        packName = ByteBufferUtil.get(bb, bb.getInt() / 2);

                        fileData = packName.split(";");

                        try {
                            list.put(fileData[0], new FileDataVO(fileData[0], Long.parseLong(fileData[1]), fileData[2]));
                        } catch (Exception e) {
                        }

                        listSize--;
                    }

                }
            }
        } catch (Exception ex) {
            ret = false;
            Logger.getLogger(SchedulerServer.class.getName()).log(Level.SEVERE, null, ex);
        }

        return ret;

    }

    /**
     * Drops every reference and releases the prebuilt message buffers. Any method called on this
     * instance afterwards dereferences null; the static chunk buffer and the sequence counter are
     * left intact.
     */
    protected void dispose() {
        node = null;
        cm = null;
        monitor = null;

        msgScheduleNewActiveNode.dispose();
        msgScheduleNewActiveNode = null;
        msgPackNotifyToServer.dispose();
        msgPackNotifyToServer = null;
        msgAckToPackNotify.dispose();
        msgAckToPackNotify = null;
        msgSynchWithServer.dispose();
        msgSynchWithServer = null;
        msgSynchWithClient.dispose();
        msgSynchWithClient = null;
        msgInitData.dispose();
        msgInitData = null;
        msgSendNodeData.dispose();
        msgSendNodeData = null;
        notifyPacksUpdatedCheck.dispose();
        notifyPacksUpdatedCheck = null;
        msgChangeToActiveMode.dispose();
        msgChangeToActiveMode = null;


        nodeList.clear();
        nodeList = null;

        notifyPacksUpdatedCheckListAux.clear();
        notifyPacksUpdatedCheckListAux = null;
        notifyPacksUpdatedCheckMapAux.clear();
        notifyPacksUpdatedCheckMapAux = null;

    }
}

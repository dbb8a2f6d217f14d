/*
 * Serves a node's configuration and business data as ByteBuffers, each holding a string behind an
 * int length header. Local and dynamic configuration share the localConfigData buffer, so saving
 * or fetching either one replaces what the other returns. Fetches reuse a buffer whose capacity
 * fits and allocate a new one otherwise. The business buffer is built once in the constructor and
 * replaced only by saveDynamicData.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.console;

import com.garbenia.protocolo.pmpr.common.NodeData;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NodeDataTeste implements NodeData {

    /**
     * staticConfigData starts with capacity zero, so the first static fetch always allocates.
     */
    private ByteBuffer
            localConfigData,
            staticConfigData = ByteBuffer.allocate(0),
            businessData;

    private String
            cfg,
            staticCfg = null,
            bd;

    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

    private final String id;

    public NodeDataTeste(String id) {
        this.id = id;
        this.cfg = "CONFIG " + this.id + "!";
        this.bd = this.id + " DATA BUSSINES!";
        // Reserves two bytes per character plus a 4-byte int. For id "A" the 16-character text
        // gives 32 + 4 = 36, placed in a 48-byte buffer with the int at offset 8. This header
        // holds 36, the whole record, where the config headers hold only the text bytes.
        int idLeng = bd.length() * 2;
        int dataSize = idLeng + 4;
        businessData = ByteBuffer.allocate(dataSize + 12);
        ((Buffer) businessData).position(8);
        businessData.putInt(dataSize);
        ByteBufferUtil.put(bd, businessData);
    }

    @Override
    public ByteBuffer getLocalConfigData() {
        return retriveLocalConfigData();
    }

    @Override
    public void saveLocalConfigData(ByteBuffer buffer) {
        localConfigData = buffer;
    }

    @Override
    public ByteBuffer getStaticConfigData() {
        return retiveStaticConfigData();
    }

    @Override
    public void saveStaticConfigData(ByteBuffer buffer) {
        staticConfigData = buffer;
    }

    @Override
    public ByteBuffer getDynamicConfigData(Boolean retrive) {
        return retriveDynamicConfigData();
    }

    @Override
    public void saveDynamicConfigData(ByteBuffer buffer) {
        // Writes the same field as saveLocalConfigData, so this buffer is what
        // loadDynamicConfigData reads.
        localConfigData = buffer;
    }

    @Override
    public void loadDynamicConfigData() {
        ((Buffer) localConfigData).rewind();
        // Needs localConfigData to have been set by a save or fetch and not cleared by dispose.
        // The header counts bytes, so halving it gives the number of characters.
        int dataLeng = localConfigData.getInt();
        System.out.println("Dynamic data loaded: " + ByteBufferUtil.get(localConfigData, dataLeng / 2));
    }

    @Override
    public ByteBuffer getDynamicData() {
        return businessData;
    }

    @Override
    public void saveDynamicData(ByteBuffer buffer) {
        businessData = buffer;
    }

    @Override
    public void dispose() {
        localConfigData = null;
        businessData = null;
    }

    private ByteBuffer retriveLocalConfigData() {
        int idLeng = cfg.length() * 2;
        int dataSize = idLeng + 4;
        // Rewind plus limit trims a larger buffer to exactly this record. For id "A", "CONFIG A!"
        // gives 18 + 4 = 22 bytes.
        if (localConfigData != null && localConfigData.capacity() >= dataSize) {
            ((Buffer) localConfigData).rewind();
            ((Buffer) localConfigData).limit(dataSize);
        } else {
            localConfigData = ByteBuffer.allocate(dataSize);
        }
        localConfigData.putInt(idLeng);
        ByteBufferUtil.put(cfg, localConfigData);
        return localConfigData;
    }

    private ByteBuffer retriveDynamicConfigData() {
        String cfg = id + " - " + sdf.format(new Date());
        int idLeng = cfg.length() * 2;
        int dataSize = idLeng + 4;
        if (localConfigData != null && localConfigData.capacity() >= dataSize) {
            ((Buffer) localConfigData).rewind();
            ((Buffer) localConfigData).limit(dataSize);
        } else {
            localConfigData = ByteBuffer.allocate(dataSize);
        }
        localConfigData.putInt(idLeng);
        ByteBufferUtil.put(cfg, localConfigData);
        return localConfigData;
    }

    private ByteBuffer retiveStaticConfigData() {

        // A null staticCfg gives a zero length, so the record is a 4-byte header holding 0.
        int idLeng = 0;
        if (staticCfg != null) {
            idLeng = staticCfg.length() * 2;
        }
        int dataSize = idLeng + 4;
        if (staticConfigData != null && staticConfigData.capacity() >= dataSize) {
            ((Buffer) staticConfigData).rewind();
            ((Buffer) staticConfigData).limit(dataSize);
        } else {
            staticConfigData = ByteBuffer.allocate(dataSize);
        }
        staticConfigData.putInt(idLeng);
        ByteBufferUtil.put(staticCfg, staticConfigData);
        return staticConfigData;
    }

    public void setStaticCfg(String staticCfg) {
        this.staticCfg = staticCfg;
    }
}

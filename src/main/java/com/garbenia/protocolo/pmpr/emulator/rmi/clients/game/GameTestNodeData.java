/*
 * Serializes the ball and brick physics state of a GameTest, and its brick texture names, into
 * ByteBuffers for the multiplayer protocol, and applies received dynamic state back onto the
 * physics bodies. The protocol keeps no copies, so each save method stores the given buffer. Each
 * get method rebuilds its payload in a held buffer and allocates a new one only when the needed
 * size exceeds the current capacity. Local and dynamic configuration share the configData buffer,
 * so building or saving one replaces the other's contents. Built payloads start with a size int
 * and are returned with the position just after the last value written, not flipped.
 */
package com.garbenia.protocolo.pmpr.emulator.rmi.clients.game;

import com.garbenia.protocolo.pmpr.common.NodeData;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GameTestNodeData implements NodeData {

    /**
     * Static payload: a size int that counts only the bytes after it, the int -1, then the common
     * brick texture.
     */
    private ByteBuffer initConfigData;
    /**
     * Holds the local config (size, own texture) or the dynamic config (size, ball and brick
     * state), whichever was built or saved last.
     */
    private ByteBuffer configData;
    private ByteBuffer dynamicData;
    private final GameTest game;
    /**
     * Scratch objects reused while writing the ball state, so each serialization allocates no
     * vector or quaternion for it.
     */
    private Vector3f auxPos;
    private Quaternion auxRot;

    GameTestNodeData(GameTest game) {
        initConfigData = ByteBuffer.allocate(0);
        configData = ByteBuffer.allocate(0);
        dynamicData = ByteBuffer.allocate(0);
        auxPos = new Vector3f();
        auxRot = new Quaternion();
        this.game = game;

        // The empty buffer allocated above is replaced by an 8-byte one holding the ints 4 and 21,
        // with its position left at 8.
        dynamicData = ByteBuffer.allocate(4 + 4);
        dynamicData.putInt(4);
        dynamicData.putInt(21);
    }

    // configuração inicial obrigatória
    @Override
    public ByteBuffer getStaticConfigData() {
        return retriveStaticConfigData();
    }

    /**
     * Keeps the caller's buffer by reference; retriveStaticConfigData may later rewind it and
     * overwrite it in place when it is big enough.
     */
    @Override
    public void saveStaticConfigData(ByteBuffer configData) {
        //o protocolo não mantem uma cópia local!
        //nodeData deve ser responsavel por isso
        initConfigData = configData;
    }

    // configuração local
    @Override
    public ByteBuffer getLocalConfigData() {
        return retriveLocalConfigData();
    }

    @Override
    public void saveLocalConfigData(ByteBuffer configData) {
        //o protocolo não mantem uma cópia local!
        //nodeData deve ser responsavel por isso
        this.configData = configData;
    }

    // configuração de transferencia do estado dinamico
    @Override
    public ByteBuffer getDynamicConfigData(Boolean retrive) {
        return retriveDynamicConfigData();
    }

    /**
     * Dynamic config goes into the same field as local config, so loadDynamicConfigData reads
     * whatever buffer was stored here or built locally last.
     */
    @Override
    public void saveDynamicConfigData(ByteBuffer configData) {
        //o protocolo não mantem uma cópia local!
        //nodeData deve ser responsavel por isso
        this.configData = configData;
    }

    @Override
    public void loadDynamicConfigData() {
        // Full payload length: the state block plus the leading 4-byte size int, matching what
        // retriveDynamicConfigData writes.
        final int leng = Constants.DYNAMIC_CONFIG_DATA_SIZE + (Integer.SIZE / 8);

        // A buffer shorter than one full payload is ignored and no body is changed.
        if (configData.capacity() >= leng) {
            ((Buffer) configData).rewind();
            ((Buffer) configData).limit(leng);
            ((Buffer) configData).position((Integer.SIZE / 8));
            // Reads skip the size int and follow the writer's order: position (3 floats), rotation
            // x, y, z, w (4), linear velocity (3) and angular velocity (3). That is 13 floats, or
            // 52 bytes, for the ball and 52 bytes for each brick.
            RigidBodyControl brc = game.getBall_phy();

            // The ball geometry's own translation vector is filled and then reused, so the scene
            // node and the physics body get the same location.
            Vector3f auxPos = game.getBall_geo().getLocalTranslation();
            auxPos.set(configData.getFloat(), configData.getFloat(), configData.getFloat());
            brc.setPhysicsLocation(auxPos);
            game.getBall_geo().setLocalTranslation(auxPos);

            Quaternion auxRot = brc.getPhysicsRotation();
            auxRot.set(configData.getFloat(), configData.getFloat(), configData.getFloat(), configData.getFloat());
            brc.setPhysicsRotation(auxRot);

            auxPos = brc.getLinearVelocity();
            auxPos.set(configData.getFloat(), configData.getFloat(), configData.getFloat());
            brc.setLinearVelocity(auxPos);

            auxPos = brc.getAngularVelocity();
            auxPos.set(configData.getFloat(), configData.getFloat(), configData.getFloat());
            brc.setAngularVelocity(auxPos);

            //bricks
            Vector3f pos;
            Quaternion rot;
            RigidBodyControl rbc;
            Vector3f v;
            // Bricks are read in getBricks() order, so both nodes must list the same bricks in the
            // same order; a limit too short for all of them makes getFloat throw
            // BufferUnderflowException.
            for (Geometry b : game.getBricks()) {
                rbc = b.getControl(RigidBodyControl.class);

                pos = b.getLocalTranslation();
                pos.set(configData.getFloat(), configData.getFloat(), configData.getFloat());
                rbc.setPhysicsLocation(pos);

                rot = b.getLocalRotation();
                rot.set(configData.getFloat(), configData.getFloat(), configData.getFloat(), configData.getFloat());
                rbc.setPhysicsRotation(rot);

                v = rbc.getLinearVelocity();
                v.set(configData.getFloat(), configData.getFloat(), configData.getFloat());
                rbc.setLinearVelocity(v);

                v = rbc.getAngularVelocity();
                v.set(configData.getFloat(), configData.getFloat(), configData.getFloat());
                rbc.setAngularVelocity(v);
            }

        }
    }

    // dados dinâmicos
    @Override
    public ByteBuffer getDynamicData() {
        // Returned as stored, with no rewind and no copy.
        return dynamicData;
    }

    /**
     * Replaced by reference with whatever the protocol delivers.
     */
    @Override
    public void saveDynamicData(ByteBuffer bussinesData) {
        //o protocolo não mantem uma cópia local!
        //nodeData deve ser responsavel por isso
        dynamicData = bussinesData;
    }

    @Override
    public void dispose() {
        // Only the shared config buffer and the dynamic-data buffer are released; initConfigData
        // and the game reference stay.
        configData = null;
        dynamicData = null;
    }

    /**
     * The size int counts its own 4 bytes. For example, "ground_3.png" has 12 chars, so dataSize
     * is 12*2+4 = 28.
     */
    private ByteBuffer retriveLocalConfigData() {
        String myBricTexture = game.getMyBrickTexture();
        int dataSize = (myBricTexture.length() * 2) + (Integer.SIZE / 8);
        // A new buffer is allocated only when the old one is too small; otherwise it is rewound
        // and its limit is set to dataSize.
        if (configData.capacity() < dataSize) {
            configData = ByteBuffer.allocate(dataSize);
        } else {
            ((Buffer) configData).rewind();
            ((Buffer) configData).limit(dataSize);
        }

        configData.putInt(dataSize);

        ByteBufferUtil.put(myBricTexture, configData);

        return configData;
    }

    private ByteBuffer retriveDynamicConfigData() {

        // Unlike the static payload, this size int counts itself.
        final int leng = Constants.DYNAMIC_CONFIG_DATA_SIZE + (Integer.SIZE / 8);
        if (configData.capacity() < leng) {
            configData = ByteBuffer.allocate(leng);
        } else {
            ((Buffer) configData).rewind();
            ((Buffer) configData).limit(leng);
        }
        //tamanho dos dados dinamico (ball + bricks)
        configData.putInt(leng);

        //ball
        RigidBodyControl brc = game.getBall_phy();

        // The ball state is written through the auxPos and auxRot scratch fields. Both velocities
        // reuse auxPos after the position has been written, so each vector must be written out
        // before the next read fills it.
        brc.getPhysicsLocation(auxPos);
        configData.putFloat(auxPos.getX());
        configData.putFloat(auxPos.getY());
        configData.putFloat(auxPos.getZ());

        brc.getPhysicsRotation(auxRot);
        configData.putFloat(auxRot.getX());
        configData.putFloat(auxRot.getY());
        configData.putFloat(auxRot.getZ());
        configData.putFloat(auxRot.getW());


        // Pega informações de velocidades atual
        brc.getLinearVelocity(auxPos);
        configData.putFloat(auxPos.getX());
        configData.putFloat(auxPos.getY());
        configData.putFloat(auxPos.getZ());

        brc.getAngularVelocity(auxPos);
        configData.putFloat(auxPos.getX());
        configData.putFloat(auxPos.getY());
        configData.putFloat(auxPos.getZ());
        
        Vector3f pos = auxPos;
        Quaternion rot = auxRot;
        Vector3f v;
        RigidBodyControl rbc;
        //bricks
        for (Geometry b : game.getBricks()) {
            rbc = b.getControl(RigidBodyControl.class);
            // Each brick's physics location and rotation are copied into that geometry's own local
            // translation and rotation before being written, so the scene objects are refreshed as
            // a side effect.
            pos = rbc.getPhysicsLocation(b.getLocalTranslation());
            configData.putFloat(pos.getX());
            configData.putFloat(pos.getY());
            configData.putFloat(pos.getZ());

            rot = rbc.getPhysicsRotation(b.getLocalRotation());
            configData.putFloat(rot.getX());
            configData.putFloat(rot.getY());
            configData.putFloat(rot.getZ());
            configData.putFloat(rot.getW());

            v = rbc.getLinearVelocity();
            configData.putFloat(v.getX());
            configData.putFloat(v.getY());
            configData.putFloat(v.getZ());

            v = rbc.getAngularVelocity();
            configData.putFloat(v.getX());
            configData.putFloat(v.getY());
            configData.putFloat(v.getZ());
        }

        return configData;
    }

    private ByteBuffer retriveStaticConfigData() {
        String commonBricTexture = game.getCommonBrickTexture();

        // With no common texture, the held buffer is rewound and given limit 0, which yields an
        // empty payload.
        if (commonBricTexture != null) {
            // The text takes 2 bytes per char plus two ints. For example, "ground_4.PNG" (12
            // chars) gives 12*2+8 = 32 bytes and a size header of 28.
            int dataSize = (commonBricTexture.length() * 2) + (Integer.SIZE / 8) * 2;
            if (initConfigData == null || initConfigData.capacity() < dataSize) {
                initConfigData = ByteBuffer.allocate(dataSize);
            } else {
                ((Buffer) initConfigData).rewind();
                ((Buffer) initConfigData).limit(dataSize);
            }

            //tamanho da configuração, sem contar este inteiro
            initConfigData.putInt(dataSize - (Integer.SIZE / 8));

            //texturas comuns aos nodos
            initConfigData.putInt(-1);

            ByteBufferUtil.put(commonBricTexture, initConfigData);
        } else {
            ((Buffer) initConfigData).rewind();
            ((Buffer) initConfigData).limit(0);
        }

        return initConfigData;
    }
}

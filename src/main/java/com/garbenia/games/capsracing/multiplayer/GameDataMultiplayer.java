/*
 * Keeps the byte buffers that a multiplayer node exchanges for one race, and converts live race
 * state into one of them and back. getDynamicConfigData(true) rebuilds the shared configData
 * buffer from the level's cap lists, physics poses, HUD timer and race result.
 * loadDynamicConfigData later reads whatever buffer was last stored through saveDynamicConfigData
 * or saveLocalConfigData, in the same field order, and pushes it back into the level. Both
 * directions update the race result held by the multiplayer control. Once every grid cap is
 * classified, they pass that result to the level and reset it. Static config and dynamic data are
 * only stored and returned.
 */
package com.garbenia.games.capsracing.multiplayer;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.handlers.HUDHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.logic.LogicVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.protocolo.pmpr.common.NodeData;
import com.garbenia.protocolo.pmpr.util.ByteBufferUtil;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class GameDataMultiplayer implements NodeData {

    /**
     * Returned unchanged; only saveStaticConfigData replaces it.
     */
    private ByteBuffer initConfigData = ByteBuffer.allocate(0);
    /**
     * Shared by the local and dynamic config accessors. Whichever save ran last is what
     * getLocalConfigData returns and what loadDynamicConfigData parses. A rebuild also writes over
     * this same buffer when it is large enough.
     */
    private ByteBuffer configData = ByteBuffer.allocate(0);
    private ByteBuffer dynamicData = ByteBuffer.allocate(0);
    private GameApp gameApp;

    GameDataMultiplayer(GameApp app) {
        gameApp = app;
        // Writes two ints and leaves the position at 8, equal to the limit, so a reader must
        // rewind before getting them back.
        dynamicData = ByteBuffer.allocate(8);
        dynamicData.putInt(4).putInt(21);
    }

    public ByteBuffer getLocalConfigData() {
        return retriveLocalConfigData();
    }

    public void saveLocalConfigData(ByteBuffer configData) {
        this.configData = configData;
    }

    public ByteBuffer getStaticConfigData() {
        return retriveStaticConfigData();
    }

    public void saveStaticConfigData(ByteBuffer configData) {
        this.initConfigData = configData;
    }

    /**
     * With request true the buffer is rebuilt from the current race. With false the last stored or
     * built configData is returned as it stands, and that is null after dispose.
     */
    public ByteBuffer getDynamicConfigData(Boolean request) {
        return request ? retriveDynamicConfigData() : configData;
    }

    public void saveDynamicConfigData(ByteBuffer configData) {
        this.configData = configData;
    }

    public ByteBuffer getDynamicData() {
        return dynamicData;
    }

    public void saveDynamicData(ByteBuffer bussinesData) {
        dynamicData = bussinesData;
    }

    /**
     * Drops every reference. The rebuild path reads through gameApp, so it must not be requested
     * afterwards, while loadDynamicConfigData simply does nothing because configData is null.
     */
    public void dispose() {
        gameApp = null;
        initConfigData = null;
        configData = null;
        dynamicData = null;
    }

    private ByteBuffer retriveLocalConfigData() {
        return configData;
    }

    private ByteBuffer retriveStaticConfigData() {
        return initConfigData;
    }

    /**
     * Writes, in order: three control ints, the grid order, each starting cap's visibility and
     * pose, the classifications, racing distances, best launch distances, HUD elapsed time, the
     * circuit's max distance, the length-prefixed race id, and the start and end times. The buffer
     * is returned with its position after the last byte, not flipped.
     */
    private ByteBuffer retriveDynamicConfigData() {
        MultiplayerControl mpc = gameApp.getMultiplayerControl();
        BaseLevel level = gameApp.getLevel();
        HUDHandler hud = level.getHudHandler();
        LogicVO cfg = level.getLogicCfg();
        RaceMultiplayerResultVO result = mpc.getRaceResult();
        // On the first build of a race the result has no id yet, so the start time, id and lap
        // count are taken now. After a load the received id is kept; after a reset a new one is
        // made here.
        if (result.getRaceId() == null) {
            result.setGameInitTime(level.getGameInitTime());
            //dessa forma garantimos RaceId exclusiva
            result.setRaceId(mpc.getGameSessionId() + result.getGameInitTime());
            result.setLapsNumber((short) mpc.getLapsNumber());
        }
        // Three control ints, then each list as a 4-byte count plus entries (4, 34, 8, 8 and 8
        // bytes), then 8+4 for time and distance, a 4-byte length, 2 bytes per id character and
        // two 8-byte times. Example: with 3 caps in every list except 0 classified and a
        // 10-character id, the size is 12+16+106+4+28+28+8+4+4+20+16 = 246.
        int dataSize = 4 * 3 + 4 + cfg.gridList.size() * 4 + 4 + (4 + 2 + 12 + 16) * cfg.gridInitList.size() + 4 + 8 * cfg.classificationList.size() + 4 + 8 * cfg.racingPositionList.size() + 4 + 8 * cfg.betterLaunchDistanceList.size() + 8 + 4 + 4 + result.getRaceId().length() * 2 + 8 * 2;
        // A buffer that is big enough is reused by rewinding it and capping its limit at dataSize,
        // so a buffer handed to a save method is overwritten by the next rebuild.
        if (configData != null && configData.capacity() >= dataSize) {
            ((Buffer) configData).rewind();
            ((Buffer) configData).limit(dataSize);
        } else {
            configData = ByteBuffer.allocate(dataSize);
        }

        configData.putInt(mpc.getPrevActiveCapIdx());
        configData.putInt(mpc.getPrevActiveCapGridIdx());
        configData.putInt(mpc.getNextStep());
        configData.putInt(cfg.gridList.size());
        for (CapHandler cap : cfg.gridList) {
            configData.putInt(cap.getGridIdx());
        }
        configData.putInt(cfg.gridInitList.size());
        for (CapHandler cap : cfg.gridInitList) {
            configData.putInt(cap.getGridIdx());
            // Visibility is sent as a short, 1 for shown and 0 otherwise, and the reader maps it
            // back to show or hide.
            if (cap.isShow()) {
                configData.putShort((short) 1);
            } else {
                configData.putShort((short) 0);
            }
            // Position and rotation are read from the physics body, so the pose sent is the
            // simulated one.
            Vector3f t = cap.getCapNode().getLocalTranslation();
            cap.getCapPhysic().getPhysicsLocation(t);
            configData.putFloat(t.getX());
            configData.putFloat(t.getY());
            configData.putFloat(t.getZ());
            Quaternion r = cap.getCapNode().getLocalRotation();
            cap.getCapPhysic().getPhysicsRotation(r);
            configData.putFloat(r.getX());
            configData.putFloat(r.getY());
            configData.putFloat(r.getZ());
            configData.putFloat(r.getW());
        }
        // Each classification entry is a grid index and a classification, 8 bytes, as sized above.
        configData.putInt(cfg.classificationList.size());
        for (CapHandler cap : cfg.classificationList) {
            configData.putInt(cap.getGridIdx());
            configData.putInt(cap.getClassification());
        }
        configData.putInt(cfg.racingPositionList.size());
        for (CapHandler cap : cfg.racingPositionList) {
            configData.putInt(cap.getGridIdx());
            configData.putFloat(cap.getCapMoveStateVO().getCapMoveDistance());
        }
        configData.putInt(cfg.betterLaunchDistanceList.size());
        for (CapHandler cap : cfg.betterLaunchDistanceList) {
            configData.putInt(cap.getGridIdx());
            configData.putFloat(cap.getCapMoveStateVO().getDistanceRecord());
        }
        configData.putLong(hud.getElapsedTimeMilli());
        String circuitName = level.getPathTrack().getPath().getPathSpatial().getName();
        float maxDist = level.getMaxCapMoveDistance(circuitName);
        configData.putFloat(maxDist);

        int leng = result.getRaceId().length();
        // The length is sent in bytes, two per character, and the reader halves it back to a
        // character count.
        configData.putInt(leng * 2);
        ByteBufferUtil.put(result.getRaceId(), configData);

        boolean gameOver = false;
        // The race counts as over when every starting cap has a classification; an empty grid
        // never does.
        if (cfg.gridInitList.size() == cfg.classificationList.size() && cfg.classificationList.size() > 0) {
            gameOver = true;
            result.setGameEndTime(level.getGameEndTime());
        }
        // The times go out before the reset below clears the result, so the final packet still
        // carries them.
        configData.putLong(result.getGameInitTime());
        configData.putLong(result.getGameEndTime());

        if (gameOver) {
            // Fills the player's final stats from the user cap. The launch distance is scaled by
            // CONVERT_TO_CM and, through setBestLaunchDist, kept only if it beats the stored one.
            result.setStartPosition(level.getUserCap().getGridIdx());
            result.setPlayerRaceTime(level.getUserCap().getCapMoveStateVO().getRaceTime());
            result.setBestLaunchDist(level.getUserCap().getCapMoveStateVO().getDistanceRecord() * Constants.CONVERT_TO_CM);
            result.setBestLaunchDistTime(level.getUserCap().getCapMoveStateVO().getDistanceRecordTime());
            result.setNumberOfFlicks(level.getUserCap().getCapMoveStateVO().getNumberOfFlicks());
            result.setBestLapTime(level.getUserCap().getCapMoveStateVO().getBestLapTime());
            result.setBestLap(level.getUserCap().getCapMoveStateVO().getBestLap());
            // After the level receives the result, reset clears the race id, so the next build
            // starts a new race id.
            level.setRaceMultiplayerResult(circuitName, result);
            result.reset();
            //reset() limpa circuitName
            result.setCircuitName(circuitName);
        }

        return configData;
    }

    /**
     * Reverses the rebuild: it reads configData from the start in the same field order and applies
     * each section to the level as it goes. Each section is bounds-checked first. A failed check
     * returns at once and leaves the sections already read applied. Nothing happens when
     * configData is null or its capacity is under 64 bytes.
     */
    public void loadDynamicConfigData() {
        int dataSize = 64;
        if (configData != null && configData.capacity() >= dataSize) {
            BaseLevel level = gameApp.getLevel();
            HUDHandler hud = level.getHudHandler();
            LogicVO cfg = level.getLogicCfg();
            MultiplayerControl mpc = gameApp.getMultiplayerControl();

            ((Buffer) configData).rewind();
            // The 16 bytes are the three control ints plus the grid count.
            if (configData.remaining() < 16) {
                return;
            }
            mpc.setPrevActiveCapIdx(configData.getInt());
            mpc.setPrevActiveCapGridIdx(configData.getInt());
            mpc.setNextStep(configData.getInt());
            int size = configData.getInt();
            // The trailing 4 bytes reserve room for the next section's count.
            if (!hasEntries(size, 4, 4)) {
                return;
            }
            // The local grid order is cleared only when entries arrive, so an empty list leaves it
            // as it was. Ids with no matching cap are dropped.
            if (size > 0) {
                cfg.gridList.clear();
                for (int idx = 0; idx < size; idx++) {
                    int id = configData.getInt();
                    CapHandler cap = capAt(cfg, id);
                    if (cap != null) {
                        cfg.gridList.add(cap);
                    }
                }
            }
            size = configData.getInt();
            if (!hasEntries(size, 4 + 2 + 12 + 16, 4)) {
                return;
            }
            if (size > 0) {
                for (int idx = 0; idx < size; idx++) {
                    int id = configData.getInt();
                    CapHandler cap = capAt(cfg, id);
                    // An unknown id still skips its 30 bytes of visibility and pose, so the next
                    // entry stays aligned.
                    if (cap == null) {
                        ((Buffer) configData).position(configData.position() + 2 + 12 + 16);
                        continue;
                    }
                    short v = configData.getShort();
                    if (v == 1) {
                        cap.show();
                    } else {
                        cap.hide();
                    }
                    // The body is disabled and made kinematic while its pose is overwritten. It is
                    // then given the cap's default velocities and re-enabled, so it restarts from
                    // the received pose with its forces cleared.
                    RigidBodyControl rbc = cap.getCapPhysic();
                    rbc.setEnabled(false);
                    rbc.clearForces();
                    rbc.setKinematic(true);
                    Vector3f t = cap.getCapNode().getLocalTranslation();
                    t.setX(configData.getFloat());
                    t.setY(configData.getFloat());
                    t.setZ(configData.getFloat());
                    cap.getCapSpatial().setLocalTranslation(t);
                    rbc.setPhysicsLocation(t);
                    Quaternion r = cap.getCapNode().getLocalRotation();
                    r.set(configData.getFloat(), configData.getFloat(), configData.getFloat(), configData.getFloat());
                    rbc.setPhysicsRotation(r);
                    rbc.setLinearVelocity(cap.getDefaultVelocity());
                    rbc.setAngularVelocity(cap.getDefaultAngularVelocity());
                    rbc.setKinematic(false);
                    rbc.setEnabled(true);
                }
            }
            size = configData.getInt();
            if (!hasEntries(size, 8, 4)) {
                return;
            }
            if (size > 0) {
                cfg.classificationList.clear();
                for (int idx = 0; idx < size; idx++) {
                    // Both ints are read before the lookup, so an unknown id still consumes its
                    // full entry.
                    int id = configData.getInt();
                    int cl = configData.getInt();
                    CapHandler cap = capAt(cfg, id);
                    if (cap == null) {
                        continue;
                    }
                    cfg.classificationList.add(cap);
                    cap.setClassification(cl);
                }
            }
            size = configData.getInt();
            if (!hasEntries(size, 8, 4)) {
                return;
            }
            if (size > 0) {
                cfg.racingPositionList.clear();
                for (int idx = 0; idx < size; idx++) {
                    int id = configData.getInt();
                    float dist = configData.getFloat();
                    CapHandler cap = capAt(cfg, id);
                    if (cap == null) {
                        continue;
                    }
                    cfg.racingPositionList.add(cap);
                    cap.getCapMoveStateVO().setCapMoveDistance(dist);
                }
            }
            size = configData.getInt();
            // The trailing 16 bytes cover the elapsed time, max distance and race id length that
            // follow.
            if (!hasEntries(size, 8, 8 + 4 + 4)) {
                return;
            }
            if (size > 0) {
                cfg.betterLaunchDistanceList.clear();
                for (int idx = 0; idx < size; idx++) {
                    int id = configData.getInt();
                    float dist = configData.getFloat();
                    CapHandler cap = capAt(cfg, id);
                    if (cap == null) {
                        continue;
                    }
                    cfg.betterLaunchDistanceList.add(cap);
                    cap.getCapMoveStateVO().setDistanceRecord(dist);
                }
            }

            long timer = configData.getLong();
            hud.setElapsedTimeMilli(timer);
            String circuitName = level.getPathTrack().getPath().getPathSpatial().getName();
            float maxDist = configData.getFloat();
            level.setMaxCapMoveDistance(circuitName, maxDist);

            int leng = configData.getInt();
            // The race id must leave room for the two 8-byte times after it. For example, with 36
            // bytes left, a length of up to 20 passes.
            if (leng < 0 || leng > configData.remaining() - 16) {
                return;
            }
            String raceId = ByteBufferUtil.get(configData, leng / 2);
            long raceStartTime = configData.getLong();
            long raceEndTime = configData.getLong();
            RaceMultiplayerResultVO result = mpc.getRaceResult();
            // Because the sender's race id is taken here, a later rebuild on this side keeps it
            // rather than making a new one.
            result.setRaceId(raceId);
            result.setGameInitTime(raceStartTime);
            result.setGameEndTime(raceEndTime);
            result.setLapsNumber((short) mpc.getLapsNumber());
            level.setGameInitTime(raceStartTime);
            level.setGameEndTime(raceEndTime);
            hud.hideMsg();

            if (cfg.gridInitList.size() == cfg.classificationList.size() && cfg.classificationList.size() > 0) {
                result.setStartPosition(level.getUserCap().getGridIdx());
                //sem classificacao propria: o jogador fica em ultimo
                if (result.getClassification() == -1) {
                    // Classification is zero-based here: with 4 classified caps, the fallback is
                    // 3.
                    result.setClassification(cfg.classificationList.size() - 1);
                    level.getUserCap().getCapMoveStateVO().setPlayEndTime(System.currentTimeMillis());
                }

                result.setPlayerRaceTime(level.getUserCap().getCapMoveStateVO().getRaceTime());

                result.setBestLaunchDist(level.getUserCap().getCapMoveStateVO().getDistanceRecord() * Constants.CONVERT_TO_CM);
                result.setBestLaunchDistTime(level.getUserCap().getCapMoveStateVO().getDistanceRecordTime());
                result.setNumberOfFlicks(level.getUserCap().getCapMoveStateVO().getNumberOfFlicks());
                result.setBestLapTime(level.getUserCap().getCapMoveStateVO().getBestLapTime());
                result.setBestLap(level.getUserCap().getCapMoveStateVO().getBestLap());
                level.setRaceMultiplayerResult(circuitName, result);
                result.reset();
                //reset() limpa circuitName
                result.setCircuitName(circuitName);
            }
        }
    }

    /**
     * Grid indices are used as positions in gridInitList, so both sides need that list in the same
     * order. Out-of-range ids, negative ones included, give null.
     */
    private CapHandler capAt(LogicVO cfg, int id) {
        return id >= 0 && id < cfg.gridInitList.size() ? cfg.gridInitList.get(id) : null;
    }

    /**
     * The product is taken as a long, so a huge count cannot wrap to a small or negative number,
     * and a negative count needs only the trailing bytes. Example: count 3, entry 8, trailing 4
     * needs 28 remaining bytes.
     */
    private boolean hasEntries(int count, int entryBytes, int trailingBytes) {
        long needed = (long) Math.max(count, 0) * entryBytes + trailingBytes;
        return needed <= configData.remaining();
    }
}

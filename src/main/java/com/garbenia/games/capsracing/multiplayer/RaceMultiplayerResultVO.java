/*
 * Holds one player's result for a multiplayer race, where -1, or null for the strings, means not
 * yet set. It is filled during a race, passed on, and then cleared by reset for the next race. It
 * is saved and loaded through jMonkeyEngine export capsules, which it can use because it extends
 * Node. Only the thirteen result fields take part in the copy, the reset and the export.
 */
package com.garbenia.games.capsracing.multiplayer;

import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.scene.Node;

import java.io.IOException;
import java.io.Serializable;

public class RaceMultiplayerResultVO extends Node implements Serializable {

    private String raceId = null;
    private String circuitName = null;
    private Long gameInitTime = -1l;
    private Long gameEndTime = -1l;
    private Integer startPosition = -1;
    private Integer classification = -1;
    private Long playerRaceTime = -1l;
    private Float bestLaunchDist = -1f;
    private Long bestLaunchDistTime = -1l;
    private Integer numberOfFlicks = -1;
    private Short lapsNumber = -1;
    private Long bestLapTime = -1l;
    private Short bestLap = -1;

    public RaceMultiplayerResultVO() {
        super();
    }

    /**
     * Copies the field references. All of them are immutable boxed values or strings, so the copy
     * does not change when the source is later reset. Node state such as the name is not copied.
     */
    public RaceMultiplayerResultVO(RaceMultiplayerResultVO res) {
        this.raceId = res.raceId;
        this.circuitName = res.circuitName;
        this.gameInitTime = res.gameInitTime;
        this.gameEndTime = res.gameEndTime;
        this.startPosition = res.startPosition;
        this.classification = res.classification;
        this.playerRaceTime = res.playerRaceTime;
        this.bestLaunchDist = res.bestLaunchDist;
        this.bestLaunchDistTime = res.bestLaunchDistTime;
        this.numberOfFlicks = res.numberOfFlicks;
        this.lapsNumber = res.lapsNumber;
        this.bestLapTime = res.bestLapTime;
        this.bestLap = res.bestLap;
    }

    public String getRaceId() {
        return raceId;
    }

    public void setRaceId(String raceId) {
        this.raceId = raceId;
    }

    public Long getGameInitTime() {
        return gameInitTime;
    }

    public void setGameInitTime(Long raceStartTime) {
        this.gameInitTime = raceStartTime;
    }

    public Long getGameEndTime() {
        return gameEndTime;
    }

    public void setGameEndTime(Long raceEndTime) {
        this.gameEndTime = raceEndTime;
    }

    public Integer getClassification() {
        return classification;
    }

    public Integer getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Integer startPosition) {
        this.startPosition = startPosition;
    }

    public void setClassification(Integer classification) {
        this.classification = classification;
    }

    public Float getBestLaunchDist() {
        return bestLaunchDist;
    }

    /**
     * The value is rounded to three decimals and kept only if larger, so after a reset (-1) the
     * first non-negative value sticks and smaller ones are ignored. Example: 12.34567 gives
     * round(12345.67) = 12346, stored as 12.346 if it exceeds the current value.
     */
    public void setBestLaunchDist(Float bestLaunchDist) {
        bestLaunchDist = Math.round(bestLaunchDist * 1000f) / 1000f;
        if (bestLaunchDist > this.bestLaunchDist) {
            this.bestLaunchDist = bestLaunchDist;
        }
    }

    public String getCircuitName() {
        return circuitName;
    }

    public void setCircuitName(String circuitName) {
        this.circuitName = circuitName;
    }

    public Long getPlayerRaceTime() {
        return playerRaceTime;
    }

    public void setPlayerRaceTime(Long playerRaceTime) {
        this.playerRaceTime = playerRaceTime;
    }

    public Long getBestLaunchDistTime() {
        return bestLaunchDistTime;
    }

    public void setBestLaunchDistTime(Long bestLaunchDistTime) {
        this.bestLaunchDistTime = bestLaunchDistTime;
    }

    public Integer getNumberOfFlicks() {
        return numberOfFlicks;
    }

    public void setNumberOfFlicks(Integer numberOfFlicks) {
        this.numberOfFlicks = numberOfFlicks;
    }

    public Short getLapsNumber() {
        return lapsNumber;
    }

    public void setLapsNumber(Short lapsNumber) {
        this.lapsNumber = lapsNumber;
    }

    public Long getBestLapTime() {
        return bestLapTime;
    }

    public void setBestLapTime(Long bestLapTime) {
        this.bestLapTime = bestLapTime;
    }

    public Short getBestLap() {
        return bestLap;
    }

    public void setBestLap(Short bestLap) {
        this.bestLap = bestLap;
    }

    /**
     * Restores every field to its unset value, circuitName included, so callers that need the
     * circuit must set it again.
     */
    public void reset() {
        this.raceId = null;
        this.circuitName = null;
        this.gameInitTime = this.gameEndTime = -1l;
        this.startPosition = -1;
        this.classification = -1;
        this.playerRaceTime = -1l;
        this.bestLaunchDist = -1f;
        this.bestLaunchDistTime = -1l;
        this.numberOfFlicks = -1;
        this.lapsNumber = -1;
        this.bestLapTime = -1l;
        this.bestLap = -1;
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        // write and read must use the same keys; these defaults pair with the ones passed to read.
        OutputCapsule cex = ex.getCapsule(this);
        cex.write(this.raceId, "raceId", "");
        cex.write(this.circuitName, "circuitName", "");
        cex.write(this.gameInitTime, "gameInitTime", 0l);
        cex.write(this.gameEndTime, "gameEndTime", 0l);
        cex.write(this.startPosition, "startPosition", 0);
        cex.write(this.classification, "classification", 0);
        cex.write(this.playerRaceTime, "playerRaceTime", 0l);
        cex.write(this.bestLaunchDist, "bestLaunchDist", 0f);
        cex.write(this.bestLaunchDistTime, "bestLaunchDistTime", 0l);
        cex.write(this.numberOfFlicks, "numberOfFlicks", 0);
        cex.write(this.lapsNumber, "lapsNumber", (short) 0);
        cex.write(this.bestLapTime, "bestLapTime", -1l);
        cex.write(this.bestLap, "bestLap", (short) -1);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        InputCapsule cex = im.getCapsule(this);
        // A field missing from the input comes back as 0 or an empty string rather than the -1 or
        // null sentinel, except bestLapTime and bestLap, which default to -1. So a loaded result
        // with no classification reads 0, not -1.
        this.raceId = cex.readString("raceId", "");
        this.circuitName = cex.readString("circuitName", "");
        this.gameInitTime = cex.readLong("gameInitTime", 0);
        this.gameEndTime = cex.readLong("gameEndTime", 0);
        this.startPosition = cex.readInt("startPosition", 0);
        this.classification = cex.readInt("classification", 0);
        this.playerRaceTime = cex.readLong("playerRaceTime", 0);
        this.bestLaunchDist = cex.readFloat("bestLaunchDist", 0f);
        this.bestLaunchDistTime = cex.readLong("bestLaunchDistTime", 0);
        this.numberOfFlicks = cex.readInt("numberOfFlicks", 0);
        this.lapsNumber = cex.readShort("lapsNumber", (short) 0);
        this.bestLapTime = cex.readLong("bestLapTime", -1l);
        this.bestLap = cex.readShort("bestLap", (short) -1);
    }
}

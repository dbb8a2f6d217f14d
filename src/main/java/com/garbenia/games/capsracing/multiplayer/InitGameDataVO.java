/*
 * Holds the values a multiplayer game starts with: level, launch count, lap count and a player id
 * hash, each -1 or "-1" until set.
 */
package com.garbenia.games.capsracing.multiplayer;

public class InitGameDataVO {

    private int levelID = -1;
    private int launchNumber = -1;
    private int lapNumber = -1;
    private String playerIdHash = "-1";

    public int getLaunchNumber() {
        return launchNumber;
    }

    public void setLaunchNumber(int launchNumber) {
        this.launchNumber = launchNumber;
    }

    public int getLapNumber() {
        return lapNumber;
    }

    public void setLapNumber(int lapNumber) {
        this.lapNumber = lapNumber;
    }

    public int getLevelID() {
        return levelID;
    }

    public void setLevelID(int levelID) {
        this.levelID = levelID;
    }

    /**
     * Only the level is cleared; the launch and lap counts and the hash keep their values.
     */
    void reset() {
        levelID = -1;
    }

    public String getPlayerIdHash() {
        return playerIdHash;
    }

    public void setPlayerIdHash(String playerIdHash) {
        this.playerIdHash = playerIdHash;
    }
}

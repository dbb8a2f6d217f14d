/*
 * Holds the settings for one multiplayer test client: RMI host, port and player name, match rules,
 * texture paths, level, guests, window size, sound and version string. The window defaults to
 * 800x400 and the guest list starts empty. An empty guest list makes the client log in; any guests
 * make it invite them.
 */
package com.garbenia.games.capsracing.testes.multiplayer;

import com.garbenia.games.core.level.TexturePathVO;

import java.util.ArrayList;
import java.util.List;

public class ConfigMultiPlayerVO {

    private String host;
    /**
     * Kept as text and passed unchanged to the RMI session client.
     */
    private String port;
    private String name;
    private int numOfPlayers;
    private int numOfLaunches;
    private int numOfLaps;
    private TexturePathVO paths;
    private int levelId;
    /**
     * Never null, since it is created here and setGuestList only adds to it.
     */
    private List<String> guestList = new ArrayList<String>();
    private int screenWidth = 800;
    private int screenHeight = 400;
    private boolean soundEnabled;
    /**
     * Passed to the NodeLocal as its version-control value during setup.
     */
    private String versionControl = "game teste 1.0";

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Configuração da partida.
     *
     * @param numOfPlayers
     * @param numOfLaunches
     * @param numOfLaps
     */
    public void setConfig(int numOfPlayers, int numOfLaunches, int numOfLaps) {
        this.numOfPlayers = numOfPlayers;
        this.numOfLaunches = numOfLaunches;
        this.numOfLaps = numOfLaps;
    }

    public int getNumOfPlayers() {
        return numOfPlayers;
    }

    public int getNumOfLaunches() {
        return numOfLaunches;
    }

    public int getNumOfLaps() {
        return numOfLaps;
    }

    public TexturePathVO getPaths() {
        return paths;
    }

    public void setPaths(TexturePathVO paths) {
        this.paths = paths;
    }

    /**
     * Package-private; read in this package when the level id is stored in the init data.
     */
    int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    /**
     * True with one or more guests, which chooses inviteGuests over login during setup.
     */
    public boolean isInviting() {
        return guestList.size() > 0;
    }

    public List<String> getGuestList() {
        return guestList;
    }

    public void setGuestList(List<String> guestList) {
        // Adds to the current list instead of replacing it, so two calls with two guests each
        // leave four; the caller's list is not kept, and passing null throws NullPointerException.
        this.guestList.addAll(guestList);
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getVersionControl() {
        return versionControl;
    }

    public void setVersionControl(String versionControl) {
        this.versionControl = versionControl;
    }

    /**
     * Package-private; read by the start callback to pass the sound flag to startLevel.
     */
    boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void enableSound() {
        this.soundEnabled = true;
    }

    public void disableSound() {
        this.soundEnabled = false;
    }
}

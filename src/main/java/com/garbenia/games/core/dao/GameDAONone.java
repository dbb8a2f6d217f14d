/*
 * No-op storage: every path, folder and stream getter returns null and changeGridTexture does
 * nothing, so a game wired to it runs without touching disk and callers must tolerate null
 * results.
 */
package com.garbenia.games.core.dao;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class GameDAONone implements GameDAO {

    public GameDAONone() {
    }

    public String getConfigPath() {
        return null;
    }

    public OutputStream getConfigFileOutPutStream() {
        return null;
    }

    public OutputStream getConfigFileAIOutPutStream() {
        return null;
    }

    public OutputStream getFileOutPutStream(String filePath) throws IOException {
        return null;
    }

    public OutputStream getFileOutPutStream(File file) throws IOException {
        return null;
    }

    public File makeDir(String dir) {
        return null;
    }

    public String getVideoPath() {
        return null;
    }

    public String getImagePath() {
        return null;
    }

    /**
     * Leaves the grid texture file as it is; no image is read or written.
     */
    public void changeGridTexture(MultiplayerControl mpc, Map<String, String> textureList, String gridTexturePath) throws IOException {
    }

    public String getPacksPath() {
        return null;
    }

    public String getModelsPath() {
        return null;
    }
}

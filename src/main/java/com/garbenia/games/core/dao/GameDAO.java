/*
 * Storage contract for game files: callers get config, video, image, pack and model locations,
 * open output streams, create folders and rebuild a grid texture from players' cap images, while
 * each implementation decides whether anything touches disk.
 */
package com.garbenia.games.core.dao;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface GameDAO {

    public String getConfigPath();

    public OutputStream getConfigFileOutPutStream() throws IOException;

    public OutputStream getConfigFileAIOutPutStream() throws IOException;

    public OutputStream getFileOutPutStream(String filePath) throws IOException;

    public OutputStream getFileOutPutStream(File file) throws IOException;

    public File makeDir(String dir);

    public String getVideoPath();

    public String getImagePath();

    /**
     * In the computer implementation, keys of textureList are matched against node ids.
     */
    public void changeGridTexture(MultiplayerControl mpc, Map<String, String> textureList, String gridTexturePath) throws IOException;

    public String getPacksPath();

    public String getModelsPath();
}

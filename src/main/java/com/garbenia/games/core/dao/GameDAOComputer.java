/*
 * Keeps game files under a versioned folder in the user's home directory. getConfigPath creates
 * that base folder, makeDir adds one named subfolder beneath it, and the video, image, pack and
 * model getters return such subfolders. Stream getters create the target file if needed and open
 * it for overwriting. changeGridTexture paints each player's cap image into a grid image row by
 * row and saves it back as PNG.
 */
package com.garbenia.games.core.dao;

import com.garbenia.games.capsracing.multiplayer.MultiplayerControl;
import com.garbenia.games.core.util.Constants;
import com.garbenia.protocolo.pmpr.common.Node;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class GameDAOComputer implements GameDAO {

    /**
     * Builds home/.garbenia/capsracing/CONFIG_DIR_VERSION and creates any missing folders on
     * every call, so every path derived from it has an existing parent.
     */
    public String getConfigPath() {
        String userHome = System.getProperty("user.home");
        String str = userHome + File.separator + ".garbenia" + File.separator + "capsracing" + File.separator + Constants.CONFIG_DIR_VERSION;
        File f = new File(str);
        f.mkdirs();
        return str;
    }

    public String getVideoPath() {
        return makeDir(Constants.VIDEO_DIR).getPath();
    }

    public String getImagePath() {
        return makeDir(Constants.IMG_DIR).getPath();
    }

    public String getPacksPath() {
        return makeDir(Constants.PCK_DIR).getPath();
    }

    public String getModelsPath() {
        return makeDir(Constants.MOD_DIR).getPath();
    }

    /**
     * FileOutputStream opens without append, so earlier config content is replaced.
     */
    public OutputStream getConfigFileOutPutStream() throws IOException {
        File f = new File(getConfigPath() + File.separator + Constants.CONFIG_FILE_NAME);
        f.createNewFile();
        return new FileOutputStream(f);
    }

    public OutputStream getConfigFileAIOutPutStream() throws IOException {
        File f = new File(getConfigPath() + File.separator + Constants.CONFIG_FILE_NAME_AI);
        f.createNewFile();
        return new FileOutputStream(f);
    }

    public OutputStream getFileOutPutStream(String filePath) throws IOException {
        File f = new File(filePath);
        return getFileOutPutStream(f);
    }

    public OutputStream getFileOutPutStream(File file) throws IOException {
        file.createNewFile();
        return new FileOutputStream(file);
    }

    /**
     * Calls getConfigPath first so the base folder exists, which lets the single-level mkdir
     * succeed; its result is ignored, so an existing folder is simply returned.
     */
    public File makeDir(String dir) {
        String file = getConfigPath();
        File f = new File(file + File.separator + dir);
        f.mkdir();

        return f;
    }

    public void changeGridTexture(MultiplayerControl mpc, Map<String, String> textureList, String gridTexturePath) throws IOException {
        // Caps are painted in the scheduler's node order, so that order decides which grid cell
        // each player's cap lands in.
        List<Node> lst = mpc.getNodeLocal().getControlManager().getScheduler().getNodeOrderedList();
        File f = new File(gridTexturePath);

        BufferedImage originalImage = ImageIO.read(f);
        Graphics2D gOriginal = (Graphics2D) originalImage.getGraphics();
        int x = 0;
        int y = 0;
        for (Node n : lst) {
            String fp = textureList.get(n.getId());
            File fAux = new File(getImagePath() + File.separator + fp);
            BufferedImage capText = ImageIO.read(fAux);
            gOriginal.drawImage(capText, x, y, capText.getWidth(), capText.getHeight(), null);
            // Tiles advance by each image's own size; e.g. a 256-wide grid with 64-wide caps holds
            // four per row: after the fourth, x reaches 256, wraps to 0 and y moves down 64.
            x += capText.getWidth();
            if (x < originalImage.getWidth()) {
                continue;
            }
            x = 0;
            y += capText.getHeight();
            // Stops once rows reach the image height, so players beyond the last row are not
            // drawn.
            if (y >= originalImage.getHeight()) {
                break;
            }
        }
        // Writes over the original grid file, so the change persists for later reads.
        ImageIO.write(originalImage, "png", f);
    }
}

/*
 * Owns a PathTrack for one parent node and gives access to its segments and grid tiles. Choosing a
 * target body resets the path, then tries to load a stored track model named after the target
 * through the asset manager. If that fails, the track is built and exported as a .j3o file that
 * later runs can load. Either way, each segment's auxiliary line is then wrapped into a mesh of
 * the default cap width.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.core.jmonkey.extents.physics.BulletAppStateBugFixed;
import com.garbenia.games.core.jmonkey.extents.shape.LineConverterToMeshWrapper;
import com.garbenia.games.core.path.PathTrack;
import com.garbenia.games.core.path.TrackSegmentVO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.handlers.Handler;
import com.jme3.asset.AssetManager;
import com.jme3.export.binary.BinaryExporter;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PathTrackHandler implements Handler {

  private final AssetManager assetManager;
  private final BulletAppStateBugFixed bulletAppState;
  private final Node parentNode;
  private final PathTrack path;
  /**
   * An asset-relative folder is used for loading; modelsPath is the disk folder that is prefixed
   * when saving.
   */
  private String pathTrackDir = "Models/pathtrack";
  private String modelsPath = "assets";

  /**
   * Construtor
   */
  public PathTrackHandler(AssetManager assetManager, BulletAppStateBugFixed bulletAppState, Node parentNode) {
    this.assetManager = assetManager;
    this.bulletAppState = bulletAppState;
    this.parentNode = parentNode;
    this.path = new PathTrack(this.assetManager, this.parentNode);
  }

  @Override
  public void init() {
  }

  @Override
  public void dispose() {
    this.path.dispose();
  }

  /**
   * Set the spatial followed by the path points.
   *
   * @param target - spatial followed.
   * @param limitAng - angle limit passed to the path.
   */
  public void setTargetBody(Spatial target, float limitAng) {
    // The target must be set before existsPathTrack runs, since the stored file is named after it.
    path.reset();
    path.setPathSpatial(target, limitAng);
    if (!existsPathTrack()) {
      path.createTrack();
      this.savePathTrack();
    }
    this.convertLineToMesh(this.path.getSegList());
  }

  /**
   * List of path segments.
   */
  public Collection<TrackSegmentVO> getSegList() {
    return this.path.getSegList();
  }

  /**
   * List of path tiles.
   */
  public List<GridVO> getGridList() {
    return this.path.getGridList();
  }

  public PathTrack getPath() {
    return this.path;
  }

  @Override
  public void setPause(boolean stop) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  public void setPathTrackDir(String pathTrackDir) {
    // Null or blank values keep the current folder.
    if (pathTrackDir != null && !pathTrackDir.trim().isEmpty()) {
      this.pathTrackDir = pathTrackDir;
    }
  }

  public void setModelsPath(String modelsPath) {
    this.modelsPath = modelsPath;
  }

  private boolean existsPathTrack() {
    boolean ret = false;
    Spatial pts = this.path.getPathSpatial();
    if (pts != null) {
      String targetName = pts.getName();
      Node pathTrack;
      try {
        // The default folder is joined with a forward slash, as asset keys use; any other folder
        // uses the platform separator.
        if (pathTrackDir.equalsIgnoreCase("Models/pathtrack")) {
          pathTrack = (Node) this.assetManager.loadModel(pathTrackDir + "/" + targetName + ".j3o");
        } else {
          pathTrack = (Node) this.assetManager.loadModel(pathTrackDir + File.separator + targetName + ".j3o");
        }

        // On a successful load, the path takes the loaded node and then reads its grid data.
        this.path.setPathTrack(pathTrack);
        this.path.getGridData();
        ret = true;
      } catch (Exception e) {
        Logger.getLogger(PathTrackHandler.class.getName()).log(Level.SEVERE, null, e);
      }
    }
    return ret;
  }

  private void savePathTrack() {
    BinaryExporter exporter = BinaryExporter.getInstance();
    String targetName = this.path.getPathSpatial().getName();
    // Writes under the models folder (an asset root) at pathTrackDir, where existsPathTrack loads it.
    File file = new File(modelsPath + File.separator + pathTrackDir + File.separator + targetName + ".j3o");
    FileOutputStream out = null;
    try {
      // Parent folders are created first, and the stream then writes the file from the start.
      file.getParentFile().mkdirs();
      file.createNewFile();
      out = new FileOutputStream(file);
      Node pathTrack = path.getPathTrack();
      // The exported node carries the target's name.
      pathTrack.setName(targetName);
      exporter.save(pathTrack, out);
    } catch (IOException ex) {
      Logger.getLogger(PathTrackHandler.class.getName()).log(Level.SEVERE, null, ex);
    } finally {
      // Flush and close run even after a failed write, but only when the stream was opened.
      if (out != null) {
        try {
          out.flush();
          out.close();
        } catch (IOException ex) {
          Logger.getLogger(PathTrackHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
      }
    }
  }

  private void convertLineToMesh(Collection<TrackSegmentVO> segList) {
    for (TrackSegmentVO t : segList) {
      // Each segment's line is replaced by a wrapper around it, built with the default cap width.
      t.setAuxLine(new LineConverterToMeshWrapper(t.getAuxLine(), Constants.PATH_CAP_DEFAULT_WIDTH));
    }
  }
}

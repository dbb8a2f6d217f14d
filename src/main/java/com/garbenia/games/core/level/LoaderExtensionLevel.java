/*
 * Loads a level's circuit into the running game. It extracts the level's zip pack into a models
 * directory and reads a translation properties file that maps asset roles to the extracted file
 * names. It then loads the terrain and track models with their materials and adds each one to the
 * level's terrain node as a static kinematic physics body. createExtension keeps one instance per
 * id in the level's map. init queues three loading-manager tasks in this order: unpack, load
 * terrain, then build the track from the same loaded node, which is handed over through
 * terrainModelAux. deatachExtensionLevel undoes the attach work with physics paused.
 */
package com.garbenia.games.core.level;

import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.dao.GameDAO;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.DateTimeHelper;
import com.garbenia.games.core.util.MeshHelper;
import com.jme3.asset.AssetManager;
import com.jme3.asset.DesktopAssetManager;
import com.jme3.asset.TextureKey;
import com.jme3.bullet.collision.shapes.CollisionShape;
import com.jme3.bullet.collision.PhysicsCollisionObject;
import com.jme3.bullet.control.RigidBodyControl;
import com.jme3.bullet.util.CollisionShapeFactory;
import com.jme3.material.Material;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.texture.Texture;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class LoaderExtensionLevel {

    protected BaseLevel baseLevel;
    protected Spatial terrainModel;
    protected Spatial pistaModel;
    protected RigidBodyControl terrainRigBodyControl;
    protected RigidBodyControl pistaRigBodyControl;
    /**
     * Set only by getModelConfig. While it is non-null, getModelConfig does nothing, so later
     * default loads for another level id reuse the first path and keep the first pathScanAng.
     */
    protected String defautlTerrainModelPath = null;
    private TextureKey terrainTextureKey;
    private TextureKey gridTextureKey;
    /**
     * Maps keys such as terrain_texture, circuit_material, grid_texture, grid_material and
     * circuit_model to file names relative to the level directory. When it is empty,
     * loadTerrainModel falls back to the bundled default circuit.
     */
    protected Properties filesMapping = new Properties();
    /**
     * Carries the loaded model node from the terrain task to the track task, and is cleared once
     * the track has been built.
     */
    private Spatial terrainModelAux;
    /**
     * Terrain and track are both scaled by terrainScaleFactor * terrainScale.
     */
    protected float terrainScale = Constants.TERRAIN_SCALE;
    protected float terrainScaleFactor = Constants.TERRAIN_SCALE_FACTOR;
    /**
     * The pack file's modification time truncated to whole seconds. It is null until unpackLevel
     * runs, and a missing pack gives File.lastModified() of 0 as input.
     */
    protected Long version;
    /**
     * Starts at PI/6 radians and is replaced by path_scan_ang from the default config. It is
     * passed to the path track together with the track body.
     */
    private float pathScanAng = (float) Math.PI / 6;
    private Integer id;

    public LoaderExtensionLevel(Integer id) {
        this.id = id;

    }

    public static LoaderExtensionLevel createExtension(Integer id, final BaseLevel baseLevel) {
        LoaderExtensionLevel levelExt = null;
        synchronized (LoaderExtensionLevel.class) {
            try {

                Map<Integer, LoaderExtensionLevel> lstLevelExt = baseLevel.getLevelExtensionList();
                levelExt = lstLevelExt.get(id);
                if (levelExt != null) {
                    levelExt.deatachExtensionLevel();

                } else {
                    levelExt = new LoaderExtensionLevel(id);
                    lstLevelExt.put(id, levelExt);
                }
                levelExt.baseLevel = baseLevel;
                levelExt.baseLevel.setActiveLevel(levelExt);
            } finally {
                if (levelExt == null) {
                    System.exit(1);
                }
            }
        }
        return levelExt;
    }

    public Spatial getPistaModel() {
        return pistaModel;
    }

    /**
     * Physics is switched off while the bodies are removed and then set back to the state it had
     * before. Each body leaves the physics space before its control is removed from the spatial.
     * The casts require the asset manager to be a DesktopAssetManager.
     */
    public void deatachExtensionLevel() {
        AssetManager assetManager = baseLevel.getAssetManager();

        boolean isPhysicsEnabled = baseLevel.getBulletAppState().isEnabled();

        baseLevel.getBulletAppState().setEnabled(false);
        if (pistaModel != null) {
            baseLevel.getBulletAppState().getPhysicsSpace().remove(pistaRigBodyControl);
            pistaModel.removeControl(pistaRigBodyControl);
            baseLevel.getTarrainNode().detachChild(pistaModel);
        }
        if (terrainModel != null) {
            baseLevel.getBulletAppState().getPhysicsSpace().remove(terrainRigBodyControl);
            terrainModel.removeControl(terrainRigBodyControl);
            baseLevel.getTarrainNode().detachChild(terrainModel);
        }

        // Evicting the cached textures makes the next load read the files from disk, which matters
        // after a pack has been extracted again.
        if (terrainTextureKey != null) {
            DesktopAssetManager desktopManager = ((DesktopAssetManager) assetManager);
            desktopManager.deleteFromCache(terrainTextureKey);
        }
        if (gridTextureKey != null) {
            DesktopAssetManager desktopManager = ((DesktopAssetManager) assetManager);
            desktopManager.deleteFromCache(gridTextureKey);
        }

        cleanUpExtensionLevel();
        baseLevel.getBulletAppState().setEnabled(isPhysicsEnabled);

    }

    /**
     * Only drops the references and does not detach anything, so call deatachExtensionLevel when
     * the models are still in the scene. Flushing the loading manager discards any extension tasks
     * still queued.
     */
    public void cleanUpExtensionLevel() {

        if (pistaModel != null) {
            pistaRigBodyControl = null;
            pistaModel = null;
        }

        if (terrainModel != null) {
            terrainRigBodyControl = null;
            terrainModel = null;
        }
        baseLevel.getLoadingManager().flushExtensionLoadTasks();

    }

    public void show() {

    }

    /**
     * The loading message comes from the language resource bundle through message key 55. The
     * level that gets unpacked is the logic config's nextLevelID, not this instance's id.
     */
    public void init() {
        baseLevel.getLoadingManager().addLevelExtensionTask(new LoadTask<BaseLevel>(baseLevel, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) baseLevel.getApp()).getMsgKey(55))) {
            @Override
            public void load() {
                System.out.println("UNPACK LEVEL " + baseLevel.getLogicCfg().nextLevelID);
                unpackLevel(baseLevel.getLogicCfg().nextLevelID);
            }
        });
        initModels();

    }

    /**
     * The second task depends on the first having filled terrainModelAux. It then empties the
     * loaded node so the node does not keep the moved children.
     */
    protected void initModels() {
        baseLevel.getLoadingManager().addLevelExtensionTask(new LoadTask<BaseLevel>(baseLevel, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) baseLevel.getApp()).getMsgKey(35))) {
            @Override
            public void load() {
                terrainModelAux = loadTerrainModel();
                iniTerrain(terrainModelAux);

            }
        });
        baseLevel.getLoadingManager().addLevelExtensionTask(new LoadTask<BaseLevel>(baseLevel, ResourceBundle.getBundle(Constants.CONFIG_MSG_FILE_NAME + Constants.LANGUAGE).getString(((CapsRacing) baseLevel.getApp()).getMsgKey(36))) {
            @Override
            public void load() {
                iniPista(terrainModelAux);
                ((Node) terrainModelAux).detachAllChildren();
                terrainModelAux = null;
            }
        });

    }

    /**
     * The directory uses id and the pack uses id - 1. For example, id 3 fills STRING_TOKEN with
     * "3" in the directory name and with "2" in the pack name. replaceFirst treats the token as a
     * regular expression.
     */
    private void unpackLevel(int id) {
        GameDAO dao = baseLevel.getDao();
        String levelDir = dao.getModelsPath() + File.separator + Constants.DIR_MODEL_LEVEL.replaceFirst(Constants.STRING_TOKEN, String.valueOf(id));
        String packFile = dao.getPacksPath() + File.separator + Constants.PACK_LEVEL_FILE_NAME.replaceFirst(Constants.STRING_TOKEN, String.valueOf(id - 1));

        File pf = new File(packFile);
        long packFileDate = DateTimeHelper.truncateToWholeSeconds(pf.lastModified());
        version = packFileDate;

        // Ids below 2 without a pack use the default circuit, because the cleared mapping sends
        // loadTerrainModel to its fallback.
        if (id < 2 && !pf.exists()) {
            filesMapping.clear();
            return;
        }

        String fileName = levelDir + File.separator + Constants.PACK_TRANSLATION_FILE_NAME;
        final byte[] buffer = new byte[Constants.BUFFER_READ_SIZE];
        ZipInputStream zipIn = null;

        boolean needUnzip = true;
        File fTranslation = null;
        new File(levelDir).mkdirs();

        fTranslation = new File(fileName);

        System.out.println(
                "\t\tlevelDir: " + levelDir + " exists " + (new File(levelDir)).exists() + "\n"
                + "\t\tpackFile: " + packFile + " exists " + (new File(packFile)).exists() + "\t\tfTranslation: " + fileName + " exists " + fTranslation.exists()
        );
        // Extraction is skipped only when the translation file is at least as new as the pack and
        // every mapped file exists. Extracted files get the truncated pack time, so they are
        // reused until a pack with a later time replaces the old one.
        needUnzip = !loadMapping(fTranslation, levelDir, packFileDate);

        if (needUnzip) {
            filesMapping.clear();

            File destFile;
            try {
                // For ids of 2 and above with no pack, the mapping was just cleared and the method
                // returns, so the defaults are used.
                if (pf.exists()) {
                    zipIn = new ZipInputStream(new FileInputStream(pf));
                    ZipEntry entry = zipIn.getNextEntry();
                    while (entry != null) {

                        destFile = new File(levelDir + File.separator + entry.getName());
                        // Entry names that resolve outside levelDir, such as ones containing "..",
                        // abort the whole extraction with an IOException, which is logged below.
                        if (!isInsideDir(destFile, levelDir)) {
                            throw new IOException("Pack entry outside level directory: " + entry.getName());
                        }
                        destFile.createNewFile();

                        BufferedOutputStream output = null;
                        try {
                            output = new BufferedOutputStream(new FileOutputStream(destFile));
                            // zipIn.read returns -1 at the end of the current entry, not at the
                            // end of the archive.
                            int len = zipIn.read(buffer);
                            while (len != -1) {
                                output.write(buffer, 0, len);
                                len = zipIn.read(buffer);
                            }
                        } finally {
                            try {
                                zipIn.closeEntry();
                                if (output != null) {
                                    try {
                                        try {
                                            output.flush();
                                        } finally {
                                            output.close();
                                        }
                                    } catch (Exception e) {
                                        // If flush or close fails, the partial file is deleted and
                                        // the error is rethrown, so a truncated file is never
                                        // kept.
                                        destFile.delete();
                                        throw e;
                                    }

                                }
                                // Stamping each file with the pack time is what lets a later
                                // loadMapping accept these files as current.
                                destFile.setLastModified(packFileDate);
                            } catch (Exception ex) {
                                throw ex;
                            }
                        }

                        entry = zipIn.getNextEntry();
                    }
                } else {
                    // no pack to extract, so the mapping is not reloaded
                    return;
                }

            } catch (Exception ex) {
                Logger.getLogger(LoaderExtensionLevel.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                try {
                    if (zipIn != null) {
                        zipIn.close();
                    }
                } catch (IOException ex) {
                    Logger.getLogger(LoaderExtensionLevel.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // This runs even when extraction failed partway. In that case a missing mapped file
            // makes it return false, and filesMapping stays empty.
            loadMapping(fTranslation, levelDir, packFileDate);
        }
    }

    /**
     * A separator is appended so that a base of /levels/1 does not match /levels/10/x. Canonical
     * paths resolve ".." and links before the prefix check.
     */
    private static boolean isInsideDir(File file, String dir) throws IOException {
        String base = new File(dir).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Every named child must exist in the model. getChild returns null for a missing name, and the
     * setMaterial call on it then throws.
     */
    public Spatial loadTerrainModel() {
        int levelId = baseLevel.getLogicCfg().nextLevelID;
        AssetManager assetManager = baseLevel.getAssetManager();
        Spatial terrain = null;
        String fileName;

        System.out.println("LOADING TERRAIN LEVEL " + levelId);

        System.out.println("this.filesMapping " + this.filesMapping.getProperty("circuit_model"));
        // Asset paths here start with a separator plus the level directory, so they resolve
        // against whatever root the asset manager has registered.
        if (this.filesMapping.size() > 0) {

            baseLevel.getDao();
            String levelDir = File.separator + Constants.DIR_MODEL_LEVEL.replaceFirst(Constants.STRING_TOKEN, String.valueOf(levelId));
            fileName = levelDir + File.separator + this.filesMapping.getProperty("terrain_texture");
            TextureKey textKey = new TextureKey(fileName, false);
            DesktopAssetManager desktopManager = ((DesktopAssetManager) assetManager);
            // Any cached copy is dropped before loading so that a re-extracted texture replaces
            // the old one.
            desktopManager.deleteFromCache(textKey);
            Texture t = assetManager.loadTexture(textKey);
            this.terrainTextureKey = textKey;
            fileName = levelDir + File.separator + this.filesMapping.getProperty("circuit_material");
            Material terrainMaterial = assetManager.loadMaterial(fileName);
            terrainMaterial.setTexture("Alpha", t);

            fileName = levelDir + File.separator + this.filesMapping.getProperty("grid_texture");

            TextureKey gridTextKey = new TextureKey(fileName, false);
            ((DesktopAssetManager) assetManager).deleteFromCache(gridTextKey);
            t = assetManager.loadTexture(gridTextKey);
            this.gridTextureKey = gridTextKey;

            fileName = levelDir + File.separator + this.filesMapping.getProperty("grid_material");
            Material gridMaterial = assetManager.loadMaterial(fileName);
            gridMaterial.setTexture("LightMap", t);

            fileName = levelDir + File.separator + this.filesMapping.getProperty("circuit_model");
            terrain = assetManager.loadModel(fileName);

            Node terrainNode = (Node) terrain;
            terrainNode.getChild("faixa_de_chegada").setMaterial(gridMaterial);
            NumberFormat nf = new DecimalFormat("00");
            // DecimalFormat("00") names the children grid_01 through grid_11: idx 0 gives "01" and
            // idx 10 gives "11".
            for (int idx = 0; idx < 11; idx++) {
                terrainNode.getChild("grid_" + nf.format(idx + 1)).setMaterial(gridMaterial);
            }
            terrainNode.getChild("alvo1").setMaterial(gridMaterial);
            terrainNode.getChild("alvo2").setMaterial(gridMaterial);

            terrainNode.getChild("pista").setMaterial(terrainMaterial);
            terrainNode.getChild("terreno").setMaterial(terrainMaterial);

            baseLevel.getPathTrack().setPathTrackDir(levelDir);

        } else {
            baseLevel.getPathTrack().setPathTrackDir("Models/pathtrack");
            getModelConfig(levelId);
            // Stays null if the config has no circuit_model entry.
            terrain = assetManager.loadModel(defautlTerrainModelPath);
        }

        return terrain;

    }

    /**
     * Returns true only after filesMapping has been replaced. If any mapped file is missing, the
     * temporary properties are cleared and filesMapping keeps its previous contents.
     */
    private boolean loadMapping(File fTranslation, String levelPath, long packFileDate) {
        boolean loaded = false;
        if (fTranslation.exists() && fTranslation.lastModified() >= packFileDate) {
            Properties props = new Properties();
            FileInputStream fIS = null;
            try {
                fIS = new FileInputStream(fTranslation);
                props.load(fIS);
                Set<Map.Entry<Object, Object>> entries = props.entrySet();
                for (Map.Entry<Object, Object> e : entries) {
                    File f = new File(levelPath + File.separator + e.getValue());
                    if (!f.exists()) {
                        props.clear();
                        break;
                    }
                }

                if (props.size() > 0) {
                    filesMapping.clear();

                    for (Map.Entry<Object, Object> e : props.entrySet()) {
                        filesMapping.put(e.getKey(), e.getValue());
                    }
                    loaded = true;
                }

            } catch (IOException ex) {
                Logger.getLogger(LoaderExtensionLevel.class.getName()).log(Level.SEVERE, null, ex);
            } finally {
                if (props != null) {
                    props.clear();
                }
                if (fIS != null) {
                    try {
                        fIS.close();
                    } catch (IOException ex) {
                        Logger.getLogger(LoaderExtensionLevel.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        } else {
            // A translation file that is missing or older than the pack empties the level
            // directory. This also happens on the call after extraction, so extracted files are
            // removed again if the pack held no current translation. listFiles relies on the
            // mkdirs done in unpackLevel.
            File levelDir = new File(levelPath);
            for (File f : levelDir.listFiles()) {
                f.delete();
            }
        }
        return loaded;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Only the "terreno" child becomes the terrain body. Attaching it to the terrain node takes it
     * out of the loaded node.
     */
    private void iniTerrain(Spatial terrainModel) {
        String version = (String) terrainModel.getUserData("versao");
        this.terrainModel = ((Node) terrainModel).getChild("terreno");
        if (version != null && !version.trim().isEmpty()) {
            this.terrainModel.setUserData("versao", version);
        }

        this.terrainModel.setLocalScale(terrainScaleFactor * terrainScale);
        CollisionShape shape = CollisionShapeFactory.createMeshShape(this.terrainModel);
        // Mass 0 together with kinematic mode makes the body static. It is in group 10 and
        // collides with groups 3 and 8.
        RigidBodyControl rbc = new RigidBodyControl(shape, 0);

        rbc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_10);
        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_08);

        rbc.setKinematic(true);
        this.terrainModel.addControl(rbc);
        baseLevel.getBulletAppState().getPhysicsSpace().add(rbc);
        this.terrainRigBodyControl = rbc;

        this.terrainModel.setQueueBucket(RenderQueue.Bucket.Opaque);
        baseLevel.getTarrainNode().attachChild(this.terrainModel);
        baseLevel.getApp().getRenderManager().preloadScene(this.terrainModel);
    }

    /**
     * Every remaining child is moved into a fresh node, and "terreno" is removed in case it is
     * still present. The name is the model name plus "_" plus the versao value when that value is
     * present.
     */
    private Spatial iniPista(Spatial terrainModel) {
        Node aux = new Node();
        aux.detachAllChildren();
        for (Spatial s : ((Node) terrainModel).getChildren()) {
            aux.attachChild(s);
        }
        aux.detachChildNamed("terreno");
        String version = (String) terrainModel.getUserData("versao");
        this.pistaModel = aux;
        if (version != null && !version.trim().isEmpty()) {
            this.pistaModel.setUserData("versao", version);
            this.pistaModel.setName(terrainModel.getName() + "_" + version);
        } else {
            this.pistaModel.setName(terrainModel.getName());

        }

        this.pistaModel.setLocalScale(terrainScaleFactor * terrainScale);
        if (baseLevel.getPathTrack() != null) {
            // The path track gets the node before optimizeMesh, while the physics shape and the
            // scene use the node that optimizeMesh returns.
            baseLevel.getPathTrack().setTargetBody(this.pistaModel, pathScanAng);
        }
        this.pistaModel = MeshHelper.optimizeMesh((Node) this.pistaModel);
        CollisionShape shape = CollisionShapeFactory.createMeshShape((Node) this.pistaModel);
        RigidBodyControl rbc = new RigidBodyControl(shape, 0);
        rbc.setCollisionGroup(PhysicsCollisionObject.COLLISION_GROUP_02);
        // setCollideWithGroups replaces the default mask, so the track collides with groups 1, 3,
        // 7 and 8.
        rbc.setCollideWithGroups(PhysicsCollisionObject.COLLISION_GROUP_01);
        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_03);
        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_07);
        rbc.addCollideWithGroup(PhysicsCollisionObject.COLLISION_GROUP_08);

        rbc.setKinematic(true);
        this.pistaModel.addControl(rbc);
        baseLevel.getBulletAppState().getPhysicsSpace().add(rbc);
        this.pistaRigBodyControl = rbc;

        this.pistaModel.setQueueBucket(RenderQueue.Bucket.Opaque);
        baseLevel.getTarrainNode().attachChild(this.pistaModel);
        baseLevel.getApp().getRenderManager().preloadScene(this.pistaModel);

        return this.pistaModel;
    }

    /**
     * path_scan_ang is required: if it is missing, Float.parseFloat receives null and throws.
     */
    private void getModelConfig(int levelId) {
        if (defautlTerrainModelPath == null) {
            AssetManager assetManager = baseLevel.getAssetManager();
            Properties p = (Properties) assetManager.loadAsset(Constants.CIRCUITS_MODELS_PATH + "/" + levelId + "/config.properties");
            String modelFileName = (String) p.get("circuit_model");
            if (modelFileName != null) {
                defautlTerrainModelPath = Constants.CIRCUITS_MODELS_PATH + "/" + levelId + "/" + modelFileName;
            }
            pathScanAng = Float.parseFloat((String) p.get("path_scan_ang"));
        }
    }

    /**
     * The key under which this instance is stored in the level's extension map.
     */
    public Integer getId() {
        return id;
    }
}

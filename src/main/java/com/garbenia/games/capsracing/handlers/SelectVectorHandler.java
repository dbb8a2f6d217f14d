/*
 * Lets the player pick a point on a group of spatials with the screen cursor and then drag a
 * SelectVetor line from that point. checkSelection casts a ray from the cursor and anchors the
 * line at the nearest hit. reposSelectVector then moves the line's far end, either onto the
 * terrain or onto a guide plane built from the active cap's track segment. disable hides the line
 * so a new pick can start. The selected and block flags gate each step, and many scratch vectors,
 * rays and result lists are reused across calls so per-frame work does not allocate.
 */
package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.capsracing.niveis.logic.StartGameLogic;
import com.garbenia.games.core.jmonkey.extents.physics.BulletAppStateBugFixed;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.path.TrackSegmentVO;
import com.garbenia.games.core.petelequeira.vectorUtils.SelectVetor;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.Listener;
import com.garbenia.games.core.util.VectorHelper;
import com.garbenia.games.handlers.Handler;
import com.jme3.asset.AssetManager;
import com.jme3.collision.CollisionResult;
import com.jme3.collision.CollisionResults;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import java.util.ArrayList;

/**
 * Shared state runs in one order: checkSelection sets selectVector, oriTerrainProjection and
 * circleGuideDir, and the reposSelectVector overloads read them. Both overloads do nothing until a
 * selection exists.
 */
public class SelectVectorHandler implements Handler {

    private Material mat;
    private Geometry lineSelectionGeo;
    private final AssetManager assetManager;

    private final BulletAppStateBugFixed bulletAppState;
    private float lineWidth;
    private final Node parentNode;
    private Spatial sceneModel;
    /**
     * Created on the first selection and reused afterwards, so disable only has an effect once one
     * pick has succeeded.
     */
    private SelectVetor selectVector;
    private Listener selectListener;
    private Listener desSelectListener;
    private Float PASS0 = 2f;
    private final Camera cam;
    private float shiftV;
    private float rot;
    private GameApp app;
    /**
     * Stays true from a successful pick until disable, and while true checkSelection picks nothing
     * new.
     */
    private boolean selected;
    private boolean block = false;
    /**
     * Lock object taken by blockSel, unblockSel and the body of checkSelection.
     */
    private Object sync = new Object();
    /**
     * Terrain point straight below the line origin, found by a downward ray in checkSelection.
     * getCircleGuideDir measures the radial direction from it.
     */
    private Vector3f oriTerrainProjection;
    private Vector3f lineSelectionOri;
    private Vector2f cursorOri;
    private Vector2f newCursorPos;
    /**
     * Normal of the guide plane used by getEnv3DPos2. It is UNIT_Y unless the active cap has a
     * close geometry on a path track.
     */
    private Vector3f circleGuideDir = new Vector3f();
    /*
     * START Reduce GarbColl
     */
    private Vector2f checkSelectionLocAux = new Vector2f();
    private Vector3f checkSelectionLoc3DAux = new Vector3f();
    private Vector2f checkSelectionDirAux = new Vector2f();
    private Vector3f checkSelectionDir3DAux = new Vector3f();
    private CollisionResults checkSelectionCRAux = new CollisionResults();
    private Ray checkSelectionRayAux = new Ray();
    /**
     * Shared by getTerrainContactPoint and getTerrainContactPointToCursor, so each call clears
     * what the other left. Only the returned contact point outlives the call.
     */
    private CollisionResults collisionResultsAux = new CollisionResults();
    private Ray rayAux = new Ray();
    private Vector2f reposSelectVector2DCursorAux = new Vector2f();
    private Vector3f reposSelectVectorDir1Aux = new Vector3f();
    private Vector3f reposSelectVectorDir2Aux = new Vector3f();
    private float prevDist = 0f;
    private Vector3f getCircleGuideDirCenterPosAux = new Vector3f();
    private Vector3f getCircleGuideDirDir1Aux = new Vector3f();
    private Vector3f getCircleGuideDirDir2Aux = new Vector3f();
    private Vector3f getEnv3DPos2DirAux = new Vector3f();
    private Vector2f reposSelectVectorVectAux = new Vector2f();
    private Vector3f reposSelectVectorinitCursor3DScreenCoorAux = new Vector3f();
    private Vector2f activeSelectVetorCursorScreenAux = new Vector2f();
    /*
     * END Reduce GarbColl
     */

    public SelectVectorHandler(GameApp app, AssetManager assetManager,
            BulletAppStateBugFixed bulletAppState, Node parentNode, Camera cam, Spatial sceneModel) {
        this.cam = cam;
        this.app = app;
        this.assetManager = assetManager;
        this.bulletAppState = bulletAppState;
        this.parentNode = parentNode;
        // sceneModel is the target of every terrain ray cast here, while checkSelection picks
        // against whatever node the caller passes.
        this.sceneModel = sceneModel;
    }

    @Override
    public void init() {
        // Must run before setColor, which dereferences mat.
        setMat(new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md"));
        setColor("Color", ColorRGBA.Blue);
        setLineWidth(5f);

    }

    @Override
    public void dispose() {
        // Drops references so the line, listeners and scene can be collected. A later pick through
        // activeSelectVetor builds a fresh SelectVetor.
        mat = null;
        lineSelectionOri = null;
        selectVector = null;
        lineSelectionGeo = null;
        selectListener = null;
        sceneModel = null;
        cursorOri = null;
        newCursorPos = null;
        desSelectListener = null;
        PASS0 = null;

    }

    public void blockSel() {
        /*
         * block new selections.
         */
        synchronized (sync) {
            block = true;
        }
    }

    public void unblockSel() {
        /*
         * unblock new selections.
         */
        synchronized (sync) {
            block = false;
        }
    }

    /**
     * Returns the selection state, not whether this call hit something: with a line already
     * selected it returns true without casting a ray.
     */
    public Boolean checkSelection(Node spatialsGroup, Vector2f cursorScreen) {

        //if none selected do selected
        if (!selected && !block) {
            synchronized (sync) {
                Vector3f loc, dir;
                checkSelectionLocAux.setX(cursorScreen.x);
                checkSelectionLocAux.setY(cursorScreen.y);
                // Screen depth 0 gives the point on the near plane under the cursor and depth 1
                // the point on the far plane. Their normalized difference is the pick ray
                // direction.
                loc = cam.getWorldCoordinates(checkSelectionLocAux, 0.0f, checkSelectionLoc3DAux);
                checkSelectionDirAux.setX(cursorScreen.x);
                checkSelectionDirAux.setY(cursorScreen.y);
                dir = cam.getWorldCoordinates(checkSelectionDirAux, 1.0f, checkSelectionDir3DAux).subtractLocal(loc).normalizeLocal();

                CollisionResults results = checkSelectionCRAux;
                results.clear();

                VectorHelper.resetRay(checkSelectionRayAux);
                Ray ray = checkSelectionRayAux;

                ray.setOrigin(loc);
                ray.setDirection(dir);

                spatialsGroup.collideWith(ray, results);
                if (results.size() > 0) {
                    // Only the closest hit counts, so an object behind another cannot be picked
                    // through it.
                    CollisionResult r = results.getClosestCollision();

                    lineSelectionOri = r.getContactPoint();
                    activeSelectVetor(cursorScreen, lineSelectionOri);
                    // activeSelectVetor has just set selected, so this branch runs after every
                    // hit. It reuses the loc and dir scratch vectors for a second ray.
                    if (selected) {
                        VectorHelper.copy(selectVector.getOri(), loc);
                        // The ray starts 5 units above the origin so it still meets the terrain
                        // when the origin lies on or slightly under it.
                        loc.setY(selectVector.getOri().getY() + 5f);
                        VectorHelper.resetVector(dir);
                        VectorHelper.copy(Vector3f.UNIT_Y, dir).negateLocal();
                        // Can be null when nothing of sceneModel lies below the origin.
                        oriTerrainProjection = getTerrainContactPoint(loc, dir);
                        getCircleGuideDir();
                    }
                }

            }
        }

        return selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelectListener(Listener selectListener) {
        this.selectListener = selectListener;
    }

    public void setDesSelectListener(Listener desSelectListener) {
        this.desSelectListener = desSelectListener;
    }

    /**
     * Set the lines material.
     *
     * @param mat the material
     */
    public void setMat(Material mat) {
        this.mat = mat;
    }

    /**
     * Set the lines material color.
     *
     * @param colorName the name of the color to set
     * @param colorValue the value of the color
     */
    private void setColor(String colorName, ColorRGBA colorValue) {
        mat.setColor(colorName, colorValue);
    }

    /**
     * Sets the mesh line width.
     *
     * @param lineWidth the line width
     */
    private void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    private Vector3f getTerrainContactPointToCursor(Vector2f cursorScreen, Vector3f cursor3DPos) {
        // Same near/far-plane construction as checkSelection, but the ray starts at the given
        // near-plane point and tests only sceneModel. It returns null when nothing is hit.
        Vector3f dir = cam.getWorldCoordinates(new Vector2f(cursorScreen.x, cursorScreen.y), 1.0f).subtractLocal(cursor3DPos).normalizeLocal();

        CollisionResults results = collisionResultsAux;
        results.clear();

        Ray ray = rayAux;
        VectorHelper.resetRay(ray);

        ray.setOrigin(cursor3DPos);
        ray.setDirection(dir);

        sceneModel.collideWith(ray, results);
        Vector3f contactPoint;
        if (results.size() > 0) {
            CollisionResult r = results.getClosestCollision();

            contactPoint = r.getContactPoint();

        } else {
            contactPoint = null;
        }

        return contactPoint;
    }

    private Vector3f getTerrainContactPoint(Vector3f ori, Vector3f dir) {
        Vector3f contactPoint;
        CollisionResults results = collisionResultsAux;
        results.clear();

        Ray ray = rayAux;
        VectorHelper.resetRay(ray);

        ray.setOrigin(ori);
        ray.setDirection(dir);

        sceneModel.collideWith(ray, results);

        if (results.size() > 0) {
            CollisionResult r = results.getClosestCollision();

            contactPoint = r.getContactPoint();
        } else {
            contactPoint = null;
        }

        return contactPoint;
    }

    /**
     * Moves the far end to follow the cursor. Returns false when nothing is selected or the cursor
     * ray misses the terrain; otherwise it returns SelectVetor's enable state after the update.
     */
    public Boolean reposSelectVector(Vector2f cursor2DPos, Geometry capCloseGeo) {
        Boolean ret = false;
        Vector3f cursor3DPos, terrainPos, env3DPos;

        if (isSelected()) {
            reposSelectVector2DCursorAux.setX(cursor2DPos.x);
            reposSelectVector2DCursorAux.setY(cursor2DPos.y);
            cursor3DPos = cam.getWorldCoordinates(reposSelectVector2DCursorAux, 0.0f);
            terrainPos = getTerrainContactPointToCursor(cursor2DPos, cursor3DPos);
            if (terrainPos != null) {
                env3DPos = getEnv3DPos2(terrainPos, capCloseGeo);
                selectVector.updatePoints(cursor2DPos, cursor3DPos, env3DPos, false);
                ret = selectVector.isEnable();
            }
        }
        return ret;
    }

    /**
     * Builds the guide plane normal. dir1 runs from the previous segment's height vector to the
     * next one's, dir2 from the circuit center to the origin's terrain projection, and their cross
     * product is perpendicular to both. It is flipped to point upward, so a normal of (0,-1,0)
     * becomes (0,1,0).
     */
    private void getCircleGuideDir() {
        CapHandler activeCap = app.getLevel().getActiveCap();
        TrackSegmentVO track;
        int trackId;
        Geometry closeGeo;

        VectorHelper.copy(Vector3f.UNIT_Y, circleGuideDir);

        if (activeCap != null) {
            //If closest geo
            closeGeo = activeCap.getCapMoveStateVO().getCloseGeo();
            if (closeGeo != null) {
                // The close geometry's "id" user data is used directly as the index into the path
                // track's segment list.
                trackId = (Integer) closeGeo.getUserData("id");

                PathTrackHandler pathTrackHandler = app.getLevel().getPathTrack();

                if (pathTrackHandler != null) {
                    ArrayList<TrackSegmentVO> trackList = (ArrayList<TrackSegmentVO>) pathTrackHandler.getSegList();
                    track = trackList.get(trackId);


                    Vector3f centerPos = getCircleGuideDirCenterPosAux;
                    StartGameLogic.computeCapCircuitCenterPos(app.getLevel(), selectVector.getOri(), closeGeo, centerPos);

                    Vector3f dir1 = getCircleGuideDirDir1Aux, dir2 = getCircleGuideDirDir2Aux;

                    VectorHelper.copy(track.getNextSeg().getHeight(), dir1);
                    dir1.subtractLocal(track.getPrevSeg().getHeight());
                    dir1.normalizeLocal();

                    VectorHelper.copy(oriTerrainProjection, dir2);
                    dir2.subtractLocal(centerPos);
                    dir2.normalizeLocal();

                    //Perpedicular calc
                    dir1.crossLocal(dir2);
                    dir1.normalizeLocal();

                    if (dir1.dot(Vector3f.UNIT_Y) < 0) {
                        dir1.negateLocal();
                    }

                    VectorHelper.copy(dir1, circleGuideDir);
                }
            }
        }
    }

    /**
     * With no close geometry, the end point comes from getEnv3DPos1 on the terrain hit. Otherwise
     * the camera ray through the terrain hit is cut with the plane through the line origin whose
     * normal is circleGuideDir. terrainPos is changed in place and returned.
     */
    private Vector3f getEnv3DPos2(Vector3f terrainPos, Geometry capCloseGeo) {
        Vector3f env3DPos;
        if (capCloseGeo == null) {
            env3DPos = getEnv3DPos1(terrainPos);
        } else {
            Vector3f normal = circleGuideDir;
            Vector3f selectOri = selectVector.getOri();
            Vector3f camPos = cam.getLocation();
            Vector3f terrainHit = terrainPos;

            float a, b, c, d;
            float factor;

            a = normal.getX();
            b = normal.getY();
            c = normal.getZ();
            // With P = cam + t*(hit - cam) and the plane n·(P - ori) = 0, t = -n·(cam - ori) /
            // n·(hit - cam). Example: normal (0,1,0), origin y 0, camera y 10, hit y -12 gives d =
            // -10, denominator -22, factor about 0.4545, and the point lands at y 0.
            d = -(a * (camPos.getX() - selectOri.getX())
                    + b * (camPos.getY() - selectOri.getY())
                    + c * (camPos.getZ() - selectOri.getZ()));

            factor = (d) / (a * (terrainHit.getX() - camPos.getX())
                    + b * (terrainHit.getY() - camPos.getY())
                    + c * (terrainHit.getZ() - camPos.getZ()));

            terrainPos.subtractLocal(camPos).multLocal(factor).addLocal(camPos);

            env3DPos = terrainPos;

            Vector3f dir = VectorHelper.copy(selectVector.getOri(), getEnv3DPos2DirAux);
            dir.subtractLocal(cam.getLocation()).normalizeLocal();

            // dir points from the camera to the line origin, and adjustDist reverses it in place.
            adjustDist(env3DPos, dir);

            selectVector.setTerrainNormalDir(normal);
        }

        return env3DPos;
    }

    /**
     * Pulls the terrain hit toward the camera by a tenth of its camera distance, so the point ends
     * at 90% of the way. Example: a hit 50 units from the camera ends 45 units away. The null
     * terrain normal then tells SelectVetor that no guide plane applies.
     */
    private Vector3f getEnv3DPos1(Vector3f terrainPos) {
        Vector3f env3DPos;
        Vector3f dir1, dir2;
        env3DPos = terrainPos;

        dir1 = VectorHelper.copy(selectVector.getOri(), reposSelectVectorDir1Aux);
        dir1.subtractLocal(cam.getLocation()).length();
        dir1.normalizeLocal();

        dir2 = VectorHelper.copy(env3DPos, reposSelectVectorDir2Aux);
        float dist2 = dir2.subtractLocal(cam.getLocation()).length();
        dir2.normalizeLocal();

        dir1.angleBetween(dir2);
        dir2.multLocal(dist2 / 10f);
        env3DPos.subtractLocal(dir2);
        adjustDist(env3DPos, dir1);

        selectVector.setTerrainNormalDir(null);
        return env3DPos;
    }

    /**
     * Places the end at a given world point: projects it to screen coordinates and passes both to
     * SelectVetor with the final flag true. The result is the enable state, or false when nothing
     * is selected.
     */
    public Boolean reposSelectVector(Vector3f enviroment3DPos) {
        Boolean ret = false;
        Vector3f initCursor3DScreenCoor;

        if (isSelected()) {
            cam.getScreenCoordinates(enviroment3DPos, reposSelectVectorinitCursor3DScreenCoorAux);
            initCursor3DScreenCoor = reposSelectVectorinitCursor3DScreenCoorAux;

            VectorHelper.resetVector(reposSelectVectorVectAux);
            reposSelectVectorVectAux.setX(initCursor3DScreenCoor.getX());
            reposSelectVectorVectAux.setY(initCursor3DScreenCoor.getY());
            selectVector.updatePoints(enviroment3DPos, reposSelectVectorVectAux, enviroment3DPos, true);
            ret = selectVector.isEnable();
        }
        return ret;
    }

    private void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Clears selected so the next checkSelection can pick again, and notifies the deselect
     * listener.
     */
    public void disable() {
        if (selectVector != null) {
            selectVector.hide();
            setSelected(false);
            if (desSelectListener != null) {
                desSelectListener.update(this);
            }
        }
    }

    public SelectVetor getSelectVector() {
        return selectVector;
    }

    /**
     * Public, so callers can also start a selection without a pick. It always sets selected and
     * shows the line, whether the SelectVetor was new or reset.
     */
    public void activeSelectVetor(Vector2f cursorScreen, Vector3f lineSelectionOri) {
        VectorHelper.copy(cursorScreen, activeSelectVetorCursorScreenAux);
        if (selectVector == null) {
            selectVector = new SelectVetor(parentNode, app, assetManager, activeSelectVetorCursorScreenAux, lineSelectionOri);
        } else {
            selectVector.resetPoints(activeSelectVetorCursorScreenAux, lineSelectionOri);
        }

        selectVector.show();
        selected = true;
        if (selectListener != null) {
            selectListener.update(this);
        }
    }

    @Override
    public void setPause(boolean stop) {
        // Always throws, so callers must not pause this handler through the Handler interface.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Shortens the end point's distance from the line origin based on the angle between the
     * vertical and the direction from the origin toward the camera. Past angRef2 the distance
     * drops by the full 1.5/LINE_CURSOR_LIMIT share. Between the two angles the share is scaled by
     * exp((angV - angRef2)*10), so 0.1 rad below angRef2 it is about 0.37 of full. Below angRef1
     * the distance is kept.
     */
    private void adjustDist(Vector3f env3DPos, Vector3f dir) {
        double angV = dir.negateLocal().angleBetween(Vector3f.UNIT_Y);
        // env3DPos becomes the offset from the origin here. The last line scales it to the new
        // length and adds the origin back.
        float dist = env3DPos.subtractLocal(selectVector.getOri()).length();
        float angRef1 = 0.15536015f, angRef2 = 1.2305024f;
        float fator = 1.5f;

        if (angV > angRef2) {
            dist *= 1f - (fator / Constants.LINE_CURSOR_LIMIT);
        } else if (angV > angRef1) {
            dist *= 1f - ((fator * Math.exp((angV - angRef2) * 10)) / Constants.LINE_CURSOR_LIMIT);
        }

        env3DPos.normalizeLocal().multLocal(dist).addLocal(selectVector.getOri());
    }
}

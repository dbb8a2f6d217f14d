/*
 * Draws a launch-direction guide: a translucent circle at the launch origin, an arrow placed
 * beyond the circle's rim along the aim, and a vertical arrow shown with a separate path node.
 * initialize builds these from the mesh given through setCircle, then setDirectionalVector
 * supplies the aim vector. While enabled, each update fades the shared color in, recomputes
 * direction, arrow position and circle tilt, and reports the direction through GameEvents.
 * hideLaunchGuide hides the guide, resets the fade and reports the final direction.
 */
package com.garbenia.games.core.fx;

import com.garbenia.games.core.jmonkey.extents.shape.CircleMesh;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.level.GameAppState;
import com.garbenia.games.core.level.GameEvents;
import com.garbenia.games.core.petelequeira.vectorUtils.SelectVetor;
import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.DrawLine;
import com.garbenia.games.core.util.QuaternionHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.app.Application;
import com.jme3.app.SimpleApplication;
import com.jme3.app.state.AppStateManager;
import com.jme3.bounding.BoundingBox;
import com.jme3.material.Material;
import com.jme3.material.RenderState;
import com.jme3.material.RenderState.BlendMode;
import com.jme3.material.RenderState.FaceCullMode;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue.Bucket;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.Spatial.CullHint;

public class DirectionalGuides extends GameAppState {

    private AppStateManager stateManager;
    private Spatial arrow;
    private Spatial arrowVertical;
    /**
     * Half-depth of the arrow model's bounding box, used to push the arrow clear of the circle
     * rim.
     */
    private float arrowZExtent;
    private float arrowVerticalYExtent;
    private Node circle = new Node();
    /**
     * Must be set through setCircle before initialize, since createCircle wraps it in a Geometry
     * and setDir reads its radius.
     */
    private CircleMesh circleShape;
    private Material mat;
    /**
     * One ColorRGBA instance handed to both materials; changeAlpha and hideLaunchGuide mutate it
     * in place to fade circle and arrows together.
     */
    private ColorRGBA color;
    private Material matArrow;
    private Vector3f ori = new Vector3f();
    private Vector3f dir = new Vector3f();
    private Vector3f arrowPos = new Vector3f();
    /**
     * After the private setDir runs, this refers to the circle's own local rotation object, so
     * copies into it change the circle directly.
     */
    private Quaternion rot = new Quaternion();
    private GameApp app;
    private GameEvents gameEvents;
    private SelectVetor directionalVector;
    private Geometry dirArrow;
    private Geometry dirCircle;
    private Node pathNode = new Node();
    /**
     * Scratch objects reused every frame so update allocates no new vectors or quaternions.
     */
    private Vector3f setDirPosAux = new Vector3f();
    private Quaternion setDirQuaternionAux = new Quaternion();
    private Vector3f computeNormalA1Aux = new Vector3f();
    private Vector3f computeNormalA2Aux = new Vector3f();

    @Override
    public void initialize(AppStateManager stateManager, Application app) {
        this.stateManager = stateManager;
        this.app = (GameApp) app;
        // createCircle runs first because it creates the color that createArrow hands to the arrow
        // material; initPathNode comes last since hidePath touches arrowVertical.
        createCircle();
        createArrow();
        initPathNode();
    }

    @Override
    public void cleanup() {
        circle.removeFromParent();
        dirCircle.removeFromParent();
        arrow.removeFromParent();
        arrowVertical.removeFromParent();
        pathNode.removeFromParent();
        circleShape = null;
        circle = null;
        arrowPos = null;
        dir = null;
        ori = null;
        rot = null;
        stateManager = null;
        app = null;
        mat = null;
        color = null;
        arrow = null;
        directionalVector = null;
        matArrow = null;
        dirArrow = null;
        dirCircle = null;
        pathNode.detachAllChildren();
        pathNode = null;
    }

    @Override
    public void update(float tpf) {
        // Fade comes before direction; the private setDir does nothing until setDirectionalVector
        // has stored a vector.
        changeAlpha(tpf);
        setDir(directionalVector);
    }

    public void show() {
        setEnabled(true);
        // Shows only circle and arrow; the vertical arrow follows showPath instead.
        circle.setCullHint(CullHint.Never);
        arrow.setCullHint(CullHint.Never);
    }

    public void hideLaunchGuide() {
        setEnabled(false);
        circle.setCullHint(CullHint.Always);
        arrow.setCullHint(CullHint.Always);
        arrowVertical.setCullHint(CullHint.Always);
        // Alpha goes back to zero so the next show fades in again from transparent.
        color.set(color.getRed(), color.getGreen(), color.getBlue(), 0f);
        if (gameEvents != null) {
            // Reports the last direction computed, so listeners learn where the aim stopped.
            gameEvents.notifyStopChangeLaunchDir(dir);
        }
    }

    public boolean isVisible() {
        return circle.getCullHint() == CullHint.Never;
    }

    private void changeAlpha(float tpf) {
        // Alpha rises 2 per second; at tpf 0.016 it gains 0.032 a frame, so from 0 it reaches 1 in
        // about half a second, and it is capped at FX_DIRECIONAL_GUIDE_LINES_MAX_ALPHA.
        if (color.getAlpha() < 1f) {
            float a = color.getAlpha();
            a += (2 * tpf);
            if (a < Constants.FX_DIRECIONAL_GUIDE_LINES_MAX_ALPHA) {
                color.set(color.getRed(), color.getGreen(), color.getBlue(), a);
            } else {
                color.set(color.getRed(), color.getGreen(), color.getBlue(), Constants.FX_DIRECIONAL_GUIDE_LINES_MAX_ALPHA);
            }
        }
    }

    public void setCircle(CircleMesh circle) {
        this.circleShape = circle;
    }

    public void setPos(Vector3f ori) {
        VectorHelper.copy(ori, this.ori);
        circle.setLocalTranslation(this.ori);
    }

    /**
     * Aims the arrow along the stored vector and tilts the circle; with a terrain normal the
     * circle follows that normal, otherwise it follows the arrow's own up axis.
     */
    private void setDir(SelectVetor directionalVector) {
        if (directionalVector != null) {
            if (directionalVector.getTerrainNormalDir() != null) {
                setDir(directionalVector.getOri(), directionalVector.getEnd());
                arrow.lookAt(directionalVector.getOri(), Vector3f.UNIT_Y);
                Vector3f n = computeNormal(Vector3f.ZERO, directionalVector.getTerrainNormalDir(), Vector3f.UNIT_Z);
                // Rotation by the angle between the terrain normal and Z, about the axis
                // computeNormal derives from them.
                setDirQuaternionAux.fromAngleNormalAxis(-directionalVector.getTerrainNormalDir().angleBetween(Vector3f.UNIT_Z), n);
                rot = circle.getLocalRotation();
                QuaternionHelper.copy(setDirQuaternionAux, rot);
                n = computeNormal(dir, directionalVector.getTerrainNormalDir());
                // ang is zero when dir lies in the terrain plane; a dir 30 degrees above that
                // plane is 60 degrees from the normal, giving 30 degrees of extra tilt.
                float ang = FastMath.HALF_PI - dir.angleBetween(directionalVector.getTerrainNormalDir());
                setDirQuaternionAux.fromAngleNormalAxis(-ang, n);
                // aux times rot applies the terrain rotation first and this tilt after it; the
                // product is copied back into rot, the circle's rotation object.
                setDirQuaternionAux.multLocal(rot);
                QuaternionHelper.copy(setDirQuaternionAux, rot);
                circle.setLocalRotation(rot);
            } else {
                setDir(directionalVector.getOri(), directionalVector.getEnd());
                arrow.lookAt(directionalVector.getOri(), Vector3f.UNIT_Y);
                // dirArrow sits one unit up the arrow's local Y, so world dirArrow minus world
                // arrow, normalized, is the arrow's up axis in world space.
                VectorHelper.copy(dirArrow.getWorldTranslation(), setDirPosAux);
                setDirPosAux.subtractLocal(arrow.getWorldTranslation());
                setDirPosAux.normalizeLocal();
                Vector3f n = computeNormal(Vector3f.ZERO, setDirPosAux, Vector3f.UNIT_Z);
                setDirQuaternionAux.fromAngleNormalAxis(-setDirPosAux.angleBetween(Vector3f.UNIT_Z), n);
                circle.setLocalRotation(setDirQuaternionAux);
                rot = circle.getLocalRotation();
            }
        }
    }

    public void setDir(Vector3f ori, Vector3f end) {
        VectorHelper.copy(end, this.dir);
        dir.subtractLocal(ori);
        dir.normalizeLocal();

        VectorHelper.copy(dir, arrowPos);
        // The arrow sits radius plus 1.33333 times its half-depth along dir from ori; e.g. radius
        // 2 and half-depth 0.75 place it 3 units out.
        arrowPos.multLocal(circleShape.getRadius() + (arrowZExtent * 1.33333f)).addLocal(ori);
        arrow.setLocalTranslation(arrowPos);
        // Fires on every call, so while enabled listeners get the direction each frame.
        if (gameEvents != null) {
            gameEvents.notifyLaunchDir(dir);
        }
    }

    public void setGameEvents(GameEvents gameEvents) {
        this.gameEvents = gameEvents;
    }

    public void setDirectionalVector(SelectVetor directionalVector) {
        // Position and direction are applied before the vector is stored, so the guide is placed
        // before the next update; initialize must already have run.
        setPos(directionalVector.getOri());
        setDir(directionalVector.getOri(), directionalVector.getEnd());
        this.directionalVector = directionalVector;
    }

    private void createCircle() {
        circle.attachChild(new Geometry("directional guide", circleShape));
        circle.setLocalTranslation(ori);
        circle.setLocalRotation(rot);
        ((SimpleApplication) app).getRootNode().attachChild(circle);
        circle.setCullHint(Spatial.CullHint.Always);
        dirCircle = DrawLine.getArrow(ColorRGBA.Red, Vector3f.UNIT_Y, 3f, app.getAssetManager());
        ((SimpleApplication) app).getRootNode().attachChild(dirCircle);
        dirCircle.setCullHint(Spatial.CullHint.Always);
        mat = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        mat.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
        color = new ColorRGBA(Constants.FX_COLOR_LINES);
        // Starts fully transparent; changeAlpha fades it in once the state is enabled.
        color.set(color.getRed(), color.getGreen(), color.getBlue(), 0f);
        mat.setColor("Color", color);
        RenderState ars = mat.getAdditionalRenderState();
        ars.setFaceCullMode(FaceCullMode.Off);
        circle.setMaterial(mat);
        circle.setQueueBucket(Bucket.Translucent);
    }

    private void createArrow() {
        arrow = app.getAssetManager().loadModel("Models/arrow/arrow.mesh.j3o");
        arrowVertical = app.getAssetManager().loadModel("Models/arrow/arrow.vertical.mesh.j3o");
        // Extents are read from the freshly loaded models before they are attached or moved.
        arrowZExtent = ((BoundingBox) arrow.getWorldBound()).getZExtent();
        arrowVerticalYExtent = ((BoundingBox) arrowVertical.getWorldBound()).getYExtent();
        dirArrow = DrawLine.getArrow(ColorRGBA.Red, Vector3f.UNIT_Y, 3f, app.getAssetManager());
        ((Node) arrow).attachChild(dirArrow);
        dirArrow.setCullHint(CullHint.Always);
        // The one-unit Y offset makes this hidden child a marker for the arrow's local up axis,
        // read by the private setDir.
        dirArrow.setLocalTranslation(Vector3f.UNIT_Y);
        matArrow = new Material(app.getAssetManager(), "Common/MatDefs/Misc/Unshaded.j3md");
        matArrow.getAdditionalRenderState().setBlendMode(BlendMode.Alpha);
        matArrow.getAdditionalRenderState().setFaceCullMode(FaceCullMode.Off);
        matArrow.setColor("Color", color);
        arrow.setMaterial(matArrow);
        arrowVertical.setMaterial(matArrow);
        app.getLevel().getRootNode().attachChild(arrow);
        app.getLevel().getRootNode().attachChild(arrowVertical);
        arrow.setCullHint(CullHint.Always);
        arrowVertical.setCullHint(CullHint.Always);
        arrow.setQueueBucket(Bucket.Transparent);
        arrowVertical.setQueueBucket(Bucket.Transparent);
    }

    /**
     * Normal of the plane through three points: (v3 - v2) cross (v1 - v2), normalized; the result
     * is a scratch field overwritten by the next computeNormal call.
     */
    public Vector3f computeNormal(Vector3f v1, Vector3f v2, Vector3f v3) {
        VectorHelper.copy(v1, computeNormalA1Aux);
        VectorHelper.copy(v3, computeNormalA2Aux);

        computeNormalA1Aux.subtractLocal(v2).normalizeLocal();
        computeNormalA2Aux.subtractLocal(v2).normalizeLocal();

        return computeNormalA2Aux.crossLocal(computeNormalA1Aux).normalizeLocal();
    }

    /**
     * Normalized dir2 cross dir1; returns the same scratch field as the three-point form.
     */
    public Vector3f computeNormal(Vector3f dir1, Vector3f dir2) {
        VectorHelper.copy(dir1, computeNormalA1Aux).normalizeLocal();
        VectorHelper.copy(dir2, computeNormalA2Aux).normalizeLocal();


        return computeNormalA2Aux.crossLocal(computeNormalA1Aux).normalizeLocal();
    }

    public Node getPathNode() {
        return pathNode;
    }

    private void initPathNode() {
        // Attached hidden; callers add geometry via getPathNode and reveal it with showPath.
        app.getLevel().getRootNode().attachChild(pathNode);
        hidePath();
    }

    public void hidePath() {
        pathNode.setCullHint(CullHint.Always);
        arrowVertical.setCullHint(CullHint.Always);
    }

    public void showPath() {
        pathNode.setCullHint(CullHint.Never);
        arrowVertical.setCullHint(CullHint.Never);
    }

    public boolean isPathShow() {
        return pathNode.getCullHint() == CullHint.Never;
    }

    public Spatial getArrow() {
        return arrow;
    }

    public Spatial getArrowVertical() {
        return arrowVertical;
    }

    public ColorRGBA getColor() {
        return color;
    }

    public float getArrowVerticalYExtent() {
        return arrowVerticalYExtent;
    }
}

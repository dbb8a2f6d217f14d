package com.garbenia.games.capsracing.handlers;

import com.garbenia.games.core.util.Constants;
import com.jme3.asset.AssetManager;
import com.jme3.asset.plugins.FileLocator;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.shape.Box;
import com.jme3.scene.shape.Cylinder;
import com.jme3.system.JmeSystem;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class PathTrackHandlerTest {

    @Rule
    public TemporaryFolder models = new TemporaryFolder();

    /**
     * A ring track between two walls under a roof (the scan measures the height above the track),
     * with the marks the path scan reads; the first ray, from alvo2 toward alvo1, hits the inner wall.
     */
    private static Node circuit() {
        Node n = new Node("circuit_test");
        Quaternion upright = new Quaternion().fromAngleAxis(FastMath.HALF_PI, Vector3f.UNIT_X);
        Geometry outer = new Geometry("outer", new Cylinder(2, 64, 20f, 2f, false, false));
        Geometry inner = new Geometry("inner", new Cylinder(2, 64, 10f, 2f, false, true));
        outer.setLocalRotation(upright);
        inner.setLocalRotation(upright);
        n.attachChild(outer);
        n.attachChild(inner);
        Geometry roof = new Geometry("roof", new Box(30f, 0.1f, 30f));
        roof.setLocalTranslation(0f, 1.5f, 0f);
        n.attachChild(roof);
        n.attachChild(mark("alvo2", 15f, 0f));
        n.attachChild(mark("alvo1", 12f, 0f));
        n.attachChild(mark("faixa_de_chegada", 15f, -1f));
        n.attachChild(mark("grid_01", 14f, -3f));
        n.updateGeometricState();
        return n;
    }

    private static Spatial mark(String name, float x, float z) {
        Geometry g = new Geometry(name, new Box(0.5f, 0.05f, 0.5f));
        g.setLocalTranslation(x, -0.8f, z);
        return g;
    }

    /** Set up as BaseLevel and LoaderExtensionLevel set it up for a level from a pack. */
    private PathTrackHandler packLevelHandler(AssetManager assetManager) {
        PathTrackHandler handler = new PathTrackHandler(assetManager, null, new Node());
        handler.setModelsPath(models.getRoot().getPath());
        handler.setPathTrackDir(File.separator + "level_3");
        return handler;
    }

    @Test
    public void generatedTrackIsLoadedBackFromWhereItIsSaved() {
        AssetManager assetManager = JmeSystem.newAssetManager(JmeSystem.class.getResource("/com/jme3/asset/Desktop.cfg"));
        assetManager.registerLocator(models.getRoot().getPath(), FileLocator.class);
        PathTrackHandler built = packLevelHandler(assetManager);
        built.setTargetBody(circuit(), 0.5235988f);
        assertFalse(built.getSegList().isEmpty());

        // A circuit with nothing to scan: only the saved track can give its segments.
        PathTrackHandler loaded = packLevelHandler(assetManager);
        loaded.setTargetBody(new Node("circuit_test"), 0.5235988f);
        assertEquals(built.getSegList().size(), loaded.getSegList().size());
    }

    @Test
    public void trackBuiltAgainByTheSameHandlerKeepsItsCircuitLength() {
        AssetManager assetManager = JmeSystem.newAssetManager(JmeSystem.class.getResource("/com/jme3/asset/Desktop.cfg"));
        assetManager.registerLocator(models.getRoot().getPath(), FileLocator.class);
        PathTrackHandler handler = packLevelHandler(assetManager);
        handler.setTargetBody(circuit(), 0.5235988f);
        float length = handler.getPath().getPathTrack().getUserData(Constants.TRACK_CIRCUIT_LENGTH);
        assertTrue(length > 0f);

        // The next level's folder holds no saved track, so the same handler builds it again.
        handler.setPathTrackDir(File.separator + "level_4");
        handler.setTargetBody(circuit(), 0.5235988f);
        assertEquals(length, (float) handler.getPath().getPathTrack().getUserData(Constants.TRACK_CIRCUIT_LENGTH), 0.001f);
    }
}

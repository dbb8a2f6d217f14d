/*
 * Holds a starting grid place's centre and extents as two Vector3f fields and saves them through
 * jME's Savable capsules under the keys "center" and "extents". read() swaps in new vectors, so
 * references taken earlier from the getters keep the old values.
 */
package com.garbenia.games.capsracing.handlers;

import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.export.Savable;
import com.jme3.math.Vector3f;
import java.io.IOException;

/**
 * Bounds of a starting grid place (centre and extents); kept as user data of the track.
 */
public class GridVO implements Savable {

    private Vector3f center = new Vector3f();

    private Vector3f extents = new Vector3f();

    /**
     * Returns the stored vector itself, so a caller can change the grid place by editing it in
     * place.
     */
    public Vector3f getCenter() {
        return center;
    }

    public Vector3f getExtents() {
        return extents;
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        OutputCapsule out = ex.getCapsule(this);
        out.write(center, "center", null);
        out.write(extents, "extents", null);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        InputCapsule in = im.getCapsule(this);
        // A missing key loads as a fresh zero vector, never null.
        center = (Vector3f) in.readSavable("center", new Vector3f());
        extents = (Vector3f) in.readSavable("extents", new Vector3f());
    }
}

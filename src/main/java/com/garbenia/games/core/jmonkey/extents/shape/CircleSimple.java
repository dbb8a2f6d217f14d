/*
 * Builds a circle outline of numSeg points at a fixed radius in the plane picked by dir. It is
 * drawn in Lines mode without an index buffer, so consecutive vertices pair up into numSeg/2
 * separate chords with a gap between each. The points kept in vertices back getStart and getEnd
 * and are serialized together with numSeg.
 */
package com.garbenia.games.core.jmonkey.extents.shape;

import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.export.Savable;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;

import java.io.IOException;
import java.util.Arrays;

public class CircleSimple extends Mesh {
    private Vector3f[] vertices;
    private Vector3f ori = new Vector3f();
    private final float radius;
    private int numSeg;
    private final Vector3f dir;

    public CircleSimple(int numSeg, float radius, Vector3f dir) {
        this.radius = radius;
        // Forced to at least 4 and made even, so that every vertex has a partner in Lines mode;
        // for example, 7 becomes 8.
        if (numSeg < 4) {
            this.numSeg = 4;
        } else {
            this.numSeg = numSeg;
        }
        if (this.numSeg % 2 != 0) {
            this.numSeg++;
        }
        this.dir = dir;
        setMode(Mode.Lines);
        updateGeometry(ori, radius);
    }

    public float getRadius() {
        return radius;
    }

    protected void updateGeometry(Vector3f ori, float radius) {
        float sliceAng = FastMath.TWO_PI / numSeg;
        vertices = new Vector3f[numSeg];
        int i;
        for (i = 0; i < vertices.length; i++) {
            vertices[i] = new Vector3f();
            getVerticePos(vertices[i], sliceAng * i);
        }

        float[] fb = new float[vertices.length * 3];
        int vIdx = 0;
        for (i = 0; i < fb.length; i += 3) {
            fb[i] = vertices[vIdx].x;
            fb[i + 1] = vertices[vIdx].y;
            fb[i + 2] = vertices[vIdx].z;
            vIdx++;
        }
        setBuffer(VertexBuffer.Type.Position, 3, fb);
        updateBound();
    }

    /**
     * The vertex at angle zero.
     */
    public Vector3f getEnd() {
        return vertices[0];
    }

    /**
     * The vertex at angle (numSeg minus 1) times the slice angle, one slice before getEnd's point.
     */
    public Vector3f getStart() {
        return vertices[vertices.length - 1];
    }

    @Override
    public void write(JmeExporter ex) throws IOException {
        super.write(ex);
        OutputCapsule out = ex.getCapsule(this);
        // The vertices are saved so that getStart and getEnd work after loading; radius and dir
        // are not saved.
        out.write(vertices, "startVertex", null);
        out.write(numSeg, "numSeg", 4);
    }

    @Override
    public void read(JmeImporter im) throws IOException {
        super.read(im);
        InputCapsule in = im.getCapsule(this);
        Savable[] saved = in.readSavableArray("startVertex", null);
        // If the key is absent, vertices becomes null; otherwise the saved Savable entries are
        // copied into a Vector3f array.
        vertices = saved == null ? null : Arrays.copyOf(saved, saved.length, Vector3f[].class);
        numSeg = in.readInt("numSeg", 4);
    }

    private void getVerticePos(Vector3f v, float ang) {
        // Only a component exactly equal to 1 selects a plane: y gives XZ and z gives XY, while x,
        // checked separately, gives YZ and overrides the others; otherwise the point stays at
        // zero.
        if (dir.getY() == 1) {
            v.setX(radius * FastMath.sin(ang));
            v.setY(0);
            v.setZ(radius * FastMath.cos(ang));
        } else if (dir.getZ() == 1) {
            v.setY(radius * FastMath.sin(ang));
            v.setZ(0);
            v.setX(radius * FastMath.cos(ang));
        }
        if (dir.getX() == 1) {
            v.setY(radius * FastMath.sin(ang));
            v.setX(0);
            v.setZ(radius * -FastMath.cos(ang));
        }
    }
}

/*
 * Builds a flat ring band as triangles: each angle gets an inner vertex at radius minus half
 * lineWidth and an outer one at radius plus half lineWidth, in the plane picked by dir. Quads span
 * one slice each and start at every second slice, so the ring is drawn as numSeg/2 pieces with an
 * empty slice between them. Only numSeg is serialized.
 */
package com.garbenia.games.core.jmonkey.extents.shape;

import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;
import com.jme3.scene.Mesh;
import com.jme3.scene.VertexBuffer;

import java.io.IOException;

public class CircleMesh extends Mesh {
	private Vector3f[] vertices1;
	private Vector3f[] vertices2;
	private Vector3f ori1 = new Vector3f(), ori2 = new Vector3f();
	private final float radius;
	private int numSeg;
	private float lineWidth;
	private final Vector3f dir;

	public CircleMesh(int numSeg, float lineWidth, float radius, Vector3f dir) {
		this.radius = radius;
		// The segment count is forced to at least 4 and to an even number, because quads are laid
		// out over pairs of slices; for example, 3 becomes 4 and 5 becomes 6.
		if (numSeg < 4) {
			this.numSeg = 4;
		} else {
			this.numSeg = numSeg;
		}
		if (this.numSeg % 2 != 0) {
			this.numSeg++;
		}
		this.lineWidth = lineWidth;
		this.dir = dir;
		setMode(Mode.Triangles);
		updateGeometry(ori1, ori2, radius);
	}

	public float getRadius() {
		return radius;
	}

	private void updateGeometry(Vector3f ori1, Vector3f ori2, float radius) {
		float sliceAng = FastMath.TWO_PI / numSeg;
		vertices1 = new Vector3f[numSeg];
		vertices2 = new Vector3f[numSeg];
		int i;
		for (i = 0; i < vertices1.length; i++) {
			vertices1[i] = new Vector3f();
			vertices2[i] = new Vector3f();
			getVerticePos(vertices1[i], sliceAng * i, radius - lineWidth / 2);
			getVerticePos(vertices2[i], sliceAng * i, radius + lineWidth / 2);
		}

		// Each quad holds inner and outer at slice k+1 followed by inner and outer at slice k, for
		// k = 0, 2, 4 and so on. With numSeg 8, quads cover slices 0 to 1, 2 to 3, 4 to 5 and 6 to
		// 7, leaving gaps from 1 to 2, 3 to 4, and so on.
		Vector3f[] vertices = new Vector3f[(vertices1.length * 4) / 2];
		for (int idx1 = 0, idx2 = 0; idx1 < vertices1.length
				&& idx2 + 3 < vertices.length; idx2 += 4, idx1 += 2) {
			if (idx1 < vertices1.length - 1) {
				vertices[idx2] = vertices1[idx1 + 1];
				vertices[idx2 + 1] = vertices2[idx1 + 1];
			} else {
				vertices[idx2] = vertices1[0];
				vertices[idx2 + 1] = vertices2[0];

			}
			vertices[idx2 + 2] = vertices1[idx1];
			vertices[idx2 + 3] = vertices2[idx1];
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

		// For each quad, u runs across the band's width from inner to outer and v runs along the
		// arc, mapping each piece to the full texture.
		fb = new float[(vertices1.length / 2) * 4 * 2];
		for (i = 0; i < fb.length; i += 8) {
			fb[i] = 0;
			fb[i + 1] = 0;
			fb[i + 2] = 1;
			fb[i + 3] = 0;
			fb[i + 4] = 0;
			fb[i + 5] = 1;
			fb[i + 6] = 1;
			fb[i + 7] = 1;
		}
		setBuffer(VertexBuffer.Type.TexCoord, 2, fb);

		short[] sb = new short[(vertices1.length / 2) * 3 * 2];
		int startIdx;
		// Each quad's base index moves by 4, and the quad gets two triangles, local indices
		// (2,0,1) and (1,3,2), which share the diagonal from outer at k+1 to inner at k.
		for (i = 0, startIdx = 0; i < sb.length; i += 6, startIdx += 6 - 2) {
			sb[i] = (short) (startIdx + 2);
			sb[i + 1] = (short) startIdx;
			sb[i + 2] = (short) (startIdx + 1);

			sb[i + 3] = (short) (startIdx + 1);
			sb[i + 4] = (short) (startIdx + 3);
			sb[i + 5] = (short) (startIdx + 2);
		}
		setBuffer(VertexBuffer.Type.Index, 3, sb);
		updateBound();
	}

	@Override
	public void write(JmeExporter ex) throws IOException {
		super.write(ex);
		OutputCapsule out = ex.getCapsule(this);
		out.write(numSeg, "numSeg", 4);
	}

	@Override
	public void read(JmeImporter im) throws IOException {
		super.read(im);
		// Serialização nao da suporte para "final" sem um processo manual em si
		// corrigindo a importaçao
		// portando como usou final, ele nao lê esse atributo
		InputCapsule cap = im.getCapsule(this);
		// The buffers come back through the base Mesh read, so the geometry is not rebuilt, and
		// radius, lineWidth and dir are not restored here.
		numSeg = cap.readInt("numSeg", 4);
	}

	private void getVerticePos(Vector3f v, float ang, float radius) {
		// dir components are compared with exactly 1: y gives the XZ plane and z the XY plane, and
		// x, checked separately, gives the YZ plane and overrides both; if none equals 1, the
		// vertex stays at zero.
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

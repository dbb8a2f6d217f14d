/*
 * Describes one piece of track between two edge points p1 and p2, with its middle point, direction
 * and height, linked to its neighbours through nextSeg and prevSeg. createTrackQuads turns the two
 * four-corner polygons poly1 and poly2 into textured quad geometries and tags each with the
 * segment's id, direction, middle and edge points as user data. setNextMiddlePointDir then adds
 * the direction to the next segment's middle, so both the quads and nextSeg must be in place
 * first. A separate line geometry can be moved and resized for debug display, and write and read
 * save and restore the segment through jME's Savable mechanism.
 */
package com.garbenia.games.core.path;

import com.garbenia.games.core.util.DrawLine;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.shape.Line;
import com.jme3.util.BufferUtils;

import java.io.IOException;

public class TrackSegmentVO extends Node {
	
	/**
	 * Texture coordinates for the four vertex slots: slot 0 gets (0,0), slot 1 gets (1,0), slot 2
	 * gets (0,1) and slot 3 gets (1,1).
	 */
	private static final Vector2f[] texCoord = new Vector2f[] {
		new Vector2f(0, 0), 
		new Vector2f(1, 0),
		new Vector2f(0, 1), 
		new Vector2f(1, 1) };

	/**
	 * Two triangles, 2-0-1 and 1-3-2, that share the diagonal between slots 1 and 2 and together
	 * cover the quad.
	 */
	private static final int[] indexes = { 2, 0, 1, 1, 3, 2 };

	private Vector3f p1;
	private Vector3f p2;
	private Vector3f pMidle;
	private Vector3f direction;
	/**
	 * Output buffer that setNextMiddlePointDir fills through VectorHelper.copy.
	 */
	private Vector3f directionNextMiddlePoint = new Vector3f();
	private Vector3f height;

	/**
	 * Boxed, but write unboxes it to int, so it must be set before saving.
	 */
	private Integer sequence;
	private float distToOrig = 0;
	private Geometry geo1;
	private Geometry geo2;
	private TrackSegmentVO nextSeg = null;
	private TrackSegmentVO prevSeg = null;

	private Line auxLineMesh;
	private Geometry auxLineGeo;

	private Vector3f posAux = new Vector3f();
	/**
	 * Four corners each. These arrays start with null entries, so setPoly1 and setPoly2 must
	 * supply filled arrays before createTrackQuads reads them.
	 */
	private Vector3f poly1[] = new Vector3f[4];
	private Vector3f poly2[] = new Vector3f[4];

	/**
	 * Endpoints last passed to updateLine, kept by reference.
	 */
	private Vector3f auxStartLinePos, auxEndLinePos;

	public TrackSegmentVO() {
		// empty explicit
	}

	/**
	 * Stores the given vectors themselves, not copies. The debug line starts as a zero-length line
	 * at the origin, and its geometry gets no material here, so updateLineWidth uses the mesh
	 * width until one is assigned.
	 */
	public TrackSegmentVO(Integer sequence, Vector3f p1, Vector3f p2, Vector3f pMidle, Vector3f direction, Vector3f height) {
		this.sequence = sequence;
		this.p1 = p1;
		this.p2 = p2;
		this.pMidle = pMidle;
		this.direction = direction;
		this.height = height;

		auxLineMesh = DrawLine.createLine(Vector3f.ZERO, Vector3f.ZERO);
		auxLineGeo = new Geometry("seg_" + sequence, auxLineMesh);
		auxLineGeo.setCullHint(Spatial.CullHint.Inherit);
	}

	public Vector3f getPosAux() {
		return posAux;
	}

	public TrackSegmentVO getNextSeg() {
		return nextSeg;
	}

	public TrackSegmentVO getPrevSeg() {
		return prevSeg;
	}

	public void setNextSeg(TrackSegmentVO nextSeg) {
		this.nextSeg = nextSeg;
	}
	
	public void setPrevSeg(TrackSegmentVO prevSeg) {
		this.prevSeg = prevSeg;
	}

	public Geometry getGeo1() {
		return geo1;
	}

	public Geometry getGeo2() {
		return geo2;
	}

	public Vector3f[] getPoly1() {
		return poly1;
	}

	public void setPoly1(Vector3f[] poly1) {
		this.poly1 = poly1;
	}

	public Vector3f[] getPoly2() {
		return poly2;
	}

	public void setPoly2(Vector3f[] poly2) {
		this.poly2 = poly2;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	/**
	 * Records the endpoints and moves the debug mesh to them; since the vectors are kept by
	 * reference, later changes to them show through getLineStartPos and getLineEndPos.
	 */
	public void updateLine(Vector3f p1, Vector3f p2) {
		auxStartLinePos = p1;
		auxEndLinePos = p2;
		auxLineMesh.updatePoints(p1, p2);
	}

	public Vector3f getLineStartPos() {
		return auxStartLinePos;
	}

	public Vector3f getLineEndPos() {
		return auxEndLinePos;
	}

	public Geometry getLine() {
		return auxLineGeo;
	}

	/**
	 * With a material, the width goes to its render state; without one, it falls back to the
	 * mesh's own line width.
	 */
	public void updateLineWidth(float w) {
		if (auxLineGeo != null && auxLineGeo.getMaterial() != null) {
			auxLineGeo.getMaterial().getAdditionalRenderState().setLineWidth(w);
		} else {
			auxLineMesh.setLineWidth(w);
		}

	}

	public Vector3f getP1() {
		return p1;
	}

	public void setP1(Vector3f p1) {
		this.p1 = p1;
	}

	public Vector3f getP2() {
		return p2;
	}

	public void setP2(Vector3f p2) {
		this.p2 = p2;
	}

	public Vector3f getMiddle() {
		return pMidle;
	}

	public void setpMidle(Vector3f pMidle) {
		this.pMidle = pMidle;
	}

	public Vector3f getDirection() {
		return direction;
	}

	public void setDirection(Vector3f direction) {
		this.direction = direction;
	}

	public Vector3f getHeight() {
		return height;
	}

	/**
	 * Builds geo1 and geo2 once; later calls return at once because geo1 is already set. Each
	 * polygon's corners fill the vertex slots in its own order, poly1 as 1,0,2,3 and poly2 as
	 * 0,1,3,2. That order fixes which corner gets which texture coordinate and which diagonal the
	 * triangles share, so changing it changes how each quad is split and which way it faces.
	 */
	public void createTrackQuads(Quaternion q) {
		if (geo1 != null) {
			return;
		}

		Integer key = sequence;

		geo1 = new Geometry(key + "_" + 1);
		Vector3f[] vector3fs1 = getPoly1();

		Vector3f[] vectors1 = { vector3fs1[1], vector3fs1[0], vector3fs1[2], vector3fs1[3] };
		Mesh mesh1 = new Mesh();
		mesh1.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vectors1));
		mesh1.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(texCoord));
		mesh1.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createIntBuffer(indexes));
		mesh1.updateBound();

		geo1.setMesh(mesh1);
		// Both halves carry the same tags, so the segment data is the same whichever half is
		// looked up.
		geo1.setUserData("id", key);

		geo1.setUserData("dir", getDirection());
		geo1.setUserData("middle", getMiddle());
		geo1.setUserData("p1", p1);
		geo1.setUserData("p2", p2);

		geo2 = new Geometry(key + "_" + 2);

		Vector3f[] vector3fs2 = getPoly2();
		Vector3f[] vectors2 = { vector3fs2[0], vector3fs2[1], vector3fs2[3], vector3fs2[2] };

		Mesh mesh2 = new Mesh();
		mesh2.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vectors2));
		mesh2.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(texCoord));
		mesh2.setBuffer(VertexBuffer.Type.Index, 3, BufferUtils.createIntBuffer(indexes));
		mesh2.updateBound();

		geo2.setMesh(mesh2);
		geo2.setUserData("id", key);
		geo2.setUserData("dir", getDirection());
		geo2.setUserData("middle", getMiddle());
		geo2.setUserData("p1", p1);
		geo2.setUserData("p2", p2);
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setAuxLine(Line line) {
		this.auxLineMesh = line;
	}

	public Line getAuxLine() {
		return auxLineMesh;
	}

	/**
	 * Clears references and detaches the node from its parent; neighbouring segments' nextSeg and
	 * prevSeg links are not cleared here.
	 */
	public void dispose() {
		p1 = null;
		p2 = null;
		pMidle = null;
		direction = null;
		directionNextMiddlePoint = null;
		height = null;
		geo1 = null;
		geo2 = null;
		nextSeg = null;
		prevSeg = null;
		auxLineMesh = null;
		auxLineGeo = null;
		posAux = null;
		auxStartLinePos = null;
		auxEndLinePos = null;
		Node p = getParent();
		if (p != null) {
			this.removeFromParent();
		}
	}

	/**
	 * Needs nextSeg and both quads, or it throws NullPointerException. Stores the unit vector from
	 * this middle to the next one on both quads; for example, middle (0,0,0) and next (3,0,4) give
	 * (0.6,0,0.8), and equal middles give a zero vector.
	 */
	void setNextMiddlePointDir() {
		Vector3f dir = VectorHelper.copy(getNextSeg().getMiddle(), directionNextMiddlePoint);
		dir.subtractLocal(getMiddle()).normalizeLocal();

		geo1.setUserData("dirNextMiddle", dir);
		geo2.setUserData("dirNextMiddle", dir);
	}

	/**
	 * Saves the geometry, the vectors and the debug line but not nextSeg, prevSeg, poly1 or poly2,
	 * so the links must be set again after loading.
	 */
	@Override
	public void write(JmeExporter ex) throws IOException {
		super.write(ex);
		OutputCapsule capsule = ex.getCapsule(this);

		capsule.write(p1, "p1", null);
		capsule.write(p2, "p2", null);
		capsule.write(pMidle, "pMidle", null);
		capsule.write(direction, "direction", null);
		capsule.write(directionNextMiddlePoint, "directionNextMiddlePoint", new Vector3f());
		capsule.write(height, "height", null);

		capsule.write(sequence, "sequence", 0);
		capsule.write(distToOrig, "distToOrig", 0);
		capsule.write(geo1, "geo1", null);
		capsule.write(geo2, "geo2", null);

		capsule.write(auxLineMesh, "auxLineMesh", null);
		capsule.write(auxLineGeo, "auxLineGeo", null);

		capsule.write(posAux, "posAux", new Vector3f());
		capsule.write(auxStartLinePos, "auxStartLinePos", null);
		capsule.write(auxEndLinePos, "auxEndLinePos", null);

	}

	/**
	 * Keys and types must match write; sequence is read back as an int and boxed.
	 */
	@Override
	public void read(JmeImporter im) throws IOException {
		super.read(im);
		InputCapsule capsule = im.getCapsule(this);

		p1 = (Vector3f) capsule.readSavable("p1", null);
		p2 = (Vector3f) capsule.readSavable("p2", null);
		pMidle = (Vector3f) capsule.readSavable("pMidle", null);
		direction = (Vector3f) capsule.readSavable("direction", null);
		directionNextMiddlePoint = (Vector3f) capsule.readSavable("directionNextMiddlePoint", new Vector3f());
		height = (Vector3f) capsule.readSavable("height", null);

		sequence = capsule.readInt("sequence", 0);
		distToOrig = capsule.readFloat("distToOrig", 0);
		geo1 = (Geometry) capsule.readSavable("geo1", null);
		geo2 = (Geometry) capsule.readSavable("geo2", null);

		auxLineMesh = (Line) capsule.readSavable("auxLineMesh", null);
		auxLineGeo = (Geometry) capsule.readSavable("auxLineGeo", null);

		posAux = (Vector3f) capsule.readSavable("posAux", null);
		auxStartLinePos = (Vector3f) capsule.readSavable("auxStartLinePos", null);
		auxEndLinePos = (Vector3f) capsule.readSavable("auxEndLinePos", null);
	}

	public float getDistToOrig() {
		return distToOrig;
	}

	public void setDistToOrig(float distToOrig) {
		this.distToOrig = distToOrig;
	}

}

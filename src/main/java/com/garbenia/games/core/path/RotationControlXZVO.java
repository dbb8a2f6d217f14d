/*
 * Keeps a running angle about a vertical axis through a pivot point as a tracked position moves
 * around it in the XZ plane, and draws debug lines that show that angle on the track. rotPos holds
 * the unit XZ direction of the last accepted position, and rot holds the signed sum of every step,
 * so rot keeps growing past a full turn instead of wrapping. setInitRotPos or reset sets the
 * start, setNewRotPos advances it, and getDiffRotPos previews a step without changing state. The
 * scratch vectors and the quaternion q are fields reused by every call, so concurrent calls on one
 * instance would share them.
 */
package com.garbenia.games.core.path;

import com.garbenia.games.capsracing.handlers.CapHandler;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.util.DrawLine;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.asset.AssetManager;
import com.jme3.export.InputCapsule;
import com.jme3.export.JmeExporter;
import com.jme3.export.JmeImporter;
import com.jme3.export.OutputCapsule;
import com.jme3.math.ColorRGBA;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.shape.Line;

import java.io.IOException;

public class RotationControlXZVO extends Node {
	private float rotInit;
	/**
	 * Unit direction from pivotPoint to the last accepted position, flattened to y = 0. It is
	 * cloned so that multLocal in setNewRotPos rotates this instance's own vector and not the
	 * shared UNIT_X constant.
	 */
	private Vector3f rotPos = Vector3f.UNIT_X.clone();
	/**
	 * Accumulated signed angle in radians; each step adds a relative turn in (-π, π], so two full
	 * laps give about 4π.
	 */
	private float rot = 0;
	private Vector3f pivotPoint = Vector3f.ZERO.clone();

	/**
	 * Scratch for setNewRotPos, reused so each call does not allocate a vector.
	 */
	private Vector3f setNewRotPosNewRotPosAux = new Vector3f();
	private Quaternion q = new Quaternion();

	public RotationControlXZVO() {
	}

	public RotationControlXZVO(Vector3f pivotPoint) {
		VectorHelper.copy(pivotPoint, this.pivotPoint);
	}

	public Vector3f getPivotPoint() {
		return pivotPoint;
	}

	public float getRot() {
		return rot;
	}

	/**
	 * Flattens newRotPos around the pivot, finds its angle relative to rotPos, adds that to rot,
	 * rotates rotPos to the new direction and returns the updated rot. Example: with rotPos =
	 * UNIT_X, a position at pivot + (0, 5, -2) flattens to (0, 0, -1); -atan2(-1, 0) = π/2, so rot
	 * grows by π/2 and rotPos becomes (0, 0, -1).
	 */
	public float setNewRotPos(Vector3f newRotPos) {
		setNewRotPosNewRotPosAux = VectorHelper.copy(newRotPos, setNewRotPosNewRotPosAux);

		Vector3f newPos = setNewRotPosNewRotPosAux.subtractLocal(pivotPoint);
		newPos.setY(0);
		newPos.normalizeLocal();

		// A position directly above, below or on the pivot flattens to a zero vector; it is
		// skipped and rot is returned unchanged.
		if (newPos.length() > 0) {
			// -atan2(z, x) is the angle a rotation about +Y must turn UNIT_X by to reach the
			// vector, the same sign convention as fromAngleNormalAxis.
			float angOld = -FastMath.atan2(rotPos.getZ(), rotPos.getX());
			float angNew;

			// Rotating by -angOld removes rotPos's own angle, so angNew is only the turn since the
			// last call, kept in (-π, π] by atan2; this lets rot cross the ±π seam without jumping
			// by 2π.
			newPos = (q.fromAngleNormalAxis(-angOld, Vector3f.UNIT_Y)).multLocal(newPos);
			angNew = -FastMath.atan2(newPos.getZ(), newPos.getX());

			float angMov = angNew;
			rot += angMov;

			q.fromAngleNormalAxis(angMov, Vector3f.UNIT_Y);
			// multLocal rotates rotPos in place. A move of more than π between two calls is read
			// as the shorter turn the other way.
			rotPos = q.multLocal(rotPos);

			return rot;
		}
		
		return rot;
	}

	/**
	 * Runs the same relative-angle steps as setNewRotPos but on fresh vectors, leaving rot, rotPos
	 * and q untouched. Returns 0 for a position on the pivot's vertical axis.
	 */
	public float getDiffRotPos(Vector3f pos) {
		Vector3f newPos = (pos).subtract(pivotPoint);
		newPos.setY(0);
		newPos = newPos.normalize();

		if (newPos.length() > 0) {
			float angOld = -FastMath.atan2(rotPos.getZ(), rotPos.getX());
			float angNew;

			newPos = newPos.clone();

			newPos = new Quaternion().fromAngleAxis(-angOld, Vector3f.UNIT_Y).mult(newPos);
			angNew = -FastMath.atan2(newPos.getZ(), newPos.getX());

			return angNew;
		}

		return 0;
	}

	/**
	 * reset runs first so rot is zeroed, then rotPos is replaced by the flattened direction; a
	 * position on the pivot's axis leaves everything as it was.
	 */
	public void setInitRotPos(Vector3f pos) {
		Vector3f newPos = (pos).subtract(pivotPoint);
		newPos.setY(0);
		newPos = newPos.normalize();

		if (newPos.length() > 0) {
			reset();
			rotPos = newPos;
		}
	}

	public void reset() {
		rotPos = VectorHelper.copy(Vector3f.UNIT_X, rotPos);
		rot = 0;
		rotInit = rot;
	}

	/**
	 * Saves the rotation state after the Node's own data; read must use the same keys.
	 */
	@Override
	public void write(JmeExporter ex) throws IOException {
		super.write(ex);
		OutputCapsule capsule = ex.getCapsule(this);

		capsule.write(rotPos, "rotPos", Vector3f.UNIT_X);
		capsule.write(rot, "rot", 0);
		capsule.write(pivotPoint, "pivotPoint", Vector3f.ZERO);
		capsule.write(rotInit, "rotInit", 0);
	}

	@Override
	public void read(JmeImporter im) throws IOException {
		super.read(im);
		InputCapsule capsule = im.getCapsule(this);

		rotPos = (Vector3f) capsule.readSavable("rotPos", Vector3f.UNIT_X.clone());
		rot = capsule.readFloat("rot", 0);
		pivotPoint = (Vector3f) capsule.readSavable("pivotPoint", Vector3f.ZERO);
		rotInit = capsule.readFloat("rotInit", 0);
	}

	/**
	 * Cached debug lines; they stay null until drawRotation first creates them, which is how
	 * drawRotation tells its first call from later ones.
	 */
	private Line startLineDrawRotationAux = null, capPosLineDrawRotationAux = null;
	private Vector3f shiftVertDrawRotationAux = Vector3f.UNIT_Y.mult(10);
	private Vector3f capPosDrawRotationAux = new Vector3f();
	private Vector3f pivotPointDrawRotationAux1 = new Vector3f();
	private Vector3f pivotPointDrawRotationAux2 = new Vector3f();
	private Vector3f startVectorDrawRotationAux = new Vector3f();

	/**
	 * On the first call, draws a yellow line between the first two start control points of the
	 * level path, raised 10 units. It also draws a red line from the first of those points, along
	 * the start vector turned by -cap.getShiftToFinishLine() about Y. The green cap line starts
	 * along the red one. On later calls it points along rotPos, with its length set to the cap's
	 * current distance from the first start point. The pivot and start-vector scratch fields are
	 * filled only on the first call and are reused afterwards.
	 */
	public void drawRotation(Node rootNode, AssetManager assetManager, BaseLevel level, CapHandler cap) {
		ColorRGBA startColor = ColorRGBA.Yellow, finishColor = ColorRGBA.Red, capColor = ColorRGBA.Green;

		Vector3f pivotPointAux1 = pivotPointDrawRotationAux1;
		Vector3f pivotPointAux2 = pivotPointDrawRotationAux2;
		if (startLineDrawRotationAux == null) {

			VectorHelper.copy(level.getPathTrack().getPath().getStartControlVector3f()[0].add(shiftVertDrawRotationAux),
					pivotPointAux1);
			VectorHelper.copy(level.getPathTrack().getPath().getStartControlVector3f()[1].add(shiftVertDrawRotationAux),
					pivotPointAux2);

			startLineDrawRotationAux = DrawLine.createLine(rootNode, assetManager, pivotPointAux1, pivotPointAux2,
					startColor);

			Vector3f startVectorAux = VectorHelper.copy(pivotPointAux2.subtract(pivotPointAux1),
					startVectorDrawRotationAux);
			Quaternion rot = new Quaternion().fromAngleAxis(-cap.getShiftToFinishLine(), Vector3f.UNIT_Y);

			Vector3f finishLineEndPointAux = rot.mult(startVectorAux).addLocal(pivotPointAux1);
			DrawLine.createLine(rootNode, assetManager, pivotPointAux1, finishLineEndPointAux, finishColor);
		}

		// getPhysicsLocation writes into the given scratch vector, so the cap position is read
		// without allocating.
		Vector3f capPosAux = capPosDrawRotationAux;
		cap.getCapPhysic().getPhysicsLocation(capPosAux);
		if (capPosLineDrawRotationAux == null) {

			Vector3f startVectorAux = startVectorDrawRotationAux;
			Quaternion rot = new Quaternion().fromAngleAxis(-cap.getShiftToFinishLine(), Vector3f.UNIT_Y);

			capPosAux = rot.mult(startVectorAux).addLocal(pivotPointAux1);
			capPosLineDrawRotationAux = DrawLine.createLine(rootNode, assetManager, pivotPointAux1, capPosAux,
					capColor);
		} else {
			// subtractLocal changes the scratch in place; getPhysicsLocation fills it again at the
			// next call.
			Vector3f capAux = capPosAux.subtractLocal(pivotPointAux1);
			capPosAux = rotPos.mult(capAux.length()).addLocal(pivotPointAux1);

			capPosLineDrawRotationAux.updatePoints(pivotPointAux1, capPosAux);
		}

	}

	/**
	 * Drops references; any later call to the other methods dereferences these null fields.
	 */
	public void dispose() {
		rotPos = null;
		pivotPoint = null;
		setNewRotPosNewRotPosAux = null;
		q = null;

		startLineDrawRotationAux = null;
		capPosLineDrawRotationAux = null;
		shiftVertDrawRotationAux = null;
		capPosDrawRotationAux = null;

		pivotPointDrawRotationAux1 = null;
		pivotPointDrawRotationAux2 = null;
		startVectorDrawRotationAux = null;

	}
}

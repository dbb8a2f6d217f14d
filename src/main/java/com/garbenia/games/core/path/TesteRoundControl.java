/*
 * Tracks a signed angle accumulated around a pivot in the XZ plane, using the same steps as
 * RotationControlXZVO but without serialization or debug drawing. Unlike that class, it keeps the
 * caller's pivot vector itself and starts from the shared Vector3f.UNIT_X constant.
 */
package com.garbenia.games.core.path;

import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;

public class TesteRoundControl extends Node {
	private float rotInit;
	private Vector3f rotPos = Vector3f.UNIT_X;
	private float rot = 0;
	private Vector3f pivotPoint = Vector3f.ZERO;

	private Vector3f setNewRotPosNewRotPosAux = new Vector3f();
	private Quaternion q = new Quaternion();

	public TesteRoundControl() {
	}

	public TesteRoundControl(Vector3f pivotPoint) {
		// Keeps the caller's vector, not a copy, so later changes to it move the pivot.
		this.pivotPoint = pivotPoint;
	}

	public float getRot() {
		return rot;
	}

	public float setNewRotPos(Vector3f newRotPos) {
		setNewRotPosNewRotPosAux = VectorHelper.copy(newRotPos, setNewRotPosNewRotPosAux);

		Vector3f newPos = setNewRotPosNewRotPosAux.subtractLocal(pivotPoint);
		newPos.setY(0);
		newPos.normalizeLocal();

		if (newPos.length() > 0) {
			float angOld = -FastMath.atan2(rotPos.getZ(), rotPos.getX());
			float angNew;

			newPos = (q.fromAngleNormalAxis(-angOld, Vector3f.UNIT_Y)).multLocal(newPos);
			angNew = -FastMath.atan2(newPos.getZ(), newPos.getX());

			float angMov = angNew;
			rot += angMov;

			q.fromAngleNormalAxis(angMov, Vector3f.UNIT_Y);
			// mult returns a new vector, so the UNIT_X constant that rotPos starts as is never
			// modified; multLocal here would rotate that shared constant.
			rotPos = q.mult(rotPos);

			return rot;
		}
		return rot;
	}

	/**
	 * Returns the turn from rotPos to pos in (-π, π] without changing state, or 0 when pos lies on
	 * the pivot's vertical axis.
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
			// dada mesma rotacao que  newPos ja possuia anteriormente (de acordo com rotPos), recupera apenas a diferenca
			
			angNew = -FastMath.atan2(newPos.getZ(), newPos.getX());

			return angNew;
		}

		return 0;
	}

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
		// Assigns the constant itself, which works because setNewRotPos replaces rotPos with a new
		// vector instead of rotating it in place.
		rotPos = Vector3f.UNIT_X;
		rot = 0;
		rotInit = rot;
	}
}

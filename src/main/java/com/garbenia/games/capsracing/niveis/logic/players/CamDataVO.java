package com.garbenia.games.capsracing.niveis.logic.players;

import com.garbenia.games.core.util.QuaternionHelper;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * Data used to store somes aspects of use in camera.
 * 
 * 
 */
public class CamDataVO {

	/**
	 * These three objects are never reassigned here. Getters return the held instance itself, so a
	 * caller that mutates it changes this camera state.
	 */
	private Vector3f pos = new Vector3f();
	private Quaternion rot = new Quaternion();
	private Vector3f navGuidepos = new Vector3f();
	/**
	 * Chase cam rotation. Angle in radians.
	 * 
	 */
	private float chaseCamRotation;

	/**
	 * Chase cam vertical rotation. Angle in radians.
	 * 
	 */
	private float chaseCamVRotation;
	
	/**
	 * Posição da câmera.
	 * @return
	 */
	public Vector3f getPos() {
		return pos;
	}

	/**
	 * Seta a posição da câmera.
	 * @param pos
	 */
	public void setPos(Vector3f pos) {
		VectorHelper.copy(pos, this.pos);
	}

	/**
	 * Rotação de quaternion da câmera.
	 * @return
	 */
	public Quaternion getRot() {
		return rot;
	}

	/**
	 * Seta o quaternion de rotação da câmera.
	 * @param rot
	 */
	public void setRot(Quaternion rot) {
		QuaternionHelper.copy(rot, this.rot);
	}

	/**
	 * Clears only position and rotation; navGuidepos and both chase-cam angles keep their last
	 * values.
	 */
	public void reset() {
		VectorHelper.copy(Vector3f.ZERO, pos);
		QuaternionHelper.copy(Quaternion.IDENTITY, rot);
	}

	/**
	 * Posição do nó de navegação para onde a câmera se orienta.
	 * @return
	 */
	public Vector3f getNavGuidepos() {
		return navGuidepos;
	}

	/**
	 * Seta a posição do nó de navegação para onde a câmera se orienta.
	 * @param pos
	 */
	public void setNavGuidePos(Vector3f pos) {
		VectorHelper.copy(pos, this.navGuidepos);
	}

	/**
	 * Seta a rotação de follow cam. Em radianos.
	 * @param chaseCamRotation
	 */
	void setChaseCamRotation(float chaseCamRotation) {
		// Package-private: only classes in this package can set the chase angles, though anyone
		// can read them.
		this.chaseCamRotation = chaseCamRotation;
	}

	/**
	 * Rotação de follow cam. Em radianos.
	 * @return
	 */
	public float getChaseCamRotation() {
		return chaseCamRotation;
	}

	/**
	 * Seta a rotação vertical da follow Cam. Em radianos.
	 * @param chaseCamVRotation
	 */
	void setChaseCamVRotation(float chaseCamVRotation) {
		this.chaseCamVRotation = chaseCamVRotation;
	}

	/**
	 * Rotação vertical da follow Cam. Em radianos.
	 * @return
	 */
	public float getChaseCamVRotation() {
		return chaseCamVRotation;
	}
}

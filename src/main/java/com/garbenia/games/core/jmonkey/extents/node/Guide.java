/*
 * A node whose relative moves are limited by the distance of its local translation from the
 * parent's origin: a move whose result would lie beyond Constants.TERRAIN_DIST_LIMIT is refused
 * entirely. moveToPos converts an absolute target into such a relative move.
 */
package com.garbenia.games.core.jmonkey.extents.node;

import com.garbenia.games.core.util.Constants;
import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

public class Guide extends Node {

	private Vector3f posAux = new Vector3f();

	public Spatial moveToPos(Vector3f newPos){
		Vector3f guidePos=getLocalTranslation();
		return move(newPos.getX()-guidePos.getX(),newPos.getY()-guidePos.getY(),newPos.getZ()-guidePos.getZ());
	}
	
	@Override
	public Spatial move(float x, float y, float z) {
		Vector3f pos = getLocalTranslation();
		VectorHelper.copy(pos, posAux);
		// Verifica se o guide ta acima do limite do terrain
		posAux.setX(posAux.getX() + x);
		posAux.setY(posAux.getY() + y);
		posAux.setZ(posAux.getZ() + z);
		// The would-be position is built in posAux, so the node's own translation is left
		// unchanged when the move is refused.
		if (posAux.length() > Constants.TERRAIN_DIST_LIMIT) {
			return this;
		} else {
			return super.move(x, (posAux.getY() >= Constants.TERRAIN_DIST_LIMIT ? 0
					: y), z);
		}
	}
}

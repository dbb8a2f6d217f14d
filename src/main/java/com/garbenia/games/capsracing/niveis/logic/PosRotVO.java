package com.garbenia.games.capsracing.niveis.logic;

import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;

/**
 * A position and a rotation (references, not copies). A null position means an invalid move.
 */
public class PosRotVO {

    private Vector3f pos;

    private Quaternion rot;

    public Vector3f getPos() {
        return pos;
    }

    public void setPos(Vector3f pos) {
        this.pos = pos;
    }

    public Quaternion getRot() {
        return rot;
    }

    public void setRot(Quaternion rot) {
        this.rot = rot;
    }
}

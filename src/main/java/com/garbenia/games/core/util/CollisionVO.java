/*
 * Holds one collision's position and strength in plain mutable fields. setPos stores the given
 * vector itself, so later changes to that vector show through getPos.
 */
package com.garbenia.games.core.util;

import com.jme3.math.Vector3f;

/**
 * Where a collision happened and how strong it was.
 */
public class CollisionVO {

    private Vector3f pos;

    private float intensity;

    public Vector3f getPos() {
        return pos;
    }

    public void setPos(Vector3f pos) {
        this.pos = pos;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}

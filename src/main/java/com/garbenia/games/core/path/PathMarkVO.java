package com.garbenia.games.core.path;

import com.jme3.math.Vector3f;

/**
 * A point found on the track while scanning it, with the track normal and height there.
 */
public class PathMarkVO {

    private final Vector3f point;

    private final Vector3f normal;

    private final Vector3f height;

    public PathMarkVO(Vector3f point, Vector3f normal, Vector3f height) {
        this.point = point;
        this.normal = normal;
        this.height = height;
    }

    public Vector3f getPoint() {
        return point;
    }

    public Vector3f getNormal() {
        return normal;
    }

    public Vector3f getHeight() {
        return height;
    }
}

/*
 * Static helpers that copy or zero jME vectors and rays in place, so callers can reuse objects
 * instead of allocating new ones each frame.
 */
package com.garbenia.games.core.util;

import com.jme3.math.Ray;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;

public class VectorHelper {
    /**
     * A default Ray kept as a template. resetRay copies its direction, limit and origin into the
     * ray it is given.
     */
    private static Ray rayZero = new Ray();   
    
    /**
     * Copies the components into vDest and returns vDest, so the two vectors stay separate
     * objects.
     */
    public static Vector3f copy(Vector3f vOri, Vector3f vDest){
        vDest.setX(vOri.getX());
        vDest.setY(vOri.getY());
        vDest.setZ(vOri.getZ());
        return vDest;
    }
    
    public static Vector2f copy(Vector2f vOri, Vector2f vDest){
        vDest.setX(vOri.getX());
        vDest.setY(vOri.getY());
        return vDest;
    }
    
    public static Vector3f resetVector(Vector3f v){
        // zeroes the vector in place
        v.multLocal(Vector3f.ZERO);
        return v;    
    }
    
     public static Vector2f resetVector(Vector2f v){
        // zeroes the vector in place
        v.multLocal(Vector2f.ZERO);
        return v;
    }
     
    public static Ray resetRay(Ray r){
        // The values are copied into r's own direction and origin vectors before those vectors are
        // passed back to r.
        r.setDirection(VectorHelper.copy(rayZero.getDirection(), r.getDirection()));
        r.setLimit(rayZero.getLimit());
        r.setOrigin(VectorHelper.copy(rayZero.getOrigin(), r.getOrigin()));
        return r;
    }
}

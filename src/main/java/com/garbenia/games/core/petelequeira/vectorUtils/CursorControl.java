/*
 * Holds cursor state tied to one camera: cursor position, contact point, direction and a tilt that
 * starts at Constants.MAIS10. Callers set and read each value through plain accessors.
 */
package com.garbenia.games.core.petelequeira.vectorUtils;

import com.garbenia.games.core.util.Constants;
import com.jme3.math.Vector3f;
import com.jme3.renderer.Camera;

public class CursorControl {
    private Vector3f cursorPos;
    private Vector3f contactPoint;
    private Vector3f dir;
    private float tilt=Constants.MAIS10;//10 graus
    private Camera cam;
    
    public CursorControl(Camera cam){
        this.cam=cam;
    }
    
    public Vector3f getCursorPos() {
        return cursorPos;
    }

    public Vector3f getContactPoint() {
        return contactPoint;
    }

    public Vector3f getDir() {
        return dir;
    }

    public void setCursorPos(Vector3f cursorPos) {
        this.cursorPos = cursorPos;
    }

    public void setContactPoint(Vector3f contactPoint) {
        this.contactPoint = contactPoint;
    }

    public void setDir(Vector3f dir) {
        this.dir = dir;
    }

    public float getTilt() {
        return tilt;
    }

    public void setTilt(float tilt) {
        this.tilt = tilt;
    }
    
    /**
     * Clears the vectors and restores the starting tilt but keeps the camera, so the object can be
     * reused.
     */
    public void reset(){
        this.cursorPos=null;
        this.tilt=Constants.MAIS10;//10 graus
        this.contactPoint=null;
        this.dir=null;
    }
    
    /**
     * Drops the camera and vectors for teardown; unlike reset, tilt keeps its current value.
     */
    public void dispose(){
        this.cam=null;
        this.cursorPos=null;
        this.contactPoint=null;
        this.dir=null;
    }
}

/*
 * Wraps the engine's chase camera with runtime switches: rotation and zoom requests reach the base
 * class only while their flags are on, and every input event is dropped while blockUserInput is
 * set. It also exposes the base class's protected rotation angles, so code can read the current
 * angles and set new targets without going through input.
 */
package com.garbenia.games.core.jmonkey.extents.camera;

import com.jme3.input.ChaseCamera;
import com.jme3.input.InputManager;
import com.jme3.renderer.Camera;
import com.jme3.scene.Spatial;

public class ChaseCamMod extends ChaseCamera {
    /**
     * Read by both rotateCamera and vRotateCamera, so one flag governs horizontal and vertical
     * rotation; requests made while it is false are discarded, not deferred.
     */
    private Boolean enableRotate = true;
    private Boolean enableZoom = true;
    /**
     * Checked in onAction and onAnalog ahead of the rotate and zoom flags, so while it is true no
     * input reaches the base class at all, whatever those flags say.
     */
    private boolean blockUserInput = false;

    public ChaseCamMod(Camera cam) {
        super(cam);
    }

    public ChaseCamMod(Camera cam, InputManager inputManager) {
        super(cam, inputManager);
    }

    public ChaseCamMod(Camera cam, Spatial target) {
        super(cam, target);
    }

    public ChaseCamMod(Camera cam, Spatial target, InputManager inputManager) {
        super(cam, target, inputManager);
    }

    public void disableRotate() {
        this.enableRotate = false;
    }

    public void enableRotate() {
        this.enableRotate = true;
    }

    public void disableZoom() {
        this.enableZoom = false;
    }

    public void enableZoom() {
        this.enableZoom = true;
    }

    @Override
    public void rotateCamera(float value) {
        if (this.enableRotate) {
            super.rotateCamera(value);
        }
    }

    @Override
    protected void vRotateCamera(float value) {
        if (this.enableRotate) {
            super.vRotateCamera(value);
        }
    }

    public Boolean isEnabledRotate() {
        return this.enableRotate;
    }

    @Override
    protected void zoomCamera(float value) {
        if (this.enableZoom) {
            super.zoomCamera(value);
        }
    }

    /**
     * The first value sets horizontal inversion and the second vertical; the current angles are
     * left as they are.
     */
    public void setInvertChaseCamAxis(Boolean invertXaxis, Boolean invertYaxis) {
        setInvertHorizontalAxis(invertXaxis);
        setInvertVerticalAxis(invertYaxis);
    }

    /**
     * Writes the inherited canRotate field directly instead of going through the base class's
     * input handling, so a later input event handled there may set it again.
     */
    public void setCanRotate(Boolean canRotate) {
        this.canRotate = canRotate;
    }

    public void setBlockUserInput(boolean blockUserInput) {
        this.blockUserInput = blockUserInput;
    }

    @Override
    public void onAction(String name, boolean keyPressed, float tpf) {
        if (!this.blockUserInput) {
            super.onAction(name, keyPressed, tpf);
        }
    }

    @Override
    public void onAnalog(String name, float value, float tpf) {
        if (!this.blockUserInput) {
            super.onAnalog(name, value, tpf);
        }
    }

    public float getRotation() {
        return this.rotation;
    }

    /**
     * Unlike rotateCamera, this ignores enableRotate, so a target angle is stored even while
     * rotation is disabled; setTargetVRotation below behaves the same way.
     */
    public void setTargetRotation(float target) {
        this.targetRotation = target;
    }

    public float getVRotation() {
        return this.vRotation;
    }

    public void setTargetVRotation(float target) {
        this.targetVRotation = target;
    }
}

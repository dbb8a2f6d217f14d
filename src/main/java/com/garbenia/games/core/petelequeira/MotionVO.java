/*
 * Mutable holder for one body's motion: velocity, force, impulse and location vectors, plus a
 * launch power. Setters keep the passed vector objects rather than copies, so later changes to a
 * vector the caller still holds show through the getters. The vector fields are also visible to
 * the package.
 */
package com.garbenia.games.core.petelequeira;

import com.jme3.math.Vector3f;

public class MotionVO {
    
    Vector3f vel;
    Vector3f force;
    Vector3f impulse;
    Vector3f location;    
    private float powerLaunch;

    public Vector3f getVel() {
        return vel;
    }

    public void setVel(Vector3f vel) {
        this.vel = vel;
    }

    public Vector3f getForce() {
        return force;
    }

    public void setForce(Vector3f force) {
        this.force = force;
    }

    public Vector3f getImpulse() {
        
        return impulse;
    }

    public void setImpulse(Vector3f impulse) {
        this.impulse = impulse;
    }

    public Vector3f getLocation() {
        
        return location;
    }

    public void setLocation(Vector3f location) {
        this.location = location;
    }

    public void setPowerLaunch(float intensidade) {
        this.powerLaunch=intensidade;
    }
    
}

package com.garbenia.games.core.util;

import com.jme3.math.Vector3f;

/**
 * MotionVO
 * Carrega as informacoes de movimento do carro de acordo com o plano da pista
 * para em seguida transferir esta informacao pro plano do carro.
 * Features:
 * Velocidade
 * Forca
 * Impulso
 * Posicao 
 */
public class MotionVO {

    /**
     * Held by reference: setters store the caller's vectors and getters return them, so changes
     * are shared.
     */
    Vector3f vel;
    Vector3f force;
    Vector3f impulse;
    Vector3f location;

    public MotionVO() {
    }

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
    
    
}

/*
 * Holds a single relative position value, posRel, which starts at 0, with a plain getter and
 * setter.
 */
package com.garbenia.games.capsracing.niveis.logic;

public class MovePanelsControlVO {
    
    private float posRel;
    
    public MovePanelsControlVO() {
        posRel = 0;
    }
    
    public float getPosRel() {
        return posRel;
    }

    public void setPosRel(float posRel) {
        this.posRel = posRel;
    }
    
}

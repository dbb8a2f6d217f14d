/*
 * Holds working state for finding a best launch direction: a start position, an end position and
 * the previous and final closest geometries, exposed through plain accessors. The setters store
 * the given references rather than copies, so later changes by the caller show through here. reset
 * clears all four between calculations.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;

class BestLaunchDirectionVO {

    /**
     * Null until set and again after reset, so readers must expect null.
     */
    private Vector3f bestLaunchDirectionPosOri;  //Auxiliary for calculation of the bestLaunchDirection

    
    private Vector3f bestLaunchDirectionPosFinal;  //Auxiliary for calculation of the bestLaunchDirection
    
    private Geometry prevCloseGeo;  //Auxiliary for calculation of the bestLaunchDirection
    private Geometry finalCloseGeo;  //Auxiliary for calculation of the bestLaunchDirection

    /**
     * Allocated once with the object and never cleared by reset.
     */
    private Vector3f setFinalCloseGeoAux = new Vector3f();  //Auxiliary for calculation of the bestLaunchDirection
    
    
    public Vector3f getBestLaunchDirectionPosOri() {
        return bestLaunchDirectionPosOri;
    }

    public void setBestLaunchDirectionPosOri(Vector3f bestLaunchDirectionPosOri) {
        this.bestLaunchDirectionPosOri = bestLaunchDirectionPosOri;
    }

    public Vector3f getBestLaunchDirectionPosFinal() {
        return bestLaunchDirectionPosFinal;
    }

    public void setBestLaunchDirectionPosFinal(Vector3f bestLaunchDirectionPosFinal) {
        this.bestLaunchDirectionPosFinal = bestLaunchDirectionPosFinal;
    }

    public Geometry getPrevCloseGeo() {
        return prevCloseGeo;
    }

    public void setPrevCloseGeo(Geometry prevCloseGeo) {
        this.prevCloseGeo = prevCloseGeo;
    }

    public Geometry getFinalCloseGeo() {
        return finalCloseGeo;
    }

    public void setFinalCloseGeo(Geometry finalCloseGeo) {
        this.finalCloseGeo = finalCloseGeo;
    }
    
    void reset() {
        // Only the four shared references are dropped; the preallocated auxiliary vector is kept.
        this.bestLaunchDirectionPosOri = null;
        this.bestLaunchDirectionPosFinal = null;
        this.prevCloseGeo = null;
        this.finalCloseGeo = null;
    }
}

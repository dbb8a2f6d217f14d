/*
 * Describes one path segment: start and end ids and positions, the scene node, a direction flag
 * that defaults to forward, and two distances. Positions are copied into vectors the object owns,
 * but the getters return those same vectors, so a caller that changes them changes the path.
 */
package com.garbenia.games.capsracing.niveis.logic;

import com.garbenia.games.core.util.VectorHelper;
import com.jme3.math.Vector3f;
import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

public class PathVO {
    
    private int startId;
    
    private int endId;

    /**
     * com.jme3.scene.Node path node
     */
    private Node pathNode;
    
    private boolean foward = true;
    
    private float distance;
    
    private float walkingDistance;
            
    /**
     * Owned vectors: setStartPos and setEndPos copy values into them and never replace them with
     * the caller's reference.
     */
    private Vector3f startPos = new Vector3f();
    
    private Vector3f endPos = new Vector3f();

    public int getStartId() {
        return startId;
    }
    
    public int getEndId() {
        return endId;
    }

    public Vector3f getStartPos() {
        return startPos;
    }

    public void setStartPos(Vector3f startPos) {
        VectorHelper.copy(startPos, this.startPos);
    }

    public Vector3f getEndPos() {
        return endPos;
    }

    public void setEndPos(Vector3f endPos) {
        VectorHelper.copy(endPos, this.endPos);
    }
    
    public void setNode(Node pathNode) {
        this.pathNode = pathNode;
    }
    
    public void setFowarDir(boolean foward) {
        this.foward = foward;
    }
    
    public boolean isFowardDir() {
        return this.foward;
    }
    
    /**
     * Returns the Node set by setNode, typed as Spatial, or null if none was set.
     */
    public Spatial getNode() {
        return pathNode;
    }

    /**
     * Package-private: only classes in this package can set the ids.
     */
    void setStartId(int startId) {
        this.startId = startId;
    }

    void setEndId(int endId) {
        this.endId = endId;
    }
    
    public void setDistance(float distance) {
        this.distance = distance;
    }
    
    public float getDistance() {
        return distance;
    }
    
    public void setWalkingDistance(float walkingDistance) {
        this.walkingDistance = walkingDistance;
    }
    
    public float getWalkingDistance() {
        return walkingDistance;
    }
}

/*
 * Merges the node's geometries through jME's GeometryBatchFactory and returns the result as a
 * spatial.
 */
package com.garbenia.games.core.util;

import com.jme3.scene.Node;
import com.jme3.scene.Spatial;

import jme3tools.optimize.GeometryBatchFactory;

public class MeshHelper {

    public static Spatial optimizeMesh(Node pistaModel) {
        return GeometryBatchFactory.optimize(pistaModel);
    }
    
}

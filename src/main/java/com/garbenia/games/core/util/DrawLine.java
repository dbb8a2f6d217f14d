/*
 * Static helpers build jME debug geometry: line segments, closed polylines and arrows, each with
 * an unshaded single-colour material. Most overloads also attach the new Geometry to the given
 * parent node, and the overloads that take a contact point lift the segment above that point
 * before drawing it.
 */
package com.garbenia.games.core.util;

import com.jme3.asset.AssetManager;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Node;
import com.jme3.scene.debug.Arrow;
import com.jme3.scene.shape.Line;

public class DrawLine {

    /**
     * Shared by every caller of the uncoloured contact-point overload, so consecutive lines from
     * anywhere in the game alternate between red and blue.
     */
    private static boolean changeColor = false;
    
    /**
     * Builds only the mesh; the caller must wrap it in a Geometry and give it a material before it
     * can render. setDynamic marks the buffers for later updates.
     */
    public static Line createLine(Vector3f start, Vector3f end) {
        Line guideVector = new Line(start, end);
        guideVector.setLineWidth(10);
        guideVector.setDynamic();
        return guideVector;
    }
    
    /**
     * Returns the Line mesh so the caller can move its endpoints later, while the Geometry holding
     * it is already in the scene.
     */
    public static Line createLine(Node parentNode, AssetManager assetManager, Vector3f start, Vector3f end, ColorRGBA color) {
        Line guideVector = new Line(start, end);
        guideVector.setLineWidth(10);
        guideVector.setDynamic();
        Geometry guideVectorGeo = new Geometry("Origin vector", guideVector);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        guideVectorGeo.setMaterial(mat);
        parentNode.attachChild(guideVectorGeo);
        return guideVector;
    }

    public static void createLine(Node parentNode, AssetManager assetManager, Vector3f start, Vector3f end, ColorRGBA color, float lineWidth) {
        Line guideVector = new Line(start, end);
        guideVector.setLineWidth(lineWidth);
        guideVector.setDynamic();
        Geometry guideVectorGeo = new Geometry("Origin vector", guideVector);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        guideVectorGeo.setMaterial(mat);
        parentNode.attachChild(guideVectorGeo);
    }
    
    public static void createLine(Node parentNode, AssetManager assetManager, Vector3f start, Vector3f end, Vector3f contactPoint) {
        Vector3f offset = Vector3f.UNIT_Y.clone();
        // The offset becomes (0, contactY + 2, 0), because setY overwrites the 1 cloned from
        // UNIT_Y. Example: a contact point with y=1 raises both endpoints by 3.
        offset.setY(contactPoint.getY() + 2);
        Line guideVector = new Line(start.add(offset), end.add(offset));
        guideVector.setLineWidth(10);
        guideVector.setDynamic();
        Geometry guideVectorGeo = new Geometry("Origin vector", guideVector);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        if (changeColor) {
            mat.setColor("Color", ColorRGBA.Blue);
        } else {
            mat.setColor("Color", ColorRGBA.Red);
        }
        // Flips after each line so the next call uses the other colour.
        changeColor = !changeColor;
        guideVectorGeo.setMaterial(mat);
        parentNode.attachChild(guideVectorGeo);
    }
    
    public static void createLine(Node parentNode, AssetManager assetManager, Vector3f start, Vector3f end, Vector3f contactPoint, ColorRGBA color) {
        Vector3f offset = Vector3f.UNIT_Y.clone();
        offset.setY(contactPoint.getY() + 2);
        Line guideVector = new Line(start.add(offset), end.add(offset));
        guideVector.setLineWidth(10);
        guideVector.setDynamic();
        Geometry guideVectorGeo = new Geometry("Origin vector", guideVector);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        guideVectorGeo.setMaterial(mat);
        parentNode.attachChild(guideVectorGeo);
    }
    
    /**
     * Connects each point to the next and then the last point back to the first. Example: A, B, C
     * draws AB, BC and CA. Two points draw the same segment twice, and one or zero points draw
     * nothing.
     */
    public static void createPolyLine(Node parentNode, AssetManager assetManager, Vector3f[] points, ColorRGBA color) {
        int num = points.length;
        for (int idx = 0; idx < num - 1; idx++) {
            createLine(parentNode, assetManager, points[idx], points[idx + 1], color);
        }
        
        if (num > 1) {
            createLine(parentNode, assetManager, points[points.length - 1], points[0], color);
        }
    }
    
    /**
     * The arrow extends from the geometry's origin to dir scaled by scalar. It is returned
     * unattached, so the caller must place it and attach it.
     */
    public static Geometry getArrow(ColorRGBA color, Vector3f dir, float scalar, AssetManager assetManager) {
        Arrow arrow = new Arrow(dir.mult(scalar));
        Geometry arrowGeo = new Geometry("arrow", arrow);
        Material mat = new Material(assetManager, "Common/MatDefs/Misc/Unshaded.j3md");
        mat.setColor("Color", color);
        arrowGeo.setMaterial(mat);
        return arrowGeo;
    }
    
}

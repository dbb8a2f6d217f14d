/*
 * Finds the angle between two opposite unit vectors and prints it in degrees, 180, and then its
 * cosine, -1.
 */
package com.garbenia.games.capsracing.testes;

import com.jme3.math.FastMath;
import com.jme3.math.Vector3f;

public class VectorTese {

    public static void main(String[] arg) {
        Vector3f v1 = new Vector3f(-0.5f, 0, 0);
        v1.normalizeLocal();

        Vector3f v2 = new Vector3f(0.5f, 0, 0);
        v2.normalizeLocal();

        float ang = v1.angleBetween(v2);

        // Multiplying by 57.295776, which is 180 over pi, converts radians to degrees.
        System.out.println(57.295776f * ang);
        System.out.println(FastMath.cos(ang));
    }
}

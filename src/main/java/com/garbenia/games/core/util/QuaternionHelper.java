/*
 * Static helpers that overwrite an existing Quaternion in place without allocating a new one.
 */
package com.garbenia.games.core.util;

import com.jme3.math.Quaternion;

public class QuaternionHelper {
    
    /**
     * Multiplying by the zero quaternion clears every component, and adding qOri then leaves qDest
     * equal to qOri.
     */
    public static Quaternion copy(Quaternion qOri, Quaternion qDest){
        qDest.multLocal(Quaternion.ZERO);
        qDest.addLocal(qOri);
        return qDest;
    }
    
    
    public static Quaternion resetQuaternion(Quaternion qOri){
        qOri.multLocal(Quaternion.ZERO);
        return qOri;
    }
}

/*
 * Effect applied each frame to a target of type E, then stopped.
 */
package com.garbenia.games.core.fx;

public interface FX<E> {

    abstract void execute(E target, float tpf);
    
    public abstract void stop(E target);
}

package com.garbenia.games.core.util;

/**
 * A Simple listener for listener patter
 * 
 */
public abstract class Listener<T> {
    /**
     * Receives the value each time the listener is notified.
     */
    public abstract void update(T t);
}

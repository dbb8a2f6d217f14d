/*
 * Base for Runnable jobs that act on a target fixed at construction.
 */
package com.garbenia.games.android.tasks;

public abstract class Task<E> implements Runnable {
    protected E target;

    public Task(E target) {
        this.target = target;
    }
}

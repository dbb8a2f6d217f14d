/*
 * Base for runnables that act on one target given at construction.
 */
package com.garbenia.games.capsracing.android.tasks;

public abstract class Task<E> implements Runnable {

	protected E target;

	public Task(E target){
		this.target = target;
	}


}

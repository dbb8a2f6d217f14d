package com.garbenia.games.core.level;

/**
 * Abstract task to perform in thread
 * 
 */
public abstract class LoadTask<T> {

	/** Task-related name for this task **/
	private final String taskName;

	/** Target of this loading task **/
	@SuppressWarnings("unused")
	private T target;

	/**
	 * Executes this task
	 */
	public abstract void load();

	/**
	 * Create a new abstract loading task using this name
	 * 
	 * @param target
	 *            Target object
	 * @param taskName
	 *            Task-related name for this task
	 * 
	 */
	public LoadTask(T target, String taskName) {
		this.target = target;
		// taskName is fixed at construction; getTaskName returns exactly the value given, null
		// included.
		this.taskName = taskName;
	}

	/**
	 * Retrieve the task name
	 * 
	 * @return Task-related name for this task
	 */
	public String getTaskName() {
		return taskName;
	}

}

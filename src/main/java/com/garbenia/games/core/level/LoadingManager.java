/*
 * Runs an ordered list of load tasks one at a time and reports progress as a fraction plus the
 * name of the last task run. Each loadNextTask call advances a shared index and runs the next
 * task. Extension tasks go into both lists, so they run in the normal sequence, and
 * flushExtensionLoadTasks later removes them and moves the index back onto what remains. The
 * in-progress flag is only a marker set by beginLoad and endLoad and is not linked to the index.
 */
package com.garbenia.games.core.level;

import java.util.ArrayList;
import java.util.List;

public class LoadingManager {

	private boolean loadInProgress;
	private List<LoadTask> loadLevelTasks = new ArrayList<LoadTask>();
	private List<LoadTask> loadLevelExtensionTasks = new ArrayList<LoadTask>();
	/**
	 * -1 means no task has run yet; loadNextTask increments before reading, so its first call runs
	 * index 0.
	 */
	private int loadIdx = -1;
	private float loadPercent = 0;
	private String lastTaskLoaded = "";
	
	public float getLoadPercent() {
		return loadPercent;
	}
	public String getLastTaskLoaded() {
		return lastTaskLoaded;
	}
	
	public void addLevelTask(LoadTask loadTask) {
		loadLevelTasks.add(loadTask);
	}
	
	public void removeLevelTask(LoadTask loadTask) {
		loadLevelTasks.remove(loadTask);
	}
	
	public void addLevelExtensionTask(LoadTask loadTask) {
		loadLevelExtensionTasks.add(loadTask);
		loadLevelTasks.add(loadTask);
	}
	
	public void loadNextTask() {
		if (loadLevelTasks.size() > 0 && loadIdx < loadLevelTasks.size() - 1) {
			loadIdx++;
			loadLevelTasks.get(loadIdx).load();
			// Fraction of tasks run so far, e.g. 4 tasks after running index 1 gives (1+1)/4 =
			// 0.5.
			loadPercent = ((float)loadIdx+1) / loadLevelTasks.size();
			lastTaskLoaded = loadLevelTasks.get(loadIdx).getTaskName();
		}
	}
	
	public boolean isLoadInProgress() {
		return loadInProgress;
	}
	
	public void beginLoad() {
		loadInProgress = true;
	}
	
	public void endLoad() {
		loadInProgress = false;
	}
	
	public boolean isLoadingComplete() {
		// Is false for an empty list even though the index then equals size-1 (-1), so an empty
		// load never counts as complete.
		return loadLevelTasks.size() > 0 && loadIdx == loadLevelTasks.size() - 1;
	}
	
	void flushExtensionLoadTasks() {
		if (loadLevelExtensionTasks.size() > 0) {
			loadLevelTasks.removeAll(loadLevelExtensionTasks);
			loadLevelExtensionTasks.clear();
			// Points the index at the last remaining task, so isLoadingComplete reports the
			// shortened list as fully loaded.
			loadIdx = loadLevelTasks.size()-1;
			lastTaskLoaded = loadLevelTasks.get(loadLevelTasks.size()-1).getTaskName();
		}
	}
	
	public void clear() {
		loadLevelTasks.clear();
		loadLevelExtensionTasks.clear();
		loadIdx = -1;
		loadPercent = 0;
		lastTaskLoaded = "";
	}
}

/*
 * Shows the image selection fragment with the data handed over through setFilesListInfo, which
 * must be called before each run. run clears the three fields after use, so a repeated run without
 * new data passes nulls. It then unblocks the screen transition control.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.capsracing.vo.FilesListInfo;

public class TaskShowImageSelectionView extends Task<Level> {

	private FilesListInfo filesListInfo;
	private String restURL;
	private String frgTAG;
	
	public TaskShowImageSelectionView(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		target.showImagesSelectionFragment(frgTAG, restURL, filesListInfo);
		filesListInfo=null;
		restURL=null;
		frgTAG=null;
		target.getScreenTransitionControl().unBlocked();
	}

	public void setFilesListInfo(String frgTAG, String restURL,
			FilesListInfo filesListInfo){
		this.filesListInfo=filesListInfo;
		this.frgTAG=frgTAG;
		this.restURL=restURL;
	}
	
}

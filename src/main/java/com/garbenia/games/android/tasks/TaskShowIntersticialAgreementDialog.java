/*
 * Shows the agreement dialog once image URLs are set with setData; the URLs are registered for
 * loading on resume before the dialog appears, and are cleared afterwards. With no data, the run
 * only unblocks the screen transition control.
 */
package com.garbenia.games.android.tasks;

import com.garbenia.capsracing.Level;
import com.garbenia.games.android.managers.bitmaps.util.ImgURLsVO;

public class TaskShowIntersticialAgreementDialog extends Task<Level> {

	private ImgURLsVO imgVO;
	
	public TaskShowIntersticialAgreementDialog(Level target) {
		super(target);
	}

	@Override
	public synchronized void run() {
		if (imgVO == null) {
			target.getScreenTransitionControl().unBlocked();
		} else {
			target.getScreenTransitionControl().setImagesLoadOnResume(imgVO);
			target.showIntersticialAgreementDialog();
			target.getScreenTransitionControl().unBlocked();
			imgVO=null;
		}
	}

	public void setData(ImgURLsVO imgVO) {
		this.imgVO=imgVO;
	}
}

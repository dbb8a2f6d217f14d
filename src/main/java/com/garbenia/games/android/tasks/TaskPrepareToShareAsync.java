/*
 * Copies the share icon off the UI thread and, on success, opens the share flow with that icon and
 * a fixed store link. It ignores its parameters and uploads nothing.
 */
package com.garbenia.games.android.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.R;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.core.util.Constants;

import java.io.File;

public class TaskPrepareToShareAsync extends AsyncTask<String, Void, String> {

	private Level target;
	private Uri fileIconUri;
	/**
	 * Stays -1 unless the icon copy fails; onPostExecute shows a toast only for a value other than
	 * -1.
	 */
	private int errorCode=-1;
	
	public TaskPrepareToShareAsync(Level target) {
		super();
		this.target=target;
	}

	@Override
	protected String doInBackground(String... params) {
		ScreenTransitionControl stc = target.getScreenTransitionControl();
		String ret="error";
		
		final String shareIcon = stc.copyFileIcon();
		if(shareIcon==null){
			errorCode=R.string.msg_0000007;
		}else{
			File shareIconFile = new File(shareIcon);
			final Uri fileIconUri;
			// Only icons under the internal public directory go through the FileProvider, whose
			// authority must match the app's declared provider; any other path gets a file URI.
			if(shareIcon.contains(target.getFilesDir()+ File.separator +Constants.PUBLIC_DIR)) {
				fileIconUri = FileProvider.getUriForFile(target, "com.garbenia.games.capsracing.fileprovider", shareIconFile);
			} else {
				fileIconUri = Uri.fromFile(shareIconFile);
			}
			this.fileIconUri=fileIconUri;
			ret="sucess";
		}
		
		return ret;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ScreenTransitionControl stc = target.getScreenTransitionControl();
		// doInBackground returns this exact marker on success and "error" otherwise.
		if (result.equalsIgnoreCase("sucess")) {
			stc.share(fileIconUri, "https://play.google.com/store/apps/details?id=com.garbenia.capsracing");
		} else {
			if(errorCode!=-1){
				ScreenFactory.showToast(errorCode, target);
			}
		}
	}
	
}

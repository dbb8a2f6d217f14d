/*
 * Prepares a file for sharing off the UI thread and passes the result to the share flow on the UI
 * thread. doInBackground compacts the file named by the first parameter, copies the share icon,
 * uploads the compacted file and keeps the icon URI and returned URL in fields. onPostExecute then
 * shares them or shows a toast for errorCode, and always releases the share lock.
 */
package com.garbenia.games.android.tasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.R;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.capsracing.android.util.HttpResultVO;
import com.garbenia.games.core.util.Constants;

import java.io.File;

public class TaskPrepareFileToShareAsync extends AsyncTask<String, Void, String> {

	private Level target;
	private Uri fileIconUri;
	private String fileURL;
	/**
	 * -1 means no message: a failure that leaves it at -1 shows no toast.
	 */
	private int errorCode=-1;
	
	public TaskPrepareFileToShareAsync(Level target) {
		super();
		this.target=target;
	}

	@Override
	protected String doInBackground(String... params) {
		File requestFile=null;
		ScreenTransitionControl stc = target.getScreenTransitionControl();
		stc.unBlocked();
		stc.unpauseGame();
		String ret="error";
		
		if(params!=null){
			String filePath=params[0];
			try{
				requestFile = stc.compactFile(filePath);
				if(requestFile==null){
					errorCode=R.string.msg_0000007;
				}else{
					String shareIcon = stc.copyFileIcon();
					if(shareIcon==null){
						errorCode=R.string.msg_0000007;
					}else{
						File shareIconFile = new File(shareIcon);
						final Uri fileIconUri;
						// Icons under the video directory in internal files go through the
						// FileProvider, whose authority string must match the provider declared
						// for the app; other paths get a plain file URI.
						if(shareIcon.contains(target.getFilesDir()+ File.separator +Constants.VIDEO_DIR)) {
							fileIconUri = FileProvider.getUriForFile(target, "com.garbenia.games.capsracing.fileprovider", shareIconFile);
						} else {
							fileIconUri = Uri.fromFile(shareIconFile);
						}
						HttpResultVO resultado = stc.uploadFile(requestFile);
						// A null URL counts as an upload failure, and the result's own error code
						// becomes the toast message.
						fileURL = resultado.getResult();
						if(fileURL!=null){
							this.fileIconUri=fileIconUri;
							ret="sucess";
						}else{
							errorCode=resultado.getErrorCode();
						}
					}
				}
			} finally {
				// Runs on every path after compaction, so the compacted copy is deleted whether
				// the upload succeeds or not.
				if(requestFile!=null && requestFile.exists()){
					requestFile.delete();
				}
			}
		}else{
			errorCode=R.string.msg_0000014;
		}
		
		
		return ret;
	}
	
	@Override
	protected void onPostExecute(String result) {
		ScreenTransitionControl stc = target.getScreenTransitionControl();
		try {
			if (result.equalsIgnoreCase("sucess")) {
				stc.share(fileIconUri, fileURL);
			} else {
				if(errorCode!=-1){
					ScreenFactory.showToast(errorCode, target);
				}
			}
		} finally{
			stc.unBlockShare();
		}
	}
	
}

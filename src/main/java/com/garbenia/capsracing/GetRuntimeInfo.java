package com.garbenia.capsracing;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garbenia.games.android.tasks.TaskShowToast;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.capsracing.android.util.HttpResultVO;
import com.garbenia.games.capsracing.android.util.HttpUtil;

import java.io.File;
import java.util.Date;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GetRuntimeInfo extends Activity {
	private String playFile = new String();
	private String playFileOrigem = "none";
	/** The download of an http replay, which startGame waits for. */
	private Thread download;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		FrameLayout fLayout = new FrameLayout(this);
		FrameLayout.LayoutParams fLParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,Gravity.CENTER);
		
		GLSurfaceView mGLView = new GLSurfaceView(this);
		mGLView.setRenderer(getRenderer());
		fLayout.addView(mGLView, fLParams);
		
		FrameLayout loading = (FrameLayout) this.getLayoutInflater().inflate(R.layout.activity_get_runtime_info, null);
		fLayout.addView(loading, fLParams);
		
		setContentView(fLayout);
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		handleViewIntent();
	}
	
	/**
	 * Parses the incoming intent and determines how to handle the files
	 */
	private void handleViewIntent() {
	
		// Get the Intent action
		Intent mIntent = getIntent();
		String action = mIntent.getAction();
		/*
		 * For ACTION_VIEW, the Activity is being asked to display data.
		 * Get the URI.
		 */
		if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
		// Get the URI from the Intent
			final Uri beamUri = mIntent.getData();
		/*
		 * Test for the type of URI, by getting its scheme value
		 */
			if (TextUtils.equals(beamUri.getScheme(), "file")) {
				playFile = handleFileURI(beamUri);
			} else if (TextUtils.equals(beamUri.getScheme(), "http")) {
				download = new Thread(new Runnable() {
					@Override
					public void run() {
						playFile = handleHttpURI(beamUri);
					}
				});
				download.start();
			} else if (TextUtils.equals(beamUri.getScheme(), "content")) {
				playFile = handleContentURI(beamUri);
			}
		}
	}
	
	/**
	 * Handles a request to view a file that arrives through a "file" URI
	 */
	private String handleFileURI(Uri beamUri) {
		// Get the file path from the URI
		if(beamUri!=null){
			playFile = beamUri.getPath();
			playFileOrigem="file";
		}
		return playFile;
	}
	
	/**
	 * Handles a request to view a file that arrives through a "http" URI
	 */
	private String handleHttpURI(Uri beamUri) {
		//Mostra um toast informando
		TaskShowToast toast = new TaskShowToast(this);
		toast.setMsgId(R.string.msg_0000010);
		runOnUiThread(toast);
		//faz o download do arquivo
		
		String url = beamUri.toString();

		File tempDir = new File(getFilesDir()+File.separator+"uploaded");
		tempDir.mkdir();
		File tempFile = null;
		if (url.contains(com.garbenia.games.core.util.Constants.VIDEO_FILE_EXTENSION_Z)) {
			tempFile = new File(tempDir.getPath()+File.separator
						+"temp_"+(new Date().getTime())
						+com.garbenia.games.core.util.Constants.VIDEO_FILE_EXTENSION_Z);
		}
		else {
			tempFile = new File(tempDir.getPath()+File.separator
					+"temp_"+(new Date().getTime())
					+com.garbenia.games.core.util.Constants.VIDEO_FILE_EXTENSION);
		}
		HttpResultVO resultado = HttpUtil.downloadFile(url, null, tempFile, this);
		
		//player o arquivo baixado
		if(resultado.getResult()!=null){
			playFile = tempFile.getPath();
			playFileOrigem="http";
		}else{
			//Se o download falhar, mostra um toast
			toast = new TaskShowToast(this);
			toast.setMsgId(R.string.msg_0000011);
			runOnUiThread(toast);
		}
		tempFile.deleteOnExit();
		
		return playFile;
	}
	
	/**
	 * Handles a request to view or open a file that arrives through a "content"
	 * URI.
	 */
	private String handleContentURI(Uri beamUri) {
		if (TextUtils.equals(beamUri.getAuthority(), MediaStore.AUTHORITY)) {
			// Get the column that contains the file name
			String[] projection = { MediaStore.MediaColumns.DATA };
			Cursor pathCursor = getContentResolver().query(beamUri, projection,null, null, null);
			/*
			* If the file Uri isn't null, get its path
			*/
			if (pathCursor != null && pathCursor.moveToFirst()) {
				// Get the column index in the Cursor
				int columnIndex = pathCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				// Get the full file name including path
				playFile = pathCursor.getString(columnIndex);
				playFileOrigem="content";
				pathCursor.close();
				return playFile;
			}
			if (pathCursor != null) {
				pathCursor.close();
			}
		}
		
		return playFile;
	}
	
	private GLSurfaceView.Renderer getRenderer(){
		return new GLSurfaceView.Renderer() {
			Random aleatorio = new Random();
			private boolean gameStarted = false;
			
			@Override
			public void onDrawFrame(GL10 gl) {
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			}
			@Override
			public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {}
			@Override
			public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
				if(!gameStarted){
					gameStarted = true;
				
					float r = 0;
					float g = 0;
					float b = 0;
					
					gl.glClearColor(r, g, b, 1f);
					
					Log.d("GL", "GL_RENDERER = " + gl.glGetString(GL10.GL_RENDERER));
					Log.d("GL", "GL_VENDOR = " + gl.glGetString(GL10.GL_VENDOR));
					Log.d("GL", "GL_VERSION = " + gl.glGetString(GL10.GL_VERSION));
					Log.i("GL", "GL_EXTENSIONS = " + gl.glGetString(GL10.GL_EXTENSIONS));
					
					startGame(gl);
				}
			}
		};
	}

	/**
	 * inicia o jogo.
	 */
	protected void startGame(GL10 gl) {
		Intent it = new Intent(this,Level.class);
		if (download != null) {
			try {
				download.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		
		Bundle parameters = new Bundle();
		parameters.putString(String.valueOf(GL10.GL_RENDERER), gl.glGetString(GL10.GL_RENDERER));
		parameters.putString(String.valueOf(GL10.GL_EXTENSIONS), gl.glGetString(GL10.GL_EXTENSIONS));
		
		parameters.putString("play_file", playFile);
		parameters.putString("origem", playFileOrigem);
		
		it.putExtras(parameters);
		
		try {
			startActivity(it);
		}catch(IllegalStateException e){
			Log.e("ContentValues", e.getMessage(), e);
			ScreenFactory.showToast(R.string.msg_0000119, this);
		}
		finish();
	}
}

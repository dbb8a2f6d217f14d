/*
 * Shows a dialog that lists the replay files oldest first and offers Play, Save, Share and Open
 * buttons. onCreate builds the touch listeners, and onCreateView attaches them to the inflated
 * buttons, so onCreate must run first. Play, Save and Share start unclickable with dimmed labels.
 * Clicking a list row toggles a single selection held in selectedItem, which makes those buttons
 * live. When a button is released, its animation runs, and when the animation ends the dialog is
 * dismissed and the Level's screen transition control plays, saves or shares the selected file, or
 * shows the open dialog. If dismissing fails or nothing is selected, the control is unblocked
 * instead. Cancelling the dialog unpauses the game.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.adapter.ReplayListAdapter;
import com.garbenia.games.capsracing.android.adapter.ReplayListAdapter.ViewHolder;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.capsracing.android.util.FileUtil;
import com.garbenia.games.core.level.GameApp;
import com.garbenia.games.core.util.Callback;

import java.io.File;
import java.util.Arrays;

public class ReplayDialogFragment extends DialogFragment {
	
	/**
	 * These listeners are created in onCreate, before any view exists, and are attached to the
	 * buttons in onCreateView.
	 */
	private OnTouchListener btnPlayTouchListener; 
	private OnTouchListener btnSaveTouchListener; 
	private OnTouchListener btnShareTouchListener; 
	private OnTouchListener btnOpenTouchListener; 
	
	private TextView textPlay;
	private TextView textSave;
	private TextView textShare;
	
	private ImageView imgBtnPlay;
	private ImageView imgBtnSave;
	private ImageView imgBtnShare;
	
	/**
	 * The holder of the row that is checked now, or null when no row is checked. The
	 * end-of-animation handlers read it to learn which file to act on.
	 */
	private ViewHolder selectedItem; 
	
	
    public static ReplayDialogFragment newInstance(int style, int theme) {
    	ReplayDialogFragment f = new ReplayDialogFragment();

        f.setStyle(style, theme);
        
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
    	// The hosting activity must be a Level, or this cast throws. The anonymous classes below
    	// capture it.
    	final Level level = (Level)getActivity();
        
    	// This callback goes to touchBtn as the third argument, beside the release callback. It
    	// only plays the scale animation on the Play button's frame.
    	final Callback<View> btnPlayTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnPlay);
			}
		};    	
		final Callback<View> btnPlayUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator btnScale = ScreenAnimations.animTouchBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnPlay);
				// The action waits until the release animation has finished. The Level is handed
				// to the listener and read back as target.
				btnScale.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						// If dismissing throws, the transition control is unblocked and the action
						// is dropped, so the screen is not left blocked with the dialog still
						// open.
						try {
							dismiss();
						} catch (Throwable e) {
							target.getScreenTransitionControl().unBlocked();
							return;
						}
						Level level = target;
						// The selection is read when the animation ends, not when the button was
						// touched, so a row unchecked in between leads to the unBlocked path.
						ViewHolder vh = selectedItem;
						if (vh != null)
						{
							level.getScreenTransitionControl().playReplay(vh.mi.getFilePath());
						}
						else
						{
							level.getScreenTransitionControl().unBlocked();
						}
					}
				});
				
			}
		};   		
        btnPlayTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Play, Save and Share stay unclickable until a row is checked. A touch on a
				// disabled button is still consumed by returning true, but it does nothing.
				if (v.isClickable())
				{
					level.getScreenTransitionControl().touchBtn(v, event, btnPlayTouchCallback, btnPlayUnTouchCallback);
				}
				
				return true;
			}
		};        
		
    	final Callback<View> btnSaveTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnSave);
			}
		};    	
		final Callback<View> btnSaveUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator btnScale = ScreenAnimations.animTouchBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnSave);
				btnScale.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						try {
							dismiss();
						} catch (Throwable e) {
							target.getScreenTransitionControl().unBlocked();
							return;
						}
						Level level = target;						
						ViewHolder vh = selectedItem;
						if (vh != null)
						{
							// Save passes the replay as a File, while Play and Share pass the path
							// string.
							level.getScreenTransitionControl().showSaveAsDlg(new File(vh.mi.getFilePath()));
						}
						else
						{
							level.getScreenTransitionControl().unBlocked();
						}						
					}
				});
				
			}
		};   		
        btnSaveTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (v.isClickable())
				{
					level.getScreenTransitionControl().touchBtn(v, event, btnSaveTouchCallback, btnSaveUnTouchCallback);
				}
				
				return true;
			}
		};      
		
    	final Callback<View> btnShareTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnShare);
			}
		};    	
		final Callback<View> btnShareUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator btnScale = ScreenAnimations.animTouchBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnShare);
				btnScale.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						try {
							dismiss();
						} catch (Throwable e) {
							target.getScreenTransitionControl().unBlocked();
							return;
						}
						Level level = target;						
						ViewHolder vh = selectedItem;
						if (vh != null)
						{
							level.getScreenTransitionControl().shareFile(vh.mi.getFilePath());
						}
						else
						{
							level.getScreenTransitionControl().unBlocked();
						}							
					}
				});
				
			}
		};   		
        btnShareTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (v.isClickable())
				{
					level.getScreenTransitionControl().touchBtn(v, event, btnShareTouchCallback, btnShareUnTouchCallback);
				}
				
				return true;
			}
		};  
		
		
    	final Callback<View> btnOpenTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnOpen);
			}
		};    	
		final Callback<View> btnOpenUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				Animator btnScale = ScreenAnimations.animTouchBotton(ReplayDialogFragment.this, R.id.frmLayoutBtnOpen);
				btnScale.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator arg0) {
						// Open does not depend on a selected replay. Here showOpenDlg sits inside
						// the try, so a failure in either dismiss or showOpenDlg unblocks the
						// control.
						try {
							dismiss();
							Level level = target;
							
							level.getScreenTransitionControl().showOpenDlg();
							
						} catch (Throwable e) {
							target.getScreenTransitionControl().unBlocked();
							return;
						}
					}
				});
				
			}
		};   		
        btnOpenTouchListener = new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// No isClickable check here, because the Open button is never made unclickable.
				level.getScreenTransitionControl().touchBtn(v, event, btnOpenTouchCallback, btnOpenUnTouchCallback);
				
				return true;
			}
		};        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Level level = (Level)getActivity();
    	
        View v = inflater.inflate(R.layout.activity_replay_dialog, container, false);

        ImageView btnPlayView = (ImageView)v.findViewById(R.id.btnPlaySinglePlayer1);
        btnPlayView.setOnTouchListener(btnPlayTouchListener);
        // Disabled until a row is checked. The list click handler turns these three buttons on and
        // off together.
        btnPlayView.setClickable(false);
        imgBtnPlay = btnPlayView;
        
        ImageView btnSaveView = (ImageView)v.findViewById(R.id.imgBtnSave);
        btnSaveView.setOnTouchListener(btnSaveTouchListener);
        btnSaveView.setClickable(false);
        imgBtnSave = btnSaveView;
        
        ImageView btnShareView = (ImageView)v.findViewById(R.id.imgBtnShare);
        btnShareView.setOnTouchListener(btnShareTouchListener);
        btnShareView.setClickable(false);
        imgBtnShare = btnShareView;
        
        
        ImageView btnOpenView = (ImageView)v.findViewById(R.id.imgBtnOpen);
        btnOpenView.setOnTouchListener(btnOpenTouchListener);
        
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");        
		
		TextView tv = (TextView)v.findViewById(R.id.msgId2);
		tv.setTypeface(tf);
		
		TextView tsub = (TextView)v.findViewById(R.id.textBtnPlay);
		tsub.setTypeface(tf);
		// Half alpha marks the label of a disabled button, and the click handler raises it to 1.0
		// on selection. The Open label is never dimmed.
		tsub.setAlpha(0.5f);
		textPlay = tsub;

		tsub = (TextView)v.findViewById(R.id.textBtnSave);
		tsub.setTypeface(tf);
		tsub.setAlpha(0.5f);		
		textSave = tsub;
		
		tsub = (TextView)v.findViewById(R.id.textBtnShare);
		tsub.setTypeface(tf);
		tsub.setAlpha(0.5f);		
		textShare = tsub;
		
		tsub = (TextView)v.findViewById(R.id.textBtnOpen);
		tsub.setTypeface(tf);
		
		final ListView listFiles = (ListView)v.findViewById(R.id.listFiles);
		final GameApp gameApp = level.getApp();

		// When the Level has no GameApp, the list gets no adapter and no click handler, so it
		// stays empty and the three selection buttons can never be enabled.
		if (gameApp != null)
		{
			// Obtem os Arquivos de Replay
			File[] replayFiles = gameApp.getReplayFiles();
			
			// Ordena do mais antigo para o mais novo
			Arrays.sort(replayFiles, FileUtil.getCompareByModificationDateAsc());
			
			// The sorted array goes straight to the adapter, so list position 0 is the oldest
			// replay.
			ReplayListAdapter adapter = new ReplayListAdapter(getActivity(), replayFiles);
			listFiles.setAdapter(adapter);
			
			
			listFiles.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row's tag must be a ReplayListAdapter ViewHolder, whose mi is the file
					// item and img is its check box.
					final ViewHolder clicked = (ViewHolder)view.getTag();
					
					// Clicking the checked row unchecks it and disables the buttons. Clicking any
					// other row checks it and enables them.
					if (clicked.mi.isSelected())
					{
						clicked.mi.setSelected(false);
						clicked.img.setImageResource(R.drawable.check_box_unselected_50x50);
						imgBtnPlay.setClickable(false);
						textPlay.setAlpha(0.5f);
						imgBtnSave.setClickable(false);
						textSave.setAlpha(0.5f);
						imgBtnShare.setClickable(false);
						textShare.setAlpha(0.5f);
						ReplayDialogFragment.this.selectedItem = null;
					}
					else
					{
						clicked.mi.setSelected(true);
						clicked.img.setImageResource(R.drawable.check_box_selected_2_50x50);
						imgBtnPlay.setClickable(true);
						textPlay.setAlpha(1.0f);
						imgBtnSave.setClickable(true);
						textSave.setAlpha(1.0f);
						imgBtnShare.setClickable(true);
						textShare.setAlpha(1.0f);
						ReplayDialogFragment.this.selectedItem = clicked;
					}
					
					// Verifica se alguem esta marcado, e desmarca-o
					int num = listFiles.getChildCount();
					for(int idx=0;idx<num;idx++)
					{
						View child = listFiles.getChildAt(idx);
						if (child != null) 
						{
							ViewHolder vh = (ViewHolder)child.getTag();
							// The rows are compared by item identity, so the clicked row keeps the
							// state set above.
							if (clicked.mi != vh.mi)
							{
								vh.mi.setSelected(false);
								vh.img.setImageResource(R.drawable.check_box_unselected_50x50);
							}
						}
					}
					
					ScreenAnimations.animTouchBotton(clicked.img);
				}
			});
			// Clearing the divider removes the separator line the ListView would otherwise draw
			// between rows.
			listFiles.setDivider(null);
		}

			String state = Environment.getExternalStorageState();
			boolean mExternalStorageWriteable = false;

			// Only MEDIA_MOUNTED counts as writable. A read-only mount or any other state leaves
			// the flag false.
			if (Environment.MEDIA_MOUNTED.equals(state))
			{
			    // We can read and write the media
			    mExternalStorageWriteable = true;
			} 
			else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
			{
			    // We can only read the media
			}
		
			// Without writable external storage, Save, Share and Open are hidden as whole frames,
			// and only Play remains.
			if (mExternalStorageWriteable == false)
			{
				View butView = v.findViewById(R.id.frmLayoutBtnSave);
				butView.setVisibility(View.GONE);

				butView = v.findViewById(R.id.frmLayoutBtnShare);
				butView.setVisibility(View.GONE);
				
				butView = v.findViewById(R.id.frmLayoutBtnOpen);
				butView.setVisibility(View.GONE);
				
			}
			else
			{
				// The first time storage is writable, the remembered replay folder defaults to the
				// root of external storage. A folder already stored on the Level is kept.
				if (level.getLastReplayDirSel() == null)
				{
					level.setLastReplayDirSel(Environment.getExternalStorageDirectory().getPath());
				}
			}

        return v;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar. This must happen before content is added to the window,
        // so it is done at creation time.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the inflated layout draw its own frame with nothing
        // painted behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        return dialog;
    }
    
    
	 @Override
	    public void onStart() {
	        super.onStart();

	        // The dim is applied in onStart because the dialog and its window exist only after
	        // onCreateDialog has run.
	        Window window = getDialog().getWindow();  
	        WindowManager.LayoutParams windowParams = window.getAttributes();  
	        windowParams.dimAmount = Constants.DIM_AMOUNT;  
	        // The flag is ORed in so that window flags already set on the window are kept.
	        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;  
	        window.setAttributes(windowParams);
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Clears the fragment's references to its listeners, views and selected row when the
	        // fragment is destroyed.
	        btnPlayTouchListener = null;
	        btnSaveTouchListener = null;
	        btnOpenTouchListener = null;
	        
	        textPlay = null;
	        textSave = null;
	        imgBtnPlay = null;
	        imgBtnSave = null;
	        selectedItem = null;
	    }

	    @Override
	    public void onCancel(DialogInterface dialog) {
	    	super.onCancel(dialog);

	    	// Cancelling, for example with the back key, goes through onBackToOrigem, so the game
	    	// is unpaused even though no button was used.
	    	onBackToOrigem();
	    }
	    
	public void onBackToOrigem() {
		Level level = (Level)getActivity();
		
		// getActivity() returns null once the fragment is detached, and in that case nothing is
		// unpaused.
		if (level != null)
		{
			ScreenTransitionControl transitionControl = level.getScreenTransitionControl();
	
			transitionControl.unpauseGame();
		}
	}    
	
}

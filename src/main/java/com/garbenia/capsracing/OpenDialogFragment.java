/*
 * Lets the user browse replay files, starting in the Level's last selected directory, and play or
 * share one. onCreateView lists that directory through SaveAsFileReplayFilter, sorted by name. It
 * hands the adapter the current directory as its parent argument, or null at the external storage
 * root. The list click handler keeps the single selected row in selectedItem. Clicking a file row
 * enables or disables the Open and Share buttons. Clicking a parent or directory row reloads the
 * adapter and stores the new directory back on the Level. Each button's release animation ends in
 * openFile, which starts a replay, or in sharing the file path. Either path falls back to
 * unBlocked when nothing can be done. Cancelling unpauses the level only in game states 8 and 10.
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
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.adapter.FileListAdapter;
import com.garbenia.games.capsracing.android.adapter.FileListAdapter.ViewHolder;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.util.FileUtil;
import com.garbenia.games.core.util.Callback;
import com.garbenia.games.core.util.SaveAsFileReplayFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class OpenDialogFragment extends DialogFragment {
	/**
	 * The row holder currently selected, or null. The click handler sets and clears it, and
	 * openFile and the share path read it.
	 */
	private FileListAdapter.ViewHolder selectedItem;
	/**
	 * Both listeners are built in onCreate and attached in onCreateView.
	 */
	private View.OnTouchListener btnOpenTouchListener;
	private View.OnTouchListener btnShareTouchListener;
	/**
	 * Buttons and labels are kept so the click handler can toggle their clickable state and alpha.
	 */
	private ImageView imgBtnOpen;
	private ImageView imgBtnShare;
	private TextView textOpen;
	private TextView textShare;
	private File originFile;
	
	
	public static OpenDialogFragment newInstance(int style, int theme){
    	OpenDialogFragment f = new OpenDialogFragment();
    	f.setStyle(style, theme);
    	return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The hosting activity must be a Level; the listeners and animation-end handlers below
        // capture it.
        final Level level = ((Level)getActivity());
        
		Callback<View> btnOpenTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			// Press and release animate the open button's frame layout by fixed id.
    			ScreenAnimations.animScaleBotton(OpenDialogFragment.this, R.id.frmLayoutBtnOpen);
    		}
    	};
    	
    	Callback<View> btnOpenUnTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			ScreenAnimations.animTouchBotton(OpenDialogFragment.this, R.id.frmLayoutBtnOpen)
    				.addListener(new AnimatorEndListener<Level>(level){
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						// openFile returns false when no file row is selected, and then only
    						// unBlocked runs. If dismiss throws, unBlocked runs as well.
    						if (openFile()){
    							try{
    								dismiss();
    							} catch (Throwable e){
    								target.getScreenTransitionControl().unBlocked();
    							}
    						} else {
    							target.getScreenTransitionControl().unBlocked();
    						}
    					}
    				});;
    		}
    	};
        
    	btnOpenTouchListener = new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Open starts non-clickable and becomes clickable only once a file row is
    			// selected. Earlier touches are consumed with no effect.
    			if (v.isClickable()){
    				level.getScreenTransitionControl()
    					.touchBtn(v, 
    							event, 
    							btnOpenTouchCallback, 
    							btnOpenUnTouchCallback);
    			}
    			
    			return true;
    		}
    	};
    	
		Callback<View> btnShareTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			ScreenAnimations.animScaleBotton(OpenDialogFragment.this, R.id.frmLayoutBtnOpenShare);
    		}
    	};
    	
    	final Callback<View> btnShareUnTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			ScreenAnimations.animTouchBotton(OpenDialogFragment.this, R.id.frmLayoutBtnOpenShare)
    				.addListener(new AnimatorEndListener<Level>(level){
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						// doGoBack becomes true only when dismiss throws. In that case the
    						// level is unblocked and nothing is shared.
    						boolean doGoBack;
    						
    						try{
    							dismiss();
    							doGoBack = false;
    						} catch (Throwable e){
    							doGoBack = true;
    							target.getScreenTransitionControl().unBlocked();
    						}
    						
    						if (doGoBack){
    							return;
    						}
    						
    						final Level level = target;
    						// Read after dismiss. A null selection or a non-file selection
    						// unblocks instead of sharing.
    						final ViewHolder vh = selectedItem;
    						if (vh != null && vh.mi.isFile()){
    							level.getScreenTransitionControl().shareFile(
    									vh.mi.getFilePath());
    						} else {
    							level.getScreenTransitionControl().unBlocked();
    						}
    					}
    				});;
    		}
    	};
        
    	btnShareTouchListener = new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			if (v.isClickable()){
    				level.getScreenTransitionControl()
    					.touchBtn(v, 
    							event, 
    							btnShareTouchCallback, 
    							btnShareUnTouchCallback);
    			}
    			
    			return true;
    		}
    	};
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Level level = ((Level)getActivity());
        
    	final View v = inflater.inflate(R.layout.activity_open_dialog, container, false);
        
    	final ImageView openBtn = (ImageView) v.findViewById(R.id.imgBtnOpen);
        openBtn.setOnTouchListener(btnOpenTouchListener);
        // Both buttons start disabled, with half-transparent labels, until a file row is chosen.
        openBtn.setClickable(false);
        imgBtnOpen = openBtn;
        
        final ImageView shareBtn = (ImageView) v.findViewById(R.id.imgBtnShare);
        shareBtn.setOnTouchListener(btnShareTouchListener);
        shareBtn.setClickable(false);
        imgBtnShare = shareBtn;
        
        Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
        
        final TextView openText = (TextView) v.findViewById(R.id.textBtnOpen);
        openText.setTypeface(tf);
        openText.setAlpha(0.5f);
        textOpen = openText;
        
        final TextView shareText = (TextView) v.findViewById(R.id.textBtnShare);
        shareText.setTypeface(tf);
        shareText.setAlpha(0.5f);
        textShare = shareText;
        
        		
		final ListView lv = (ListView) v.findViewById(R.id.listFiles);
		
        // Starts in the directory last stored on the Level.
        File dir = new File(level.getLastReplayDirSel());
        // listFiles() returns null when the last selected directory is missing or unreadable.
        // An empty list is shown in that case.
        File[] values = dir.listFiles(SaveAsFileReplayFilter.getInstance());
        if (values == null){
        	values = new File[0];
        }
        
		// Sorted by name, ascending; every reload in the click handler sorts the same way.
		Arrays.sort(values, FileUtil.getCompareByNameAsc());
				
		File parentDir = null;
		// At the external storage root, null is passed as the adapter's parent instead of the
		// directory.
		if (!dir.getPath().equals(Environment.getExternalStorageDirectory().getPath())){
			parentDir = dir;
		}
        
        final FileListAdapter adapter = new FileListAdapter(getActivity(), parentDir, values, true);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The previously selected file's check box is reset before the clicked row is
				// handled. If that row is still visible, the loop below clears its selected flag.
				if (selectedItem != null && selectedItem.mi.isFile()){
					selectedItem.img.setImageResource(R.drawable.check_box_unselected_50x50);
				}
				
				ViewHolder clickedHolder = (ViewHolder) view.getTag();
				// Toggle: an unselected row becomes the selection, and a selected row clears it.
				// Example: tap file A and both buttons enable; tap A again and selectedItem
				// becomes null and both buttons disable.
				if (!clickedHolder.mi.isSelected()){
					clickedHolder.mi.setSelected(true);
					selectedItem = clickedHolder;
					// Parent and directory rows also become selectedItem but leave the buttons
					// unchanged. openFile and the share path check isFile again, so such a
					// selection plays or shares nothing.
					if (clickedHolder.mi.isFile()){
						clickedHolder.img.setImageResource(R.drawable.check_box_selected_2_50x50);
						
						imgBtnOpen.setClickable(true);
						textOpen.setAlpha(1.0f);
						
						imgBtnShare.setClickable(true);
						textShare.setAlpha(1.0f);
					}
				} else {
					clickedHolder.mi.setSelected(false);
					selectedItem = null;
					if (clickedHolder.mi.isFile()){
						clickedHolder.img.setImageResource(R.drawable.check_box_unselected_50x50);
						
						imgBtnOpen.setClickable(false);
						textOpen.setAlpha(0.5f);
						
						imgBtnShare.setClickable(false);
						textShare.setAlpha(0.5f);
					}
				}
				
				// Only rows currently on screen are children. Each visible row other than the
				// clicked one is marked unselected, so at most one visible item stays selected.
				int num = lv.getChildCount();
				for (int idx=0; idx<num; idx++){
					View v = lv.getChildAt(idx);
					if (v!=null){
						ViewHolder holder = (ViewHolder) v.getTag();
						if (clickedHolder.mi != holder.mi){
							holder.mi.setSelected(false);
						}
					}
				}
				
				ScreenAnimations.animTouchBotton(clickedHolder.img);
				
				// Navigation: a parent row moves up from its path, and a directory row moves into
				// its path. Either way the adapter is reloaded and refreshed, and the new
				// directory is stored on the Level.
				if (selectedItem != null){
					if (selectedItem.mi.isParent()){
						File parentDir = new File(selectedItem.mi.getFilePath());
						// getParentFile drops the last path element; for example, a/b/c gives a/b.
						parentDir = parentDir.getParentFile();
						
						File[] values = parentDir.listFiles(SaveAsFileReplayFilter.getInstance());
						if (values == null){
							values = new File[0];
						}
				        Arrays.sort(values, FileUtil.getCompareByNameAsc());
				        
				        // Reaching the external storage root reloads with a null parent, matching
				        // the check in onCreateView.
				        if (!parentDir.getPath().equals(Environment.getExternalStorageDirectory().getPath())){
				        	adapter.reloadList(parentDir, values);
				        } else {
				        	adapter.reloadList(null, values);	
				        }
						
						adapter.notifyDataSetChanged();
						level.setLastReplayDirSel(parentDir.getAbsolutePath());
					} else if (selectedItem.mi.isDir()){
						File selectedDir = new File(selectedItem.mi.getFilePath());
						File[] values = selectedDir.listFiles(SaveAsFileReplayFilter.getInstance());
						if (values == null){
							values = new File[0];
						}
					    Arrays.sort(values, FileUtil.getCompareByNameAsc());
					    
						adapter.reloadList(new File(selectedItem.mi.getFilePath()), values);
						adapter.notifyDataSetChanged();
						level.setLastReplayDirSel(selectedDir.getAbsolutePath());
					}
				}
			}
        });
        
        // Removes the divider lines between list rows.
        lv.setDivider(null);
        
        return v;
    }
    
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    return dialog;
	  }
	  
	  @Override
	  public void onStart() {
	    super.onStart();
	    
	    Window window = getDialog().getWindow();
	    WindowManager.LayoutParams windowParams = window.getAttributes();
	    windowParams.dimAmount = Constants.DIM_AMOUNT_GAME;
	    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(windowParams);
	  }
	  
	  /**
	   * Returns true only after passing the selected file's path to playReplay. A null or non-file
	   * selection returns false and starts nothing. Needs an attached Level activity.
	   */
	  protected boolean openFile() {
		  ViewHolder sel = this.selectedItem;
		  if (sel != null && sel.mi.isFile()){
			  
			  Level level = (Level)getActivity();
			  level.getScreenTransitionControl().playReplay(sel.mi.getFilePath());
			  
			  return true;
		  }
		  
		  return false;
	  }
	  
	  /**
	   * Copies orig to dest one byte at a time through buffered streams. A missing file or an I/O
	   * error is printed and swallowed, so the caller gets no failure signal.
	   */
	  private void copyFile(File orig, File dest){
	      try {
	        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(orig));
	        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(dest));
	        int b = bis.read();             
	        while(b != -1){
	            bos.write(b);
	            b = bis.read();
	        }
	        bos.flush();
	        bos.close();
	        bis.close();  
	      } catch (FileNotFoundException e) {
	        e.printStackTrace();
	      } catch (IOException e) {
	        e.printStackTrace();
	      }
	    }
	  
	  @Override
	  public void onDestroy() {
		  super.onDestroy();
	  }
	  
	  /**
	   * Records the file, then runs the normal DialogFragment show with the given name as the
	   * fragment tag.
	   */
	  public void show (FragmentManager fragmentManager, String fragmentNameReplayDlg, File file){
		  this.originFile = file;
		  
		  super.show(fragmentManager, fragmentNameReplayDlg);
	  }
	  
	  @Override 
	  public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);
	    // Cancelling bypasses both button paths, so the game state is checked here.
	    onBackToOrigem();
	  }
	  
	  /**
	   * Calls unpauseLevel only when the game state manager reports 8 or 10 and leaves every other
	   * state untouched. Both the read and the unpause require an attached Level.
	   */
	  public void onBackToOrigem(){
		  int gameState = ((Level)getActivity())
			.getGameStateManager()
			.getGameState();
			
		  if (gameState == 8
				  || gameState == 10){
			  ((Level)getActivity())
			  	.getGameStateManager()
			  	.unpauseLevel();
		  }
	  }
}

/*
 * Shows an info dialog with a single exit image button over the hosting Level activity. onCreate
 * builds the exit button's touch listener, which hands a press callback and a release callback to
 * the Level's screen transition control. The release callback waits for the button animation to
 * end, then dismisses the dialog, restores the main menu's panel widgets and calls unBlocked.
 * While the dialog is up, the main menu's panel widgets stay unloaded: onCreateView unloads them,
 * and onBackToOrigem loads them again on exit or on cancel.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.core.util.Callback;

public class InfoDialogFragment extends DialogFragment {
	private ImageView imgBtnExit;
	
	/**
	 * Built in onCreate and attached in onCreateView, so the fragment lifecycle guarantees it
	 * exists before any view uses it.
	 */
	private View.OnTouchListener btnExitTouchListener;
	
	/**
	 * setStyle takes effect only if it is called before the dialog is created, which is why it
	 * runs here before the fragment is shown.
	 */
	public static InfoDialogFragment newInstance(int style, int theme){
    	InfoDialogFragment f = new InfoDialogFragment();
    	f.setStyle(style, theme);
    	return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The hosting activity must be a Level, or this cast throws ClassCastException. The
        // listeners below capture this instance.
        final Level level = ((Level)getActivity());
        
        Callback<View> btnExitTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			// Press phase: scales the view whose id matches the touched view's id.
    			ScreenAnimations.animScaleBotton(InfoDialogFragment.this, value.getId());
    		}
    	};
    	
    	final Callback<View> btnExitUnTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			// Release phase: the closing work is deferred to the end of the touch animation
    			// instead of running at finger-up.
    			ScreenAnimations.animTouchBotton(InfoDialogFragment.this, value.getId())
    				.addListener(new AnimatorEndListener<Level>(level){
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						// The nested finally blocks run each step even if the one before it
    						// throws, so unBlocked on target (the Level given to the listener) is
    						// always reached.
    						try{
    							dismiss();
    						} finally {
    							try{
    								onBackToOrigem();
    							} finally {
    								target.getScreenTransitionControl().unBlocked();
    							}
    						}
    					}
    				});;
    		}
    	};
        
    	btnExitTouchListener = new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Only clickable views start the animation; onCreateView makes the exit button
    			// clickable.
    			if (v.isClickable()){
    				level.getScreenTransitionControl()
						.touchBtn(v, 
								event, 
								btnExitTouchCallback, 
								btnExitUnTouchCallback);
    			}
    			// Returning true consumes every event, including those from non-clickable views,
    			// so this view keeps receiving the rest of the gesture.
    			return true;
    		}
    	};
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Level level = (Level)getActivity();
    	// Hides the main menu's panel widgets for as long as the dialog is shown; onBackToOrigem
    	// brings them back.
    	ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());
    	
    	final View v = inflater.inflate(R.layout.dialog_info, container, false);
        final ImageView exitBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
        exitBtn.setOnTouchListener(btnExitTouchListener);
        exitBtn.setClickable(true);
        imgBtnExit = exitBtn;
        
        // One cached typeface is loaded and applied to each label of the layout.
        Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
        
        TextView gameDesignerTitle = (TextView) v.findViewById(R.id.textViewGameDesignerTitle);
    	gameDesignerTitle.setTypeface(tf);
    	
    	TextView gameDesigner = (TextView) v.findViewById(R.id.textViewGameDesigner);
    	gameDesigner.setTypeface(tf);
    	
    	TextView androidRobot = (TextView) v.findViewById(R.id.textViewAndroidRobot);
    	androidRobot.setTypeface(tf);
    	
    	TextView androidRobotCCRef = (TextView) v.findViewById(R.id.textViewAndroidRobotCCRef);
    	androidRobotCCRef.setTypeface(tf);
    	
    	TextView music = (TextView) v.findViewById(R.id.textViewMusic);
    	music.setTypeface(tf);
    	
    	TextView music1 = (TextView) v.findViewById(R.id.textViewMusic1);
    	music1.setTypeface(tf);
    	
    	TextView music1PlayBy = (TextView) v.findViewById(R.id.textViewMusic1PlayBy);
    	music1PlayBy.setTypeface(tf);
    	
    	TextView music2 = (TextView) v.findViewById(R.id.textViewMusic2);
    	music2.setTypeface(tf);
    	
    	TextView music2PlayBy = (TextView) v.findViewById(R.id.textViewMusic2PlayBy);
    	music2PlayBy.setTypeface(tf);
    	
    	TextView soundEffects = (TextView) v.findViewById(R.id.textViewSoundEffects);
    	soundEffects.setTypeface(tf);
    	
    	TextView soundEffectsBy2 = (TextView) v.findViewById(R.id.textViewSoundEffectsBy2);
    	soundEffectsBy2.setTypeface(tf);
    	
        return v;
    }
    
	  @Override
	  public Dialog onCreateDialog(Bundle savedInstanceState) {
	    Dialog dialog = super.onCreateDialog(savedInstanceState);
	    // Window features must be requested before content is set, so the title bar is removed at
	    // dialog creation. The transparent background removes the default frame around the layout.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    return dialog;
	  }
	  
	  @Override
	  public void onStart() {
	    super.onStart();
	    
	    Window window = getDialog().getWindow();
	    WindowManager.LayoutParams windowParams = window.getAttributes();
	    // Dims whatever is behind the window by Constants.DIM_AMOUNT_GAME. The flag is OR-ed in so
	    // other window flags stay set, and setAttributes applies the change.
	    windowParams.dimAmount = Constants.DIM_AMOUNT_GAME;
	    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(windowParams);
	  }
	  
	  @Override
	  public void onDestroy() {
		  super.onDestroy();
	  }
	  
	  @Override 
	  public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);
	    // Cancelling skips the exit animation path, so the menu widgets are restored here as well.
	    onBackToOrigem();
	  }
	  
	  public void onBackToOrigem(){
		  Level level = (Level)getActivity();
		  // Both null checks make this a no-op when the fragment is detached or the main menu is
		  // absent.
		  if (level!=null){
			  MainMenuFragment mm = level.getMainMenu();
			  if (mm!=null){
				  ScreenAnimations.animLoadPanelWidgets(mm);
			  }
		  }
	  }
}

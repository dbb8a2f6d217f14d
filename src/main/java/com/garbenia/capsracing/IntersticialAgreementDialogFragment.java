/*
 * Shows a yes/no dialog over the hosting Level. Whichever answer is chosen, the back stack is
 * popped once the button's release animation ends. Yes then calls showIntersticialAd1 on the
 * screen transition control. No and cancel clear setImagesLoadOnResume instead. Each button's
 * touch listener passes a scale callback for press and an end-of-animation callback for release to
 * touchBtn. Every release path finishes with unBlocked, even after the fragment has lost its
 * activity. onDestroy drops both listeners and the config set through setConfigDlg.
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
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenia.capsracing.interfaces.ConfigDlg;
import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.core.util.Callback;

public class IntersticialAgreementDialogFragment extends DialogFragment {
	private OnTouchListener btnOkTouchListener;
    private OnTouchListener btnNoTouchListener;

	private ConfigDlg configDlg;

	public static IntersticialAgreementDialogFragment newInstance(int style, int theme){
    	IntersticialAgreementDialogFragment f = new IntersticialAgreementDialogFragment();
    	f.setStyle(style, theme);
    	return f;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured at onCreate for the touch listeners. The animation-end handlers read
        // getActivity() again, because the fragment may have been detached by then.
        final Level level = ((Level)getActivity());

        Callback<View> btnOkTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			// Animates the yes button's frame layout by fixed id, not the touched image view.
    			ScreenAnimations.animScaleBotton(IntersticialAgreementDialogFragment.this, R.id.frmLayoutBtnYes);
    		}
    	};

        Callback<View> btnOkUnTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			ScreenAnimations.animTouchBotton(IntersticialAgreementDialogFragment.this, R.id.frmLayoutBtnYes)
    				.addListener(new AnimatorEndListener<Level>(level){
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						// If the fragment is detached, only unBlocked is called on target (the
    						// Level given to the listener), so the transition control is not left
    						// blocked.
    						Level level = (Level)getActivity();
    						if (level == null) {
    							target.getScreenTransitionControl().unBlocked();
    							return;
    						}
    						// Order on yes: pop the back stack, show the ad, then unblock.
    						goBack(level);

    						level.getScreenTransitionControl().showIntersticialAd1();
    						level.getScreenTransitionControl().unBlocked();
    					}
    				});
    		}
    	};

    	btnOkTouchListener = new View.OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Every touch is forwarded; these buttons have no clickable check.
    			level.getScreenTransitionControl()
    				.touchBtn(v, 
    						event, 
    						btnOkTouchCallback, 
    						btnOkUnTouchCallback);
    			
    			return true;
    		}
    	};

    	Callback<View> btnNoTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			// Same press animation as yes, applied to the no button's frame layout.
    			ScreenAnimations.animScaleBotton(IntersticialAgreementDialogFragment.this, R.id.frmLayoutBtnNo);
    		}
    	};

        Callback<View> btnNoUnTouchCallback = new Callback<View>(){
    		@Override
    		public void execute(View value) {
    			ScreenAnimations.animTouchBotton(IntersticialAgreementDialogFragment.this, R.id.frmLayoutBtnNo)
    				.addListener(new AnimatorEndListener<Level>(level){
    					@Override
    					public void onAnimationEnd(Animator arg0) {
    						Level level = (Level)getActivity();
    						if (level == null) {
    							target.getScreenTransitionControl().unBlocked();
    							return;
    						}
    						goBack(level);
    						// Where yes shows the ad, no clears the images-to-load-on-resume
    						// setting before unblocking.
    						level.getScreenTransitionControl().setImagesLoadOnResume(null);
    						level.getScreenTransitionControl().unBlocked();
    					}
    				});
    		}
    	};

    	btnNoTouchListener = new OnTouchListener(){
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			level.getScreenTransitionControl()
					.touchBtn(v, 
							event, 
							btnNoTouchCallback, 
							btnNoUnTouchCallback);
    			
    			return true;
    		}
    	};
	}


	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final View v = inflater.inflate(R.layout.dialog_intersticial_confirmation, container, false);

        final ImageView imgBtnYes = (ImageView) v.findViewById(R.id.imgBtnYes);
        imgBtnYes.setOnTouchListener(btnOkTouchListener);

        final ImageView imgBtnNo = (ImageView) v.findViewById(R.id.imgBtnNo);
        imgBtnNo.setOnTouchListener(btnNoTouchListener);

        Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

        final TextView msgText = (TextView) v.findViewById(R.id.msgId);
        msgText.setTypeface(tf);

    	final TextView btnYesText = (TextView) v.findViewById(R.id.textBtnYes);
    	btnYesText.setTypeface(tf);

    	final TextView btnNoText = (TextView) v.findViewById(R.id.textBtnNo);
    	btnNoText.setTypeface(tf);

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

	    windowParams.dimAmount = Constants.DIM_AMOUNT;
	    windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    window.setAttributes(windowParams);
	  }
	  
	  @Override 
	  public void onCancel(DialogInterface dialog) {
	    super.onCancel(dialog);

	    // Cancel follows the no path without its animation: pop the back stack and clear the
	    // images-on-resume setting.
	    Level level = (Level)getActivity();
	    goBack(level);
	    level.getScreenTransitionControl().setImagesLoadOnResume(null);
	  }

	  /**
	   * Pops the top entry of the activity's support fragment manager. The activity is fetched
	   * again, so a detached fragment makes this a no-op.
	   */
	  private void goBack(Level level) {
		  final FragmentActivity act = getActivity();
		  if (act!=null){
			  FragmentManager frm = act.getSupportFragmentManager();
			  if (frm!=null){
				  frm.popBackStack();

			  } 
		  }

	}

	@Override
	  public void onDestroy() {
		  super.onDestroy();

		  // Drops the references so the listeners no longer hold the captured Level and callbacks
		  // after destruction.
		  btnOkTouchListener = null;
		  btnNoTouchListener = null;
		  configDlg = null;
	  }

	/**
	 * Stores the dialog's config; onDestroy clears it again.
	 */
	public void setConfigDlg(ConfigDlg configDlg) {
		this.configDlg = configDlg;
	}
}

/*
 * Hosts two alternating screens from the activity_login layout, a sign-in screen and a waiting
 * screen. A click on the sign-in image swaps it to its pressed drawable and calls login on the
 * host Level. switchToScreen shows one screen, hides the other and puts back the unpressed
 * drawable whenever the sign-in screen is shown. onStop resets the remembered screen to waiting,
 * so each onStart opens on the waiting screen until switchToScreen is called again.
 */
package com.garbenia.capsracing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;

import view.OnClickListenerCallback;

public class SignInDialogFragment extends DialogFragment {

	/**
	 * Click listener for the sign-in image, built in onCreate and disposed in onDestroy.
	 */
	private OnClickListenerCallback<DialogFragment> btnNoClickListener;
	private boolean flag;
	
	// The current UI state (signed-in, connecting, etc)
    private int[] SCREENS = { R.id.screen_sign_in, R.id.screen_wait };
    /**
     * Last screen shown by switchToScreen; starts at the waiting screen and is reapplied by
     * onStart.
     */
    private int currentScreen = R.id.screen_wait;
    
	private View layout;

	/**
	 * Package-private factory that applies style and theme before the dialog is created.
	 */
	static SignInDialogFragment newInstance(int style, int theme) {
		SignInDialogFragment f = new SignInDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Action for the sign-in button
		btnNoClickListener = new OnClickListenerCallback<DialogFragment>(this) {
		
			@Override
			public void onClick(View v) {
				// target is the fragment handed to the callback constructor; its activity must be
				// a Level.
				Level level = (Level) target.getActivity();
				((ImageView) v).setImageResource(R.drawable.btn_google_plus_signin_white_48dp_9_pressed);
				level.login();
			}
		};
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Gets the layout of the dialog pane
		layout = inflater.inflate(R.layout.activity_login, container, false);
		// Gets the "Sign In" button
		ImageView imgBtn = (ImageView) layout.findViewById(R.id.button_sign_in);
		// Click listener for the "Sign In" button
		imgBtn.setOnClickListener(btnNoClickListener);
		
		
		Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
		// Change text fields font
		TextView text = (TextView) layout.findViewById(R.id.msg1);
		text.setTypeface(tf);		
		text = (TextView) layout.findViewById(R.id.msg2);
		text.setTypeface(tf);		

		
		
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
        
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams windowParams = window.getAttributes();
		windowParams.dimAmount = Constants.DIM_AMOUNT;
		windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
		// Needs layout, so onCreateView must have run before start.
		switchToScreen(currentScreen);
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
		// Resetting here makes the next start show the waiting screen.
		currentScreen = R.id.screen_wait;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
	
    /**
     * Uses layout, so it only works after onCreateView; an id not in SCREENS hides both screens
     * and leaves currentScreen unchanged.
     */
    public void switchToScreen(int screenId) {
        // make the requested screen visible; hide all others.
        for (int id : SCREENS) {
            if (id == screenId) {
            	layout.findViewById(id).setVisibility(View.VISIBLE);
            	currentScreen = id;
            	if(currentScreen == R.id.screen_sign_in) {
            		((ImageView) layout.findViewById(R.id.button_sign_in)).setImageResource(R.drawable.btn_google_plus_signin_white_48dp_9);
            	}
            }
            else {
            	layout.findViewById(id).setVisibility(View.GONE);
            }
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listener is disposed before the reference is dropped.
		btnNoClickListener.dispose();
		btnNoClickListener = null;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}
}

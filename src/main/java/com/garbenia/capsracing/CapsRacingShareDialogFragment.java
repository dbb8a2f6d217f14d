/*
 * Shows a title-less, dimmed share dialog over a Level activity. Creating the view animates the
 * main menu widgets out. Pressing the share button scales its frame, and once the release
 * animation ends it starts the share-preparation task on the thread pool, dismisses the dialog,
 * unblocks the screen transition control, animates the main menu widgets back and shows a short
 * toast. Cancelling restores the main menu widgets too, so both exits bring the widgets back.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.tasks.TaskPrepareToShareAsync;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.core.util.Callback;

public class CapsRacingShareDialogFragment extends DialogFragment {

	/**
	 * Log tag used when dismissing fails.
	 */
	private final String TAG = "CapsRacingShareDlgFrg";

	private View.OnTouchListener btnOkTouchListener;

	public static CapsRacingShareDialogFragment newInstance(int style,
			int theme) {
		CapsRacingShareDialogFragment f = new CapsRacingShareDialogFragment();
		f.setStyle(style, theme);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be a Level, or this cast throws ClassCastException.
		final Level level = (Level) getActivity();

		final Callback<View> btnOkTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {

				// Press feedback scales the share button frame.
				ScreenAnimations.animScaleBotton(
						CapsRacingShareDialogFragment.this, R.id.frmLayoutBtnShare);
			}
		};
		final Callback<View> btnOkUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations
						.animTouchBotton(CapsRacingShareDialogFragment.this,
								R.id.frmLayoutBtnShare)
						.addListener(
								new AnimatorEndListener<Level>(level) {
									@Override
									public void onAnimationEnd(Animator arg0) {
										// The task start sits in a try with a finally block. If
										// constructing or executing the task throws, the
										// dismissal, unblock, widget restore and toast still run
										// before the exception propagates.
										try {
											// The task runs on the shared thread pool rather than
											// the serial default executor, with one empty string
											// as its argument.
											new TaskPrepareToShareAsync(level)
													.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
										} finally {
											try {
												// Any failure to dismiss is logged and swallowed.
												// The inner finally still unblocks the transition
												// control.
												CapsRacingShareDialogFragment.this.dismiss();
											} catch (Throwable t) {
												Log.i(TAG, t.getMessage(), t);
											} finally {
												level.getScreenTransitionControl().unBlocked();
											}
											// dismiss does not invoke onCancel, so this explicit
											// call restores the main menu widgets exactly once on
											// this path.
											onBackToOrigem();
											ScreenFactory.showToast(R.string.msg_0000013, level, Toast.LENGTH_SHORT);
										}
									}
								});

			}
		};
		btnOkTouchListener = new View.OnTouchListener() {
			private boolean touch = false;

			@Override
			public synchronized boolean onTouch(View v, MotionEvent event) {
				// Each event goes to the transition control with both callbacks. Returning true
				// consumes it.
				level.getScreenTransitionControl().touchBtn(v, event,
						btnOkTouchCallback, btnOkUnTouchCallback);
				return true;
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Level level = (Level) getActivity();

		// Main menu widgets are animated out whenever this view is built, and onBackToOrigem
		// reverses that.
		ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());

		View v = inflater.inflate(R.layout.dialog_share, container, false);

		{
			ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnShare);
			imgBtn.setOnTouchListener(btnOkTouchListener);
		}
		{
			Typeface tf = TypeFaceCached.getTypeFace(getActivity(),
					"Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
			{
				TextView msg1 = (TextView) v.findViewById(R.id.msg1);
				msg1.setTypeface(tf);
			}
			{
				TextView msg2 = (TextView) v.findViewById(R.id.msg2);
				msg2.setTypeface(tf);
			}
			{
				TextView textBtnShare = (TextView) v.findViewById(R.id.textBtnShare);
				textBtnShare.setTypeface(tf);
			}
		}

		return v;
	}

	/**
	 * The system calls this only when creating the layout in a dialog.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The only reason you might override this method when using onCreateView() is
		// to modify any dialog characteristics. For example, the dialog includes a
		// title by default, but your custom layout might not need it. So here you can
		// remove the dialog title, but you must call the superclass to get the Dialog.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Window window = getDialog().getWindow();

		// Set window params such as dim amount.
		WindowManager.LayoutParams windowParams = window.getAttributes();
		// DIM_AMOUNT needs FLAG_DIM_BEHIND, set on the next lines, to take effect.
		float dimAmount = Constants.DIM_AMOUNT; // dim,  0 - no dim, 1 - completely opaque
        windowParams.dimAmount = dimAmount;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back press or an outside touch also brings the main menu widgets back.
		onBackToOrigem();
	}

	/**
	 * Does nothing when the fragment has no activity or the activity has no main menu; otherwise
	 * it animates the panel widgets back in.
	 */
	public void onBackToOrigem () {
		Level level = (Level) getActivity();
		if (level != null) {
			MainMenuFragment mm = level.getMainMenu();
			if (mm != null)
				ScreenAnimations.animLoadPanelWidgets(mm);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the listener together with the callbacks and the Level it captured.
		btnOkTouchListener = null;
	}
}

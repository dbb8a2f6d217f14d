/*
 * Asks whether to quit the app from the main menu of the host Level activity. onCreate animates
 * the menu's panel widgets out and builds the yes and no touch listeners, and onCreateView
 * attaches them, so onCreate must run first. Each press goes through the screen transition
 * control's touchBtn, with a press callback that scales the button label and a release callback
 * that plays a touch animation and acts only when it ends. Yes dismisses, unblocks transitions,
 * hides the main menu and closes the app after the hide animation; no dismisses, unblocks and
 * animates the panel widgets back in.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.core.util.Callback;

public class ExitDialogFragment extends DialogFragment {

	private String TAG = "ExitDialogFragment";

	private View.OnTouchListener btnOkTouchListener;
	private View.OnTouchListener btnNoTouchListener;

	public static ExitDialogFragment newInstance(int style, int theme) {
		ExitDialogFragment f = new ExitDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host activity to be a Level; any other activity throws
		// ClassCastException here.
		final Level level = (Level) getActivity();

		// The menu panel is animated out as soon as the fragment is created; onBackToOrigem plays
		// the reverse animation when the user stays.
		ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());

		final Callback<View> btnYesTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				ScreenAnimations.animScaleBotton(ExitDialogFragment.this, R.id.textBtnYes);
			}
		};

		final Callback<View> btnYesUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				Animator anim = ScreenAnimations.animTouchBotton(ExitDialogFragment.this, R.id.textBtnYes);
				// Dismissal waits for the touch animation to end so the button's press feedback is
				// seen first.
				anim.addListener(new AnimatorEndListener<DialogFragment>(ExitDialogFragment.this) {
					@Override
					public void onAnimationEnd(Animator animation) {
						// A failed dismiss is only logged, and the finally block still unblocks
						// the transition control, so the close sequence below goes on either way.
						try {
							this.target.dismiss();
						} catch (Throwable e) {
							Log.i(ExitDialogFragment.this.TAG, e.getMessage(), e);
						} finally {
							level.getScreenTransitionControl().unBlocked();
						}
						// closeApp runs only when the menu hide animation ends, so the menu leaves
						// the screen before the app closes.
						Animator hideAnim = ScreenAnimations.animHideMainMenu(level.getMainMenu());
						hideAnim.addListener(new AnimatorEndListener<Level>(level) {
							@Override
							public void onAnimationEnd(Animator animation) {
								this.target.getScreenTransitionControl().closeApp();
							}
						});
					}
				});
			}
		};

		this.btnOkTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				level.getScreenTransitionControl().touchBtn(v, event, btnYesTouchCallback, btnYesUnTouchCallback);
				// Returning true consumes the down event, so this view keeps receiving the rest of
				// the gesture, including the release that touchBtn needs.
				return true;
			}
		};

		final Callback<View> btnNoTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				ScreenAnimations.animScaleBotton(ExitDialogFragment.this, R.id.textBtnNo);
			}
		};
		final Callback<View> btnNoUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				Animator anim = ScreenAnimations.animTouchBotton(ExitDialogFragment.this, R.id.textBtnNo);
				anim.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							ExitDialogFragment.this.dismiss();
						} catch (Throwable e) {
							Log.i(ExitDialogFragment.this.TAG, e.getMessage(), e);
						} finally {
							this.target.getScreenTransitionControl().unBlocked();
						}
						// Runs after the dismiss attempt whatever its outcome, since any Throwable
						// from dismiss is caught above.
						ExitDialogFragment.this.onBackToOrigem();
					}
				});
			}
		};

		this.btnNoTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				level.getScreenTransitionControl().touchBtn(v, event, btnNoTouchCallback, btnNoUnTouchCallback);

				return true;
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the dialog layout.
		View v = inflater.inflate(R.layout.dialog_exit, container, false);
		ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnYes);
		imgBtn.setOnTouchListener(btnOkTouchListener);
		imgBtn = (ImageView) v.findViewById(R.id.imgBtnNo);
		imgBtn.setOnTouchListener(btnNoTouchListener);

		// One cached font is shared by the message and both button labels.
		Typeface font = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

		TextView text = (TextView) v.findViewById(R.id.msgId2);
		text.setTypeface(font);
		text = (TextView) v.findViewById(R.id.textBtnYes);
		text.setTypeface(font);
		text = (TextView) v.findViewById(R.id.textBtnNo);
		text.setTypeface(font);

		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Untitled dialog with a transparent background.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// A window feature has to be requested before the dialog's content is set, which is why
		// this happens in onCreateDialog.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));

		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dlg = getDialog();
		if (dlg != null) {
			Window window = dlg.getWindow();
			if (window != null) {
				// dimAmount ranges from 0 (no dimming) to 1 (fully dark).
				final float dimAmount = Constants.DIM_AMOUNT;
				WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.dimAmount = dimAmount;
				// dimAmount only takes effect with FLAG_DIM_BEHIND set; OR-ing keeps the window's
				// other flags. This runs in onStart, once the dialog window exists.
				windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				window.setAttributes(windowParams);
			}
		}

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A back press or outside touch restores the menu widgets like no does, but this path does
		// not call unBlocked.
		onBackToOrigem();
	}

	public void onBackToOrigem() {
		Level level = (Level) getActivity();
		// getActivity returns null once the fragment is detached, so the animation is skipped
		// then.
		if (level != null) {
			MainMenuFragment mm = level.getMainMenu();
			if (mm != null) {
				ScreenAnimations.animLoadPanelWidgets(mm);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping the listeners releases the closures that hold the Level activity.
		btnOkTouchListener = null;
		btnNoTouchListener = null;
	}

}

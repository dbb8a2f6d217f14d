/*
 * Asks whether to leave a running game and holds back ads while it is on screen. onCreate builds
 * the yes and no touch listeners that onCreateView attaches; each release plays a touch animation
 * and acts when it ends. Yes dismisses, unblocks transitions, then either exits the game in single
 * player or stops the multiplayer wait and disconnects the local node. No and cancel both go
 * through onBackToOrigem, which unpauses the level, unblocks transitions and, through checkAds,
 * unblocks the ad slots recorded in onResume. The two canShowAds flags are the state that onResume
 * writes and checkAds reads.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.garbenia.games.android.managers.bitmaps.logger.Log;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenTransitionControl;
import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.niveis.BaseLevel;
import com.garbenia.games.core.util.Callback;
import com.garbenia.protocolo.pmpr.common.NodeLocal;

public class ExitGameDialogFragment extends DialogFragment {

	private String TAG = "ExitGameDialogFragment";

	private View.OnTouchListener btnOkTouchListener;
	private View.OnTouchListener btnNoTouchListener;

	/**
	 * True when ad slot 1 was allowed on some resume of this showing; checkAds unblocks the slot
	 * only then.
	 */
	private boolean canShowAds1;
	private boolean canShowAds2;

	public static ExitGameDialogFragment newInstance(int style, int theme) {
		ExitGameDialogFragment f = new ExitGameDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Level shows this one instance again; each showing records the ad state anew.
		canShowAds1 = false;
		canShowAds2 = false;
		// Requires a Level host activity; the listeners below capture this reference.
		final Level level = (Level) getActivity();

		final Callback<View> btnYesTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				ScreenAnimations.animScaleBotton(ExitGameDialogFragment.this, R.id.btnTextYes);
			}
		};

		final Callback<View> btnYesUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				Animator anim = ScreenAnimations.animTouchBotton(ExitGameDialogFragment.this, R.id.btnTextYes);
				// Every exit step waits for the yes button's touch animation to finish.
				anim.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {
						// If dismiss throws, the error is logged and transitions are still
						// unblocked before the exit steps run.
						try {
							ExitGameDialogFragment.this.dismiss();
						} catch (Throwable e) {
							Log.i(ExitGameDialogFragment.this.TAG, e.getMessage(), e);
						} finally {
							target.getScreenTransitionControl().unBlocked();
						}
						target.getGameStateManager().getGameApp().getLevel();
						ScreenTransitionControl stc = target.getScreenTransitionControl();
						// Single player exits through the transition control; multiplayer does not
						// call exitGame here.
						if (!target.getMsm().ismMultiplayer()) {
							stc.exitGame();
						} else {
							NodeLocal nl = target.getMsm().getNodeLocal();
							target.getGameStateManager().getGameApp().getMultiplayerControl().stopWaitToStop();
							// With no local node there is nothing to disconnect, so only the
							// multiplayer wait is stopped.
							if (nl != null) {
								nl.disconnect();
							}
						}
					}
				});
			}
		};

		this.btnOkTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				level.getScreenTransitionControl().touchBtn(v, event, btnYesTouchCallback, btnYesUnTouchCallback);
				return true;
			}
		};

		final Callback<View> btnNoTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				ScreenAnimations.animScaleBotton(ExitGameDialogFragment.this, R.id.btnTextNo);
			}
		};

		final Callback<View> btnNoUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View t) {
				Animator anim = ScreenAnimations.animTouchBotton(ExitGameDialogFragment.this, R.id.btnTextNo);
				anim.addListener(new AnimatorEndListener<Level>(level) {
					@Override
					public void onAnimationEnd(Animator animation) {
						try {
							ExitGameDialogFragment.this.dismiss();
						} catch (Throwable e) {
							Log.i(ExitGameDialogFragment.this.TAG, e.getMessage(), e);
						} finally {
							// In the finally block, so the level is unpaused and ads are restored
							// even when dismiss throws.
							ExitGameDialogFragment.this.onBackToOrigem();
						}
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
		View v = inflater.inflate(R.layout.dialog_exit_game, container, false);
		ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnYes);
		imgBtn.setOnTouchListener(btnOkTouchListener);
		imgBtn = (ImageView) v.findViewById(R.id.imgBtnNo);
		imgBtn.setOnTouchListener(btnNoTouchListener);

		Typeface font = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

		TextView text = (TextView) v.findViewById(R.id.msgId2);
		text.setTypeface(font);
		text = (TextView) v.findViewById(R.id.btnTextYes);
		text.setTypeface(font);
		text = (TextView) v.findViewById(R.id.btnTextNo);
		text.setTypeface(font);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		Level level = (Level) getActivity();
		// With no app or level, the ad state is not recorded and ads stay as they were.
		CapsRacing app = level.getApp();
		if (app != null) {
			BaseLevel l = app.getLevel();
			if (l != null) {
				// Remember the ad state and block ads while the dialog is shown
				canShowAds1 = canShowAds1 || l.canShowAds1();
				canShowAds2 = canShowAds2 || l.canShowAds2();
				l.blockAds1();
				l.blockAds2();
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onBackToOrigem();
	}

	public void onBackToOrigem() {
		Level level = (Level) getActivity();
		if (level != null) {
			// Unpauses and unblocks before restoring ads; the same steps run for no and for
			// cancel.
			level.getGameStateManager().unpauseLevel();
			level.getScreenTransitionControl().unBlocked();

			CapsRacing app = level.getApp();
			if (app != null) {
				// The current BaseLevel from the app, possibly different from the Level activity,
				// receives the unblock calls.
				checkAds(app.getLevel());
			}
		}
	}

	/**
	 * Only slots recorded as showable are unblocked; a slot that was already blocked when the
	 * dialog appeared stays blocked.
	 */
	public void checkAds(BaseLevel level) {
		if (canShowAds1) {
			level.unBlockAds1();
		}

		if (canShowAds2) {
			level.unBlockAds2();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Untitled dialog with a transparent background.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// Requested in onCreateDialog because a window feature must come before the dialog's
		// content is set.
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
				// The in-game dialog uses its own dim constant, not the main menu dialog's.
				final float dimAmount = Constants.DIM_AMOUNT_GAME;
				WindowManager.LayoutParams windowParams = window.getAttributes();
				windowParams.dimAmount = dimAmount;
				windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
				// setAttributes applies the changed parameters; FLAG_DIM_BEHIND is what makes
				// dimAmount take effect.
				window.setAttributes(windowParams);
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

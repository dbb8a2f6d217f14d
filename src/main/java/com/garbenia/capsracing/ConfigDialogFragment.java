/*
 * Drives the settings dialog over the Level activity. onCreate must run before onCreateView,
 * because it builds the exit button's touch listener and the ConfigGameDlgSetup with its
 * listeners, and onCreateView then attaches both. Releasing the exit button runs a touch
 * animation, and the end of that animation dismisses the dialog, restores the menu and unblocks
 * Level's screen transition control. A cancel takes the shorter path through onCancel.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.core.util.Callback;

/**
 * Settings dialog: the game settings panel (players, launches, laps) with an exit button. It hides
 * the main menu panel widgets while shown, and onBackToOrigem brings them back.
 */
public class ConfigDialogFragment extends DialogFragment {

	private View.OnTouchListener btnExitTouchListener;
	private ConfigGameDlgSetup configDlgSetup;

	public static ConfigDialogFragment newInstance(int style, int theme) {
		ConfigDialogFragment f = new ConfigDialogFragment();
		f.setStyle(style, theme);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a Level; any other activity makes this cast throw.
		final Level level = (Level) getActivity();

		final Callback<View> btnExitTouchCallback = new Callback<View>() {
			@Override
			public void execute(View value) {
				ScreenAnimations.animScaleBotton(ConfigDialogFragment.this, value.getId());
			}
		};
		final Callback<View> btnExitUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View value) {
				// The dialog closes only when the release animation ends, not when the button is
				// touched.
				ScreenAnimations.animTouchBotton(ConfigDialogFragment.this, value.getId())
					.addListener(new AnimatorEndListener<Level>(level) {
						@Override
						public void onAnimationEnd(Animator arg0) {
							// Nested finally blocks make each step run even if the one before
							// throws, so the transition control is always unblocked.
							try {
								dismiss();
							} finally {
								try {
									onBackToOrigem();
								} finally {
									target.getScreenTransitionControl().unBlocked();
								}
							}
						}
					});
			}
		};
		btnExitTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on a view that is not clickable are still consumed, since true is
				// returned either way.
				if (v.isClickable())
					level.getScreenTransitionControl().touchBtn(v, event, btnExitTouchCallback, btnExitUnTouchCallback);
				return true;
			}
		};
		// The listeners must exist before onCreateView, where createView hands them to the
		// spinners.
		configDlgSetup = new ConfigGameDlgSetup(level, this);
		configDlgSetup.createListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Level level = (Level) getActivity();
		ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());

		View v = inflater.inflate(R.layout.dialog_config, container, false);
		ImageView exitBtn = (ImageView) v.findViewById(R.id.imgBtnExit);
		exitBtn.setOnTouchListener(btnExitTouchListener);
		// Needed because the touch listener ignores views that are not clickable.
		exitBtn.setClickable(true);

		RelativeLayout painel = (RelativeLayout) v.findViewById(R.id.dlgPainel);
		configDlgSetup.createView(level, inflater, container, painel);
		return v;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// This is done before the content view is added, because a window feature can't be
		// requested after that. The transparent background leaves only the layout's own panel
		// visible.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back or a touch outside the dialog ends here. The exit button uses dismiss, which
		// doesn't call onCancel, so that path calls onBackToOrigem itself.
		onBackToOrigem();
	}

	public void onBackToOrigem() {
		Level level = (Level) getActivity();
		// getActivity is null when the fragment is no longer attached, and then nothing is
		// restored.
		if (level != null) {
			MainMenuFragment mm = level.getMainMenu();
			if (mm != null) {
				ScreenAnimations.animLoadPanelWidgets(mm);
			}
		}
	}
}

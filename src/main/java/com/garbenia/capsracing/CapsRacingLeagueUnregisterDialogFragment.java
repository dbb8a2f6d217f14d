/*
 * Shows a title-less, transparent, dimmed dialog that confirms leaving the league. Pressing the
 * unregister button scales its frame. On release, once the touch animation ends, the dialog shows
 * its loading panel, turns off clicks on the button row, asks the activity to deactivate the user
 * and unblocks the screen transition control. Cancelling pops the support back stack. On detach,
 * reflection clears the support Fragment's child fragment manager.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

import java.lang.reflect.Field;

public class CapsRacingLeagueUnregisterDialogFragment extends DialogFragment {

	private View.OnTouchListener btnOkTouchListener;
	/**
	 * Hidden in onCreateView and made visible when the deactivation starts.
	 */
	private View loadingPanel;
	/**
	 * Clickable until the release animation ends, then set to non-clickable.
	 */
	private View layoutButtons;

	public static CapsRacingLeagueUnregisterDialogFragment newInstance(
			int style, int theme) {
		CapsRacingLeagueUnregisterDialogFragment f = new CapsRacingLeagueUnregisterDialogFragment();
		// Style and theme are set before the dialog is shown, because onCreateDialog applies them
		// when it builds the window.
		f.setStyle(style, theme);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here; the callbacks below reach the activity only through this local.
		final CapsRacingLeagueFragmentActivity act = (CapsRacingLeagueFragmentActivity) this
				.getActivity();

		final Callback<View> btnOkTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				// Press feedback scales the frame around the unregister button.
				ScreenAnimations.animScaleBotton(
						CapsRacingLeagueUnregisterDialogFragment.this,
						R.id.frmUnRegister);
			}
		};

		final Callback<View> btnOkUnTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations
						.animTouchBotton(
								CapsRacingLeagueUnregisterDialogFragment.this,
								R.id.frmUnRegister)
						.addListener(
								new AnimatorEndListener<CapsRacingLeagueFragmentActivity>(
										act) {
									@Override
									public void onAnimationEnd(Animator arg0) {
										// The loading panel is shown and the buttons are disabled
										// before deactivateUser is called. unBlocked is called
										// last, so the transition control accepts input again only
										// after the request is made.
										loadingPanel
												.setVisibility(ViewGroup.VISIBLE);
										layoutButtons.setClickable(false);
										act.deactivateUser();
										act
												.getScreenTransitionControl()
												.unBlocked();
									}
								});

			}
		};

		btnOkTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The transition control decides when the press and release callbacks run.
				// Returning true consumes every event.
				act.getScreenTransitionControl().touchBtn(v, event,
						btnOkTouchCallback, btnOkUnTouchCallback);
				return true;
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_league_registry, container,
				false);

		{
			ImageView imgBtn = (ImageView) v.findViewById(R.id.imgBtnUnregister);
			imgBtn.setOnTouchListener(btnOkTouchListener);
			imgBtn.setClickable(true);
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
				TextView textBtnUnregister = (TextView) v.findViewById(R.id.textBtnUnregister);
				textBtnUnregister.setTypeface(tf);
			}
			{
				TextView loadingMsg = (TextView) v.findViewById(R.id.loadingMsg);
				loadingMsg.setTypeface(tf);
			}
		}

		loadingPanel = v.findViewById(R.id.loadingPanel);
		// Starting state is hidden loading and clickable buttons; the release path flips both.
		loadingPanel.setVisibility(ViewGroup.INVISIBLE);
		layoutButtons = v.findViewById(R.id.layoutButtons);
		layoutButtons.setClickable(true);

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
		// The title feature has to be requested before the dialog's content is set, and
		// DialogFragment sets the content only after this method returns.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the layout's own drawables visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		Window window = getDialog().getWindow();

		// Set window params such as dim amount.
		WindowManager.LayoutParams windowParams = window.getAttributes();
		float dimAmount = Constants.DIM_AMOUNT;// =dim,  0 - no dim, 1 - completely opaque
        windowParams.dimAmount = dimAmount;
        // dimAmount takes effect only while FLAG_DIM_BEHIND is set, so both are written before the
        // attributes are applied.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(windowParams);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Back press or an outside touch cancels the dialog, and that also pops the top back-stack
		// entry. A null activity or fragment manager skips the pop.
		goBack(getActivity());
	}

	/**
	 * Clears the support library's child fragment manager through reflection
	 * once the fragment is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detach, the child manager field of the support Fragment is set to null by
			// name. If the field is missing or access fails, a RuntimeException is thrown.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

	}

	private void goBack(FragmentActivity act) {
		if (act != null) {
			FragmentManager frm = act.getSupportFragmentManager();
			if (frm != null)
				frm.popBackStack();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the listener, which holds the callbacks and the captured activity.
		this.btnOkTouchListener = null;
	}
}

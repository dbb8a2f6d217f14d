/*
 * Shows the league entry agreement as a dialog: a scrolling text, an agree checkbox, a document
 * link and Yes/No image buttons. onCreate builds the touch listeners, and onCreateView inflates
 * the layout and attaches them. Each press is routed through the hosting Level's screen transition
 * control, which plays a scale animation on press and a touch animation on release. The release
 * animation's end listener does the real work and then unblocks the transition control. The Yes
 * action stays locked by the shared disableYesBtn flag until the checkbox is ticked, and every
 * exit path calls onBackToOrigem to replay the main menu's panel widget load animation.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.managers.bitmaps.logger.Log;
import com.garbenia.games.android.view.InteractiveScrollView;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.core.util.Callback;

/**
 * Gerencia a tela de confirmacao
 */
public class CapsRacingLeagueAgreementDialogFragment extends DialogFragment {

	/**
	 * Creates the fragment and applies the given dialog style and theme through setStyle, so they
	 * are set before the dialog is built.
	 */
	public static CapsRacingLeagueAgreementDialogFragment newInstance(int style, int theme) {
		CapsRacingLeagueAgreementDialogFragment objFragment = new CapsRacingLeagueAgreementDialogFragment();
		objFragment.setStyle(style, theme);
		return objFragment;
	}

    /**
     * Log tag used by every Log call in this class.
     */
    private String TAG = "CapsRacingLeagueAgrDlgFrg";
    private View.OnTouchListener btnOkTouchListener;
    private View.OnTouchListener btnNoTouchListener;
    private View.OnTouchListener btnDocTouchListener;
    private TextView txtBtnYes;
    private ImageView imgBtnYes;
    private InteractiveScrollView scrollView;
    /**
     * Shared between the checkbox listener, which writes it, and the Yes release handler, which
     * reads it; true means Yes only nudges the user toward reading and agreeing.
     */
    private boolean disableYesBtn = true;

    /**
     * Cria os listeners dos botoes
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The host activity is cast to Level, so this dialog can only be attached to a Level; the
        // cast throws ClassCastException otherwise.
        final Level level = (Level) getActivity();

        // The press callbacks only play the scale animation on their view; the release callbacks
        // below carry the action.
        final Callback<View> btnDocTouchCallback = new Callback<View>() {
            @Override
            public void execute(View view) {
                ScreenAnimations.animScaleBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.textDocument);
            }
        };

        final Callback<View> btnDocUnTouchCallback = new Callback<View>() {
            @Override
            public void execute(View view) {
                // On release the document link opens the terms page in WebViewActivity once the
                // touch animation ends, then always closes this dialog.
                ScreenAnimations.animTouchBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.textDocument)
                        .addListener(new AnimatorEndListener<Level>(level) {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                try {
                                    final Intent intent = new Intent(CapsRacingLeagueAgreementDialogFragment.this.getActivity(), WebViewActivity.class);
                                    Bundle bundle = new Bundle();
                                    // WebViewActivity reads the page address from the "load_url"
                                    // extra.
                                    bundle.putString("load_url", Constants.REST_RESOURCE_TOS_AND_PP);
                                    intent.putExtras(bundle);
                                    CapsRacingLeagueAgreementDialogFragment.this.startActivity(intent);
                                } catch (IllegalStateException e) {
                                    Log.e(CapsRacingLeagueAgreementDialogFragment.this.TAG, e.getMessage(), e);
                                    ScreenFactory.showToast(R.string.msg_0000119, target);
                                } finally {
                                    // The dismiss runs in the outer finally, so the dialog closes
                                    // whether or not the page opened. The inner finally unblocks
                                    // the transition control even if dismiss throws, and the main
                                    // menu animation runs after both.
                                    try {
                                        CapsRacingLeagueAgreementDialogFragment.this.dismiss();
                                    } catch (Throwable e) {
                                        Log.i(CapsRacingLeagueAgreementDialogFragment.this.TAG, e.getMessage(), e);
                                    } finally {
                                        target.getScreenTransitionControl().unBlocked();
                                    }
                                    CapsRacingLeagueAgreementDialogFragment.this.onBackToOrigem();
                                }
                            }
                        });
            }
        };

        // Created in onCreate, which runs before onCreateView, so the listener exists when the
        // view attaches it; returning true consumes every event so touchBtn sees the whole
        // gesture.
        btnDocTouchListener = new View.OnTouchListener() {
            private boolean touch = false;

            @Override
            public synchronized boolean onTouch(View v, MotionEvent event) {
                level.getScreenTransitionControl()
                        .touchBtn(v, event, btnDocTouchCallback, btnDocUnTouchCallback);
                return true;
            }
        };


        final Callback<View> btnOkTouchCallback = new Callback<View>() {
			@Override
			public void execute(View v) {
				ScreenAnimations.animScaleBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.frmLayoutBtnYes);
			}
		};

        final Callback<View> btnOkUnTouchCallback = new Callback<View>() {
            @Override
            public void execute(View view) {
                // The Yes action runs only after the release animation ends; the outer finally
                // unblocks the transition control on every branch, including the early return.
                ScreenAnimations.animTouchBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.frmLayoutBtnYes).addListener(new AnimatorEndListener<Level>(level) {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        try {
                            if (!disableYesBtn) {

                                try {
                                    // If dismiss throws, the return skips the league start, so the
                                    // league never opens over a dialog that is still showing.
                                    CapsRacingLeagueAgreementDialogFragment.this.dismiss();
                                } catch (Throwable e) {
                                    Log.i(CapsRacingLeagueAgreementDialogFragment.this.TAG, e.getMessage(), e);
                                    return;
                                }
                                onBackToOrigem();

                                // The main menu animation is replayed first, then the league app
                                // is started and league access is enabled on the Level.
                                level.startCapsRacingLeagueApp();
                                level.enableCapsLeagueAcess();
                            } else {
                                // While locked, Yes helps the user finish reading: it scrolls
                                // further or, once the bottom is reached, pulses the checkbox.
                                final InteractiveScrollView sv = scrollView;
                                if (sv != null) {
                                    if (!sv.isBottomReached()) {
                                        // Scrolls by the current offset plus 25 dp. For example,
                                        // at density 2 and scrollY 100 it moves 100 + 50 = 150
                                        // more pixels, so each press jumps further the deeper the
                                        // user already is.
                                        sv.scrollBy(0, sv.getScrollY() + (int) (25 * Resources.getSystem().getDisplayMetrics().density));
                                    } else {
                                        touchCheckBoxEvent();
                                    }
                                }
                            }
                        } finally {
                            target.getScreenTransitionControl().unBlocked();
                        }
                    }
                });
            }
        };

        btnOkTouchListener = new View.OnTouchListener() {

            private boolean touch = false;

            @Override
            public synchronized boolean onTouch(View v, MotionEvent event) {
                level
                        .getScreenTransitionControl()
                        .touchBtn(v, event, btnOkTouchCallback, btnOkUnTouchCallback);
                return true;
            }
        };


        final Callback<View> btnNoTouchCallback = new Callback<View>() {
            @Override
            public void execute(View v) {
                ScreenAnimations.animScaleBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.frmLayoutBtnNo);
            }
        };

        final Callback<View> btnNoUnTouchCallback = new Callback<View>() {
            @Override
            public void execute(View view) {
                ScreenAnimations.animTouchBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.frmLayoutBtnNo).addListener(new AnimatorEndListener<Level>(level) {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        try {
                            // No closes the dialog; the finally unblocks the transition control
                            // before the catch's return takes effect. The menu animation runs only
                            // when dismiss succeeded.
                            CapsRacingLeagueAgreementDialogFragment.this.dismiss();
                        } catch (Throwable e) {
                            Log.i(CapsRacingLeagueAgreementDialogFragment.this.TAG, e.getMessage(), e);
                            return;
                        } finally {
                            target.getScreenTransitionControl().unBlocked();
                        }
                        onBackToOrigem();
                    }
                });
            }
        };

        btnNoTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                level
                        .getScreenTransitionControl()
                        .touchBtn(v, event, btnNoTouchCallback, btnNoUnTouchCallback);
                return true;
            }


        };


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Hides the main menu's panel widgets while the dialog is shown; onBackToOrigem plays the
        // reverse animation on exit.
        final Level level = (Level) this.getActivity();
        final MainMenuFragment mm = level.getMainMenu();
        ScreenAnimations.animUnLoadPanelWidgets(mm);

        final View fragmentRoot = inflater.inflate(R.layout.dialog_enter_league_confirmation, container, false);

        // Reset each time the view is built, so a recreated view starts with Yes locked again.
        disableYesBtn = true;

        ImageView imgBtn = ((ImageView) fragmentRoot.findViewById(R.id.imgBtnYes));
        imgBtn.setOnTouchListener(btnOkTouchListener);
        imgBtn.setClickable(true);
        imgBtnYes = imgBtn;

        ImageView imgBtnNo = ((ImageView) fragmentRoot.findViewById(R.id.imgBtnNo));
        imgBtnNo.setOnTouchListener(btnNoTouchListener);
        imgBtnNo.setClickable(true);

        Typeface typeFace1 = TypeFaceCached.getTypeFace(this.getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");
        TextView txtVw = (TextView) fragmentRoot.findViewById(R.id.msg1);
        txtVw.setTypeface(typeFace1);

        txtVw = (TextView) fragmentRoot.findViewById(R.id.msg2);
        txtVw.setTypeface(typeFace1);

        txtVw = (TextView) fragmentRoot.findViewById(R.id.msg3);
        txtVw.setTypeface(typeFace1);

        txtVw = (TextView) fragmentRoot.findViewById(R.id.textDocument);
        txtVw.setTypeface(typeFace1);
        txtVw.setOnTouchListener(btnDocTouchListener);

        CheckBox chk = (CheckBox) fragmentRoot.findViewById(R.id.agreeCheckBox);
        chk.setTypeface(typeFace1);
        // Keeps disableYesBtn in step with the checkbox. On tick it saves the Yes label's current
        // color and turns it white; on untick it restores the saved color.
        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            private int colorAux;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                disableYesBtn = !isChecked;
                if (!disableYesBtn) {
                    // txtBtnYes is assigned further down in this method, before any user tap can
                    // fire this listener.
                    colorAux = txtBtnYes.getCurrentTextColor();
                    txtBtnYes.setTextColor(Color.WHITE);
                } else {
                    txtBtnYes.setTextColor(colorAux);
                }
            }
        });

        txtVw = (TextView) fragmentRoot.findViewById(R.id.textBtnYes);
        txtVw.setTypeface(typeFace1);
        txtBtnYes = txtVw;

        txtVw = (TextView) fragmentRoot.findViewById(R.id.textBtnNo);
        txtVw.setTypeface(typeFace1);

        // Swaps the layout's plain ScrollView for an InteractiveScrollView so bottom-reached
        // events are available. The content is detached first because a view can have only one
        // parent, and addView would throw otherwise.
        final ScrollView crlScrollView = (ScrollView) fragmentRoot.findViewById(R.id.crlScrollView);
        final LinearLayout scrollContent = (LinearLayout) crlScrollView.getChildAt(0);
        crlScrollView.removeView(scrollContent);

        final InteractiveScrollView scrollView = new InteractiveScrollView(this.getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(500, 250);
        // The box is sized 500 by 250 dp using the system display density. At density 2 that gives
        // 1000 by 500 pixels.
        params.width = (int) (500 * Resources.getSystem().getDisplayMetrics().density);
        params.height = (int) (250 * Resources.getSystem().getDisplayMetrics().density);
        scrollView.setLayoutParams(params);

        // Reaching the end of the text pulses the checkbox to point the user at it.
        scrollView.setOnBottomReachedListener(new InteractiveScrollView.OnBottomReachedListener() {

            /**
             * Indica que o usuario chegou ao final da pagina (bottom) e
             * destaca o checkbox
             */
            @Override
            public void onBottomReached() {
                touchCheckBoxEvent();
                if (txtBtnYes != null && imgBtnYes != null) {
                }
            }
        });

        scrollView.addView(scrollContent);
        LinearLayout parent = (LinearLayout) crlScrollView.getParent();
        parent.removeView(crlScrollView);
        // The new view keeps the old view's id and is inserted at index 0 of the same parent.
        scrollView.setId(crlScrollView.getId());
        parent.addView(scrollView, 0);

        // Stored for the Yes handler, which scrolls it and asks whether the bottom was reached.
        this.scrollView = scrollView;

        fragmentRoot.invalidate();
        fragmentRoot.requestLayout();

        return fragmentRoot;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Removes the title bar and makes the window background transparent, so only the inflated
		// layout is drawn.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	//atualiza a janela do dialogo apos ter sido iniciada
	@Override
	public void onStart() {
		// The dialog exists by onStart, so its window can be set to dim what is behind by
		// Constants.DIM_AMOUNT.
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.dimAmount = Constants.DIM_AMOUNT;
		params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		window.setAttributes(params);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel by back press or outside touch skips the button handlers, so the main menu
		// animation must be replayed here too.
		super.onCancel(dialog);
        onBackToOrigem();
	}
	
	/**
	 * Does nothing if the fragment is already detached from its activity or the Level has no main
	 * menu.
	 */
	public void onBackToOrigem() {
        final Level target = (Level) getActivity();
        if(target != null){
            final MainMenuFragment mm = target.getMainMenu();
            if (mm != null) {
                ScreenAnimations.animLoadPanelWidgets(mm);
            }
        }
	}

    /**
     * Plays the scale then the touch animation on the checkbox as a visual prompt to tick it.
     */
    public void touchCheckBoxEvent() {
        ScreenAnimations.animScaleBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.agreeCheckBox);
        ScreenAnimations.animTouchBotton(CapsRacingLeagueAgreementDialogFragment.this, R.id.agreeCheckBox);
    }

    /**
     * Drops the stored listeners and view references when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        this.btnOkTouchListener = null;
        this.btnNoTouchListener = null;
        this.txtBtnYes = null;
        this.imgBtnYes = null;
        this.scrollView = null;
    }
}

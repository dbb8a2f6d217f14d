/*
 * Shows a three-button dialog (share, donate, rate) over a host activity that must be a Level.
 * onCreate builds one touch listener per button, and onCreateView attaches them to the inflated
 * layout. Each listener hands press and release events to the activity's screen transition
 * control, which plays a scale animation on press. On release it plays a touch animation, and only
 * when that animation ends does it run the button's action. After the action it dismisses the
 * dialog, unblocks screen transitions and animates the main menu panel back in. The menu panel is
 * animated out when the view is created; onCancel and onBackToOrigem bring it back.
 */
package com.garbenia.capsracing;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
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
import android.widget.TextView;

import com.garbenia.games.android.fonts.TypeFaceCached;
import com.garbenia.games.android.tasks.TaskPrepareToShareAsync;
import com.garbenia.games.capsracing.android.managers.ScreenAnimations;
import com.garbenia.games.capsracing.android.managers.ScreenFactory;
import com.garbenia.games.core.util.Callback;

/**
 * Diálogo de doação com três botões:
 * <p>
 * - Compartilhar
 * - Doar
 * - Avaliar
 * </p>
 */
public class CapsRacingDonationDialogFragment extends DialogFragment
{
    /**
     * Built in onCreate and attached in onCreateView; kept as fields so the listeners created in
     * the first callback are reachable in the second.
     */
    private View.OnTouchListener btnShareTouchListener;
    private View.OnTouchListener btnDonationTouchListener;
    private View.OnTouchListener btnEvaluateTouchListener;

    /**
     * Tag for every log entry written when an action or dismissal fails.
     */
    private String TAG = "CRacingDonationDlgFrg";

    public static CapsRacingDonationDialogFragment newInstance(int style, int theme)
    {
        CapsRacingDonationDialogFragment frag = new CapsRacingDonationDialogFragment();
        // setStyle takes effect only if called before the dialog is created, so the factory
        // applies it right after construction, before the fragment is shown.
        frag.setStyle(style, theme);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The host activity is cast to Level; any other host makes this throw ClassCastException.
        final Level level = (Level)getActivity();

        final Callback<View> btnShareTouchCallback = new Callback<View>()
        {
            @Override
            public void execute(View _view)
            {
                // Press feedback: scales the share button while the finger is down.
                ScreenAnimations.animScaleBotton(
                        CapsRacingDonationDialogFragment.this, R.id.frmLayoutBtnShare);
            }
        };

        final Callback<View> btnShareUnTouchCallback = new Callback<View>()
        {
            @Override
            public void execute(View _view)
            {
                // The share action waits for the release animation to end, so the button's
                // feedback is visible before the dialog disappears.
                ScreenAnimations.animTouchBotton(CapsRacingDonationDialogFragment.this, R.id.frmLayoutBtnShare).addListener(
                        new AnimatorEndListener<Level>(level)
                        {
                            @Override
                            public void onAnimationEnd(Animator _animation)
                            {
                                try
                                {
                                    // The share task runs on the shared thread pool with one
                                    // empty-string argument. The surrounding try/finally makes
                                    // sure dismissal, unblocking and the menu restore happen even
                                    // if starting the task throws.
                                    new TaskPrepareToShareAsync(level).executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR, "");
                                }
                                finally
                                {
                                    try
                                    {
                                        // dismiss can fail, for example after the activity state
                                        // is saved; the failure is only logged at info level so
                                        // the unblock below still runs.
                                        dismiss();
                                    }
                                    catch(Throwable cause)
                                    {
                                        Log.i(TAG, cause.getMessage(), cause);
                                    }
                                    finally
                                    {
                                        // Runs in a finally so the transition control never stays
                                        // blocked, whatever dismiss did.
                                        target.getScreenTransitionControl().unBlocked();
                                    }

                                    // retornar à origem (Menu Principal)
                                    onBackToOrigem();

                                    // The toast is shown after the menu restore starts, on the
                                    // level activity rather than on the dialog that was just
                                    // dismissed.
                                    ScreenFactory.showToast(R.string.msg_0000013, level, 0);
                                }
                            }
                        });
            }
        };

        btnShareTouchListener = new View.OnTouchListener()
        {
            @Override
            public synchronized boolean onTouch(View _v, MotionEvent _event)
            {
                // touchBtn receives every motion event and decides whether to call the press or
                // the release callback.
                level.getScreenTransitionControl().touchBtn(
                        _v, _event, btnShareTouchCallback, btnShareUnTouchCallback);

                // Returning true consumes every event, so the view's own click handling never runs
                // alongside touchBtn.
                return true;
            }
        };

        final Callback<View> btnDonationTouchCallback = new Callback<View>()
        {
            @Override
            public void execute(View _view)
            {
                ScreenAnimations.animScaleBotton(
                        CapsRacingDonationDialogFragment.this, R.id.frmLayoutBtnDonation);
            }
        };

        final Callback<View> btnDonationUnTouchCallback = new Callback<View>()
        {
            @Override
            public void execute(View _view)
            {
                ScreenAnimations.animTouchBotton(CapsRacingDonationDialogFragment.this, R.id.frmLayoutBtnDonation).addListener(
                        new AnimatorEndListener<Level>(level)
                        {
                            @Override
                            public void onAnimationEnd(Animator _animation)
                            {
                                try
                                {
                                    try
                                    {
                                        // Opens the donation URI from Constants with ACTION_VIEW.
                                        // IllegalStateException comes from a fragment that is no
                                        // longer attached, and ActivityNotFoundException from
                                        // having no app that handles the URI.
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(Constants.REST_RESOURCE_DONATION)));
                                    }
                                    catch(IllegalStateException cause)
                                    {
                                        Log.e(TAG, cause.getMessage(), cause);
                                        // Both failures get the same toast, shown through the
                                        // listener's target because the fragment may already be
                                        // detached.
                                        ScreenFactory.showToast(R.string.msg_0000119, target);
                                    }
                                    catch(ActivityNotFoundException cause)
                                    {
                                        Log.e(TAG, cause.getMessage(), cause);
                                        ScreenFactory.showToast(R.string.msg_0000119, target);
                                    }
                                }
                                finally
                                {
                                    try
                                    {
                                        // Cleanup mirrors the share button: dismiss, then always
                                        // unblock, then restore the menu. No success toast is
                                        // shown here.
                                        dismiss();
                                    }
                                    catch(Throwable cause)
                                    {
                                        Log.i(TAG, cause.getMessage(), cause);
                                    }
                                    finally
                                    {
                                        target.getScreenTransitionControl().unBlocked();
                                    }

                                    // retornar à origem (Menu Principal)
                                    onBackToOrigem();
                                }
                            }
                        });
            }
        };

        btnDonationTouchListener = new View.OnTouchListener()
        {
            @Override
            public synchronized boolean onTouch(View _v, MotionEvent _event)
            {
                level.getScreenTransitionControl().touchBtn(
                        _v, _event, btnDonationTouchCallback, btnDonationUnTouchCallback);

                return true;
            }
        };

        final Callback<View> btnEvaluateTouchCallback = new Callback<View>()
        {
            @Override
            public void execute(View _view)
            {
                ScreenAnimations.animScaleBotton(
                        CapsRacingDonationDialogFragment.this, R.id.frmLayoutBtnEvaluate);
            }
        };

        final Callback<View> btnEvaluateUnTouchCallback = new Callback<View>()
        {
            @Override
            public void execute(View _view)
            {
                ScreenAnimations.animTouchBotton(CapsRacingDonationDialogFragment.this, R.id.frmLayoutBtnEvaluate).addListener(
                        new AnimatorEndListener<Level>(level)
                {
                    @Override
                    public void onAnimationEnd(Animator _animation)
                    {
                        try
                        {
                            try
                            {
                                // ACTION_VIEW on the app's store page; the two caught exceptions
                                // have the same causes as for the donation link.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.garbenia.capsracing")));
                            }
                            catch(IllegalStateException cause)
                            {
                                Log.e(TAG, cause.getMessage(), cause);
                                ScreenFactory.showToast(R.string.msg_0000119, target);
                            }
                            catch(ActivityNotFoundException cause)
                            {
                                Log.e(TAG, cause.getMessage(), cause);
                                ScreenFactory.showToast(R.string.msg_0000119, target);
                            }
                        }
                        finally
                        {
                            try
                            {
                                // Same cleanup order as the other buttons, so a failed store
                                // launch still closes the dialog.
                                dismiss();
                            }
                            catch(Throwable cause)
                            {
                                Log.i(TAG, cause.getMessage(), cause);
                            }
                            finally
                            {
                                target.getScreenTransitionControl().unBlocked();
                            }

                            // retornar à origem (Menu Principal)
                            onBackToOrigem();
                        }
                    }
                });
            }
        };

        btnEvaluateTouchListener = new View.OnTouchListener()
        {
            @Override
            public synchronized boolean onTouch(View _v, MotionEvent _event)
            {
                // Same routing as the other buttons, with the rate button's press and release
                // callbacks.
                level.getScreenTransitionControl().touchBtn(
                        _v, _event, btnEvaluateTouchCallback, btnEvaluateUnTouchCallback);

                return true;
            }
        };
    }

    @Override
    public View onCreateView(
            LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
    {
        final Level level = (Level)getActivity();

        // Hides the main menu panel widgets while the dialog is up; onBackToOrigem shows them
        // again.
        ScreenAnimations.animUnLoadPanelWidgets(level.getMainMenu());

        // attachToRoot is false because the DialogFragment places the returned view in its dialog
        // window itself.
        final View v = _inflater.inflate(R.layout.dialog_donation, _container, false);

        // ------------------------------------------------------------
        // [INÍCIO] BOTÃO COMPARTILHAR

        View btnShare = v.findViewById(R.id.frmLayoutBtnShare);
        // The listener is non-null here because onCreate always runs before onCreateView.
        btnShare.setOnTouchListener(btnShareTouchListener);

        // [FIM] BOTÃO COMPARTILHAR
        // ------------------------------------------------------------

        // ------------------------------------------------------------
        // [INÍCIO] BOTÃO DOAÇÃO

        View btnDonation = v.findViewById(R.id.frmLayoutBtnDonation);
        btnDonation.setOnTouchListener(btnDonationTouchListener);

        // [FIM] BOTÃO DOAÇÃO
        // ------------------------------------------------------------

        // ------------------------------------------------------------
        // [INÍCIO] BOTÃO AVALIAR

        View btnEvaluate = v.findViewById(R.id.frmLayoutBtnEvaluate);
        btnEvaluate.setOnTouchListener(btnEvaluateTouchListener);

        // [FIM] BOTÃO AVALIAR
        // ------------------------------------------------------------

        // ------------------------------------------------------------
        // [INÍCIO] TEXTOS MENSAGEM

        final Typeface tf = TypeFaceCached.getTypeFace(getActivity(), "Interface/Fonts/luckiestguy/LuckiestGuy.ttf");

        TextView tMsg1 = (TextView)v.findViewById(R.id.msg1);
        tMsg1.setTypeface(tf);

        TextView tMsg2 = (TextView)v.findViewById(R.id.msg2);
        tMsg2.setTypeface(tf);

        TextView tMsg3 = (TextView)v.findViewById(R.id.msg3);
        tMsg3.setTypeface(tf);

        // [FIM] TEXTOS MENSAGEM
        // ------------------------------------------------------------

        // ------------------------------------------------------------
        // [INÍCIO] TEXTOS LINKS NOS BOTÃO

        TextView textBtnShare = (TextView)v.findViewById(R.id.textBtnShare);
        textBtnShare.setTypeface(tf);

        TextView textBtnDonation = (TextView)v.findViewById(R.id.textBtnDonation);
        textBtnDonation.setTypeface(tf);

        TextView textBtnEvaluate = (TextView)v.findViewById(R.id.textBtnEvaluate);
        textBtnEvaluate.setTypeface(tf);

        // [FIM] TEXTOS LINKS NOS BOTÃO
        // ------------------------------------------------------------

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle _savedInstanceState)
    {
        // onCreateDialog runs before the content view is set, which is required for
        // requestWindowFeature to take effect.
        Dialog dialog = super.onCreateDialog(_savedInstanceState);

        // Sem título e com fundo transparente
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shapes define the visible dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The window attributes are changed after super.onStart, once the dialog's window exists
        // and is being shown.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams windowParams = window.getAttributes();
        // dimAmount is a fraction: 0 leaves the screen behind unchanged and 1 makes it fully
        // black. The constant sets how dark the game behind the dialog appears.
        windowParams.dimAmount = Constants.DIM_AMOUNT;
        // The dim flag is OR-ed into the existing flags so that flags already set on the window
        // are kept.
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        // The modified attributes take effect only when written back with setAttributes.
        window.setAttributes(windowParams);
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling by back press or by an outside touch skips the buttons, so the menu panel
        // must be restored here as well.
        super.onCancel(dialog);

        // retornar à origem (Menu Principal)
        onBackToOrigem();
    }

    /**
     * Executa retorno à origem (o Menu Principal).
     */
    public void onBackToOrigem()
    {
        // getActivity returns null once the fragment is detached; in that case nothing is
        // animated.
        final Level level = (Level)getActivity();

        if(level != null)
        {
            MainMenuFragment mm = level.getMainMenu();

            // The menu fragment may not exist; the load animation runs only when it does.
            if(mm != null)
                ScreenAnimations.animLoadPanelWidgets(mm);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clears the fragment's reference to the share listener when the fragment is destroyed.
        btnShareTouchListener = null;
    }
}

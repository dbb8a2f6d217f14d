/*
 * Builds and starts the property animations that move the game's main menu on and off screen, fade
 * the loading screen in and out, and give touch feedback on buttons. Most methods look up views by
 * resource id, put them in a start pose of alpha and translation, chain ObjectAnimators in an
 * AnimatorSet with play/with/after, start the set and return it so callers can listen or wait. The
 * static prevAnimSet is shared by the loading, menu-load and menu-unload methods: each cancels the
 * previous set before storing its own, so a new screen transition stops the one still running. The
 * multiplayer panel toggle keeps its own prevAnimSetMP. Loading and unloading the menu also start
 * or fade out the background music and flip the activity's ad flag when the info button's slide
 * ends.
 */
package com.garbenia.games.capsracing.android.managers;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.garbenia.capsracing.Level;
import com.garbenia.capsracing.MainMenuFragment;
import com.garbenia.capsracing.R;
import com.garbenia.games.capsracing.app.CapsRacing;
import com.garbenia.games.capsracing.handlers.BackgroundMusicHandler;
import com.garbenia.games.core.level.GameApp;
import com.google.android.gms.ads.AdView;

/**
 * Holds only static state and static methods; most methods cast the activity to Level without a
 * check, so a fragment hosted by any other activity throws ClassCastException there.
 */
public class ScreenAnimations {

    /**
     * animLoadingScreen, animLoadMainMenu, animUnLoadMainMenu and animUnLoadPanelWidgets cancel
     * this before replacing it, and animLoadMainMenu can return it unchanged; it starts out null.
     */
    private static AnimatorSet prevAnimSet = null; //used for screen transition
    /**
     * Only animLoadMenuPanel reads and writes this, so toggling the multiplayer panels never
     * cancels the screen transition held in prevAnimSet.
     */
    private static AnimatorSet prevAnimSetMP = null; //used for only multiplayer draw menu trasition
    /**
     * End alpha of the panel and button fade-ins, and the cup button's start alpha when
     * animLoadMenuPanel fades it out; animLoadingScreen resets it to 1.
     */
    private static float painelAlphaDefault = 1; // default transparency value

    /**
     * Set with no children that this class never starts; the guard clauses return it so callers
     * get a usable set instead of null.
     */
    private static AnimatorSet emptyAnimSet = new AnimatorSet(); // used to represent 'do nothing' animation

    /**
     * Fades the loading screen in over one second, linearly, but only while the progress bar still
     * reads 0. It also hides the menu background and the progress bar, cancels the running
     * transition, stores the new set in prevAnimSet and hides the activity's stand-by panel if
     * there is one. It returns nothing, so callers cannot wait for the fade.
     */
    public static void animLoadingScreen(Fragment frg, final View layout) {

        if (frg == null) {
            return;
        }

        if (layout == null) {
            return;
        }

        Level level = (Level) frg.getActivity();

        int screenWidth = level.getScreenWidth();

        View mainLayout = layout.findViewById(R.id.capsracing_main_screen_layout);
        View loadingScreenLayout = layout.findViewById(R.id.loadingScreen);
        ProgressBar progressBar = (ProgressBar) loadingScreenLayout.findViewById(R.id.gameLoadingProgress);

        // Any nonzero progress means loading is under way or done, so the fade is skipped and the
        // views keep their current state.
        if (progressBar.getProgress() != 0) {
            return;
        }

        ImageView imgBackground = (ImageView) mainLayout.findViewById(R.id.imgBackground);
        View waitCreateMultiplayerSessionLayout = layout.findViewById(R.id.waitCreateMultiplayerSession);
        View menuOptions = layout.findViewById(R.id.menuOptions);
        View invitationPopup = layout.findViewById(R.id.invitationPopup);

        imgBackground.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);

        // Reset before the menu appears, because animLoadMainMenu and animLoadMenuPanel fade
        // panels and buttons from 0 up to this value.
        painelAlphaDefault = 1f;

        // Starts the layout transparent, matching the animator's start value of 0 before its first
        // frame runs.
        loadingScreenLayout.setAlpha(0);

        Animator alphaLoadingScreenAnim = ObjectAnimator.ofFloat(loadingScreenLayout, "alpha", 0f, 1.0f);

        // Stops the last stored transition, so an unfinished menu animation does not keep moving
        // views while the loading screen fades in.
        if (prevAnimSet != null) {
            prevAnimSet.cancel();
        }

        AnimatorSet animSet = new AnimatorSet();
        prevAnimSet = animSet;

        animSet.play(alphaLoadingScreenAnim);

        alphaLoadingScreenAnim.setInterpolator(null); // linear

        animSet.setDuration(1000);

        animSet.start();

        if (level.getStandByPanel() != null) {
            level.getStandByPanel().setVisibility(View.INVISIBLE);
        }
    }

    public synchronized static AnimatorSet animLoadMainMenu(Fragment frg) {

        if (frg == null) {
            return emptyAnimSet;
        }

        Level level = (Level) frg.getActivity();

        // Cancelled only while running. This happens before the checks below, so a call that then
        // returns early has still stopped the previous transition.
        if (prevAnimSet != null && prevAnimSet.isRunning()) {
            prevAnimSet.cancel();
        }

        MainMenuFragment mainMenu = level.getMainMenu();

        // prevAnimSet may still be null here if no transition has been stored yet, and then null
        // is returned.
        if (mainMenu == null) {
            return prevAnimSet;
        }

        // A pending transition action makes this call a no-op that leaves every view as it is.
        if (level.getScreenTransitionControl().existAction()) {
            return emptyAnimSet;
        }


        int screenWidth = level.getScreenWidth();

        // Views come from the main menu fragment's view, not from frg, which here only supplies
        // the activity.
        View mainLayout = mainMenu.getView();
        ImageView imgBackground = (ImageView) mainLayout.findViewById(R.id.imgBackground);
        View waitCreateMultiplayerSessionLayout = mainLayout.findViewById(R.id.waitCreateMultiplayerSession);
        View loadingScreenLayout = mainLayout.findViewById(R.id.loadingScreen);
        View menuOptions = mainLayout.findViewById(R.id.menuOptions);
        View invitationPopup = mainLayout.findViewById(R.id.invitationPopup);
        View copyRight2 = mainLayout.findViewById(R.id.textCopyRight2);

        imgBackground.setVisibility(View.VISIBLE);
        copyRight2.setVisibility(View.VISIBLE);

        View menuMultiplayer1Painel = menuOptions.findViewById(R.id.painelMenuMultiplayer1);
        View menuMultiplayer2Painel = menuOptions.findViewById(R.id.painelMenuMultiplayer2);

        View imgBtnSoundConfig = menuOptions.findViewById(R.id.imgBtnSoundConfig);
        View imgBtnInfo = menuOptions.findViewById(R.id.imgBtnInfo);
        View imgBtnShare = menuOptions.findViewById(R.id.imgBtnShare);
        View imgBtnCup = menuOptions.findViewById(R.id.imgBtnCup);
        View imgBtnConfigCap = menuOptions.findViewById(R.id.imgBtnConfigCap);
        View imgBtnConfigCircuit = menuOptions.findViewById(R.id.imgBtnConfigCircuit);
        View imgBtnConfig = menuOptions.findViewById(R.id.imgBtnConfig);
        View imgBtnDonation = menuOptions.findViewById(R.id.imgBtnDonation);
        View imgBtnLeaderboard = menuOptions.findViewById(R.id.imgBtnLeaderboard);
        View imgBtnReplay = menuOptions.findViewById(R.id.imgBtnReplay);

        // Panels and buttons start transparent and shifted a screen width away, so none of them
        // shows before its animator's first frame.
        menuMultiplayer1Painel.setAlpha(0f);
        menuMultiplayer2Painel.setAlpha(0f);

        imgBtnSoundConfig.setAlpha(0f);
        imgBtnInfo.setAlpha(0f);
        imgBtnShare.setAlpha(0f);
        imgBtnCup.setAlpha(0f);
        imgBtnConfigCap.setAlpha(0f);
        imgBtnConfigCircuit.setAlpha(0f);
        imgBtnConfig.setAlpha(0f);
        imgBtnDonation.setAlpha(0f);
        imgBtnLeaderboard.setAlpha(0f);
        imgBtnReplay.setAlpha(0f);

        copyRight2.setAlpha(1f);

        menuMultiplayer1Painel.setTranslationX(screenWidth);
        menuMultiplayer2Painel.setTranslationX(screenWidth);

        imgBtnSoundConfig.setTranslationX(screenWidth);
        imgBtnInfo.setTranslationX(screenWidth);
        imgBtnShare.setTranslationX(screenWidth);
        imgBtnCup.setTranslationX(screenWidth);
        imgBtnConfigCap.setTranslationX(screenWidth);
        imgBtnConfigCircuit.setTranslationX(screenWidth);
        imgBtnConfig.setTranslationX(screenWidth);
        imgBtnDonation.setTranslationX(screenWidth);
        imgBtnLeaderboard.setTranslationX(screenWidth);
        imgBtnReplay.setTranslationX(screenWidth);

        // The replay button is shown only when the app reports saved replay files, but it is
        // animated either way.
        imgBtnReplay.setVisibility(View.INVISIBLE);

        CapsRacing aplication = level.getApp();
        if (aplication != null && aplication.existsReplayFiles()) {
            imgBtnReplay.setVisibility(View.VISIBLE);
        }
        
        // Stored before the set is built, so a later call can cancel it while it is still running.
        AnimatorSet animSet = new AnimatorSet();
        prevAnimSet = animSet;


        Animator translateDonationBtnAnim;
        Animator translateInfoBtnAnim;
        // With the first panel visible, the cup is hidden and the donation and info buttons stop
        // one button slot left of home, closing its gap. For example, space 8 px, width 48 px and
        // a 1080 px screen give a delta of 56, so they slide from -1136 to -56 instead of from
        // -1080 to 0.
        if (menuMultiplayer1Painel.getVisibility() == View.VISIBLE) {

            imgBtnCup.setVisibility(View.INVISIBLE);

            float translateXDeltaWithCup = level.getResources().getDimension(R.dimen.menu_button_space) + level.getResources().getDimension(R.dimen.menu_button_width);

            translateDonationBtnAnim = ObjectAnimator.ofFloat(imgBtnDonation, "translationX", -(screenWidth + translateXDeltaWithCup), -(translateXDeltaWithCup));

            translateInfoBtnAnim = ObjectAnimator.ofFloat(imgBtnInfo, "translationX", -(screenWidth + translateXDeltaWithCup), -(translateXDeltaWithCup));


        } else {

            imgBtnCup.setVisibility(View.VISIBLE);

            translateDonationBtnAnim = ObjectAnimator.ofFloat(imgBtnDonation, "translationX", -screenWidth, 0);

            translateInfoBtnAnim = ObjectAnimator.ofFloat(imgBtnInfo, "translationX", -screenWidth, 0);
        }

        Animator translateMenuMultiplayer1PainelAnim = ObjectAnimator.ofFloat(menuMultiplayer1Painel, "translationX", screenWidth, 0);
        Animator translateMenuMultiplayer2PainelAnim = ObjectAnimator.ofFloat(menuMultiplayer2Painel, "translationX", screenWidth, 0);

        Animator translateSoundConfigBtnAnim = ObjectAnimator.ofFloat(imgBtnSoundConfig, "translationX", -screenWidth, 0);
        Animator translateShareBtnAnim = ObjectAnimator.ofFloat(imgBtnShare, "translationX", -screenWidth, 0);
        Animator translateCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "translationX", -screenWidth, 0);
        Animator translateConfigCapBtnAnim = ObjectAnimator.ofFloat(imgBtnConfigCap, "translationX", -screenWidth, 0);
        Animator translateConfigCircuitBtnAnim = ObjectAnimator.ofFloat(imgBtnConfigCircuit, "translationX", -screenWidth, 0);
        Animator translateConfigBtnAnim = ObjectAnimator.ofFloat(imgBtnConfig, "translationX", -screenWidth, 0);
        Animator translateLeaderBoardBtnAnim = ObjectAnimator.ofFloat(imgBtnLeaderboard, "translationX", -screenWidth, 0);
        Animator translateReplayBtnAnim = ObjectAnimator.ofFloat(imgBtnReplay, "translationX", -screenWidth, 0);

        // Allows ads once the info button's slide ends; Android also calls onAnimationEnd after a
        // cancel, so a cancelled menu load still sets the flag.
        translateInfoBtnAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                level.setCanShowAds0(true);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Fades from the layout's current alpha, so a loading screen that is already partly faded
        // does not jump back to opaque.
        Animator alphaLoadingScreenAnim = ObjectAnimator.ofFloat(loadingScreenLayout, "alpha", loadingScreenLayout.getAlpha(), 0f);
        alphaLoadingScreenAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Set to GONE at the end, and after a cancel too, so the invisible layout stops
                // taking space and touches.
                loadingScreenLayout.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        Animator alphaMenuMultiplayer1Painel = ObjectAnimator.ofFloat(menuMultiplayer1Painel, "alpha", 0f, painelAlphaDefault);
        Animator alphaMenuMultiplayer2Painel = ObjectAnimator.ofFloat(menuMultiplayer2Painel, "alpha", 0f, painelAlphaDefault);
        Animator alphaSoundBtn = ObjectAnimator.ofFloat(imgBtnSoundConfig, "alpha", 0f, painelAlphaDefault);
        Animator alphaInfoBtn = ObjectAnimator.ofFloat(imgBtnInfo, "alpha", 0f, painelAlphaDefault);
        Animator alphaShareBtn = ObjectAnimator.ofFloat(imgBtnShare, "alpha", 0f, painelAlphaDefault);
        Animator alphaCupBtn = ObjectAnimator.ofFloat(imgBtnCup, "alpha", 0f, painelAlphaDefault);
        Animator alphaConfigCapBtn = ObjectAnimator.ofFloat(imgBtnConfigCap, "alpha", 0f, painelAlphaDefault);
        Animator alphaConfigCircuitBtn = ObjectAnimator.ofFloat(imgBtnConfigCircuit, "alpha", 0f, painelAlphaDefault);
        Animator alphaConfigBtn = ObjectAnimator.ofFloat(imgBtnConfig, "alpha", 0f, painelAlphaDefault);
        Animator alphaDonationBtn = ObjectAnimator.ofFloat(imgBtnDonation, "alpha", 0f, painelAlphaDefault);
        Animator alphaLeaderBoardBtn = ObjectAnimator.ofFloat(imgBtnLeaderboard, "alpha", 0f, painelAlphaDefault);
        Animator alphaReplayBtn = ObjectAnimator.ofFloat(imgBtnReplay, "alpha", 0f, painelAlphaDefault);
        Animator alphaCopyRight2 = ObjectAnimator.ofFloat(copyRight2, "alpha", 1f, 0f);

        // With the loading screen still up, the first panel's slide is queued after its one-second
        // fade plus the slide's own 1000 ms delay; otherwise the slide only waits 500 ms.
        if (loadingScreenLayout.getVisibility() == View.VISIBLE) {

            translateMenuMultiplayer1PainelAnim.setStartDelay(1000);

            animSet.play(translateMenuMultiplayer1PainelAnim).after(alphaLoadingScreenAnim);


        } else {

            translateMenuMultiplayer1PainelAnim.setStartDelay(500);

        }

        // Every other animator is tied to the first panel's slide with with(), so they all start
        // when it does.
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateMenuMultiplayer2PainelAnim);

        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateSoundConfigBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateInfoBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateShareBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateCupBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateConfigCapBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateConfigCircuitBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateConfigBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateDonationBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateLeaderBoardBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateReplayBtnAnim);

        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaMenuMultiplayer1Painel);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaMenuMultiplayer2Painel);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaSoundBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaInfoBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaShareBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaCupBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaConfigCapBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaConfigCircuitBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaConfigBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaDonationBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaLeaderBoardBtn);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaReplayBtn);

        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaCopyRight2);

        // One overshoot interpolator is shared by all the slides, so each passes its end position
        // and settles back; the fades stay linear.
        OvershootInterpolator i = new OvershootInterpolator();

        translateMenuMultiplayer1PainelAnim.setInterpolator(i);
        translateMenuMultiplayer2PainelAnim.setInterpolator(i);

        translateSoundConfigBtnAnim.setInterpolator(i);
        translateInfoBtnAnim.setInterpolator(i);
        translateShareBtnAnim.setInterpolator(i);
        translateCupBtnAnim.setInterpolator(i);
        translateConfigCapBtnAnim.setInterpolator(i);
        translateConfigCircuitBtnAnim.setInterpolator(i);
        translateConfigBtnAnim.setInterpolator(i);
        translateDonationBtnAnim.setInterpolator(i);
        translateLeaderBoardBtnAnim.setInterpolator(i);
        translateReplayBtnAnim.setInterpolator(i);

        alphaMenuMultiplayer1Painel.setInterpolator(null); // linear
        alphaMenuMultiplayer2Painel.setInterpolator(null);

        alphaSoundBtn.setInterpolator(null);
        alphaInfoBtn.setInterpolator(null);
        alphaShareBtn.setInterpolator(null);
        alphaCupBtn.setInterpolator(null);
        alphaConfigCapBtn.setInterpolator(null);
        alphaConfigCircuitBtn.setInterpolator(null);
        alphaConfigBtn.setInterpolator(null);
        alphaDonationBtn.setInterpolator(null);
        alphaLeaderBoardBtn.setInterpolator(null);
        alphaReplayBtn.setInterpolator(null);

        alphaCopyRight2.setInterpolator(null);

        // The set-level duration overrides each child's duration, giving every slide and fade one
        // second; start delays are not changed by it.
        animSet.setDuration(1000);

        animSet.start();

        {
            GameApp app = level.getApp();

            // Sound follows the activity setting each time the menu loads. When sound is on, the
            // audio renderer is resumed, ignoring renderers that reject resumeAll, before the
            // music loop starts; both steps are skipped if there is no music handler.
            if (level.isSoundEnable()) {
                app.enableSound();

                BackgroundMusicHandler bmh = app.getBackgroundMusicHandler();

                if (bmh != null) {

                    try {
                        app.getAudioRenderer().resumeAll();
                    } catch (UnsupportedOperationException eup) {
                    }

                    bmh.playLoop2();
                }

            } else {
                app.disableSound();
            }
        }

        return animSet;
    }

    /**
     * Shows the main menu once loading reaches 100 percent. It tells the transition control to
     * show the menu widgets, runs animLoadMainMenu and then restores the menu options container to
     * full opacity. A missing fragment, activity, view or progress bar, or progress below 100,
     * returns emptyAnimSet and changes nothing.
     */
    public synchronized static AnimatorSet animLoadPanelWidgets(Fragment frg) {

        if (frg == null) {
            return emptyAnimSet;
        }

        Level level = (Level) frg.getActivity();

        if (level == null) {
            return emptyAnimSet;
        }

        View layout = frg.getView();

        if (layout == null) {
            return emptyAnimSet;
        }

        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.gameLoadingProgress);

        if (progressBar == null) {
            return emptyAnimSet;
        }

        if (progressBar.getProgress() != 100) {
            return emptyAnimSet;
        }

        //exibe a home
        {
            ScreenTransitionControl stc = level.getScreenTransitionControl();

            //exibe menu1
            stc.mainMenuWidgetsShow();

            AnimatorSet animset = animLoadMainMenu(frg);

            MainMenuFragment mm = level.getMainMenu();

            // Set straight to 1 without animation, undoing the fade to 0 from
            // animUnLoadPanelWidgets; the child views still fade in through animLoadMainMenu.
            if (mm != null) {
                View menuOptions = mm.getView().findViewById(R.id.menuOptions);
                menuOptions.setAlpha(1);
            }

            return animset;
        }
    }

    /**
     * Toggles the multiplayer panels. They always slide in from the right while fading up, and the
     * cup button either shrinks away or grows back depending on whether the first panel is
     * visible. There is no set-level duration here, so each animator keeps its own length. Returns
     * emptyAnimSet for a missing fragment or view, or while a transition action is pending.
     */
    public synchronized static AnimatorSet animLoadMenuPanel(Fragment frg) {

        if (frg == null) {
            return emptyAnimSet;
        }

        View layout = frg.getView();

        if (layout == null) {
            return emptyAnimSet;
        }
        
        Level level = (Level)frg.getActivity();
        
        if(level.getScreenTransitionControl().existAction()){
            return emptyAnimSet;
        }

        // Cancels only the previous toggle, so a quick second toggle restarts from the poses reset
        // below.
        if (prevAnimSetMP != null) {
            prevAnimSetMP.cancel();
        }

        int screenWidth = level.getScreenWidth();

        View menuOptions = layout.findViewById(R.id.menuOptions);
        View menuMultiplayer1Painel = menuOptions.findViewById(R.id.painelMenuMultiplayer1);
        View menuMultiplayer2Painel = menuOptions.findViewById(R.id.painelMenuMultiplayer2);
        View imgBtnDonation = menuOptions.findViewById(R.id.imgBtnDonation);
        View imgBtnInfo = menuOptions.findViewById(R.id.imgBtnInfo);
        View imgBtnCup = menuOptions.findViewById(R.id.imgBtnCup);

        // Reset to off-screen and transparent on every call, so the slide-in replays even when the
        // panels were already showing.
        menuMultiplayer1Painel.setTranslationX(screenWidth);
        menuMultiplayer2Painel.setTranslationX(screenWidth);

        menuMultiplayer1Painel.setAlpha(0f);
        menuMultiplayer2Painel.setAlpha(0f);

        // Base length in ms; the cup scale and the button slides use half of it (500 ms) and the
        // cup fade uses all of it.
        long duraction = 1000;

        Animator translateMenuMultiplayer1PainelAnim = ObjectAnimator.ofFloat(menuMultiplayer1Painel, "translationX", screenWidth, 0);
        Animator translateMenuMultiplayer2PainelAnim = ObjectAnimator.ofFloat(menuMultiplayer2Painel, "translationX", screenWidth, 0);

        Animator alphaMenuMultiplayer1Painel = ObjectAnimator.ofFloat(menuMultiplayer1Painel, "alpha", 0f, painelAlphaDefault);
        Animator alphaMenuMultiplayer2Painel = ObjectAnimator.ofFloat(menuMultiplayer2Painel, "alpha", 0f, painelAlphaDefault);

        translateMenuMultiplayer1PainelAnim.setDuration(duraction);
        translateMenuMultiplayer2PainelAnim.setDuration(duraction);

        alphaMenuMultiplayer1Painel.setDuration(duraction);
        alphaMenuMultiplayer2Painel.setDuration(duraction);

        OvershootInterpolator i = new OvershootInterpolator();

        translateMenuMultiplayer1PainelAnim.setInterpolator(i);
        translateMenuMultiplayer2PainelAnim.setInterpolator(i);

        alphaMenuMultiplayer1Painel.setInterpolator(null); // linear
        alphaMenuMultiplayer2Painel.setInterpolator(null);

        AnimatorSet animSet = new AnimatorSet();
        prevAnimSetMP = animSet;

        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateMenuMultiplayer2PainelAnim);

        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaMenuMultiplayer1Painel);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaMenuMultiplayer2Painel);

        // First panel visible: the cup fades and scales to 0 and stops taking clicks, the donation
        // button slides left with the panels, and the info button follows once the donation slide
        // ends.
        if (menuMultiplayer1Painel.getVisibility() == View.VISIBLE) {

            Animator alphaCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "alpha", painelAlphaDefault, 0f);
            Animator scaleXCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "scaleX", 1f, 0f);
            Animator scaleYCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "scaleY", 1f, 0f);

            Animator translateDonationBtnAnim;

            // The offset is the gap plus the button's measured width, where animLoadMainMenu uses
            // the menu_button_width dimension; a button not yet laid out (width 0) moves only by
            // the gap.
            translateDonationBtnAnim = ObjectAnimator.ofFloat(imgBtnDonation, "translationX", 0f, -(level.getResources().getDimension(R.dimen.menu_button_space) + imgBtnDonation.getWidth()));

            Animator translateInfoBtnAnim;

            translateInfoBtnAnim = ObjectAnimator.ofFloat(imgBtnInfo, "translationX", 0f, -(level.getResources().getDimension(R.dimen.menu_button_space) + imgBtnInfo.getWidth()));

            imgBtnCup.setClickable(false);

            scaleXCupBtnAnim.setInterpolator(null);
            scaleYCupBtnAnim.setInterpolator(null);
            alphaCupBtnAnim.setInterpolator(null);
            translateDonationBtnAnim.setInterpolator(i);
            translateInfoBtnAnim.setInterpolator(i);
             
            alphaCupBtnAnim.setDuration(duraction);
            scaleXCupBtnAnim.setDuration(duraction / 2);
            scaleYCupBtnAnim.setDuration(duraction / 2);
            translateDonationBtnAnim.setDuration(duraction / 2);
            translateInfoBtnAnim.setDuration(duraction / 2);

            animSet.play(translateMenuMultiplayer1PainelAnim).with(scaleXCupBtnAnim);
            animSet.play(translateMenuMultiplayer1PainelAnim).with(scaleYCupBtnAnim);
            animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaCupBtnAnim);

            animSet.play(translateMenuMultiplayer1PainelAnim).with(translateDonationBtnAnim);
            // Info starts when the 500 ms donation slide ends, so it also finishes at 1000 ms,
            // together with the panels.
            animSet.play(translateInfoBtnAnim).after(translateDonationBtnAnim);
            

        } else {

            // First panel hidden: the cup is made visible and clickable and reset to scale and
            // alpha 0 before it grows back.
            imgBtnCup.setVisibility(View.VISIBLE);

            menuOptions.invalidate();

            imgBtnCup.setClickable(true);

            imgBtnCup.setAlpha(0f);
            imgBtnCup.setScaleX(0.0f);
            imgBtnCup.setScaleY(0.0f);

            Animator alphaCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "alpha", 0f, painelAlphaDefault);
            Animator scaleXCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "scaleX", 0f, 1f);
            Animator scaleYCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "scaleY", 0f, 1f);

            Animator translateDonationBtnAnim;

            translateDonationBtnAnim = ObjectAnimator.ofFloat(imgBtnDonation, "translationX", -(level.getResources().getDimension(R.dimen.menu_button_space) + imgBtnDonation.getWidth()), 0);

            Animator translateInfoBtnAnim;

            translateInfoBtnAnim = ObjectAnimator.ofFloat(imgBtnInfo, "translationX", -(level.getResources().getDimension(R.dimen.menu_button_space) + imgBtnInfo.getWidth()), 0);
           
            scaleXCupBtnAnim.setInterpolator(i);
            scaleYCupBtnAnim.setInterpolator(i);
            alphaCupBtnAnim.setInterpolator(null);
            translateDonationBtnAnim.setInterpolator(i);
            translateInfoBtnAnim.setInterpolator(i);

            // Timeline: the panels slide from 0 to 1000 ms, info slides back from 1000 to 1500 ms,
            // then donation slides back from 1500 to 2000 ms while the cup grows in 500 ms and
            // fades in until 2500 ms.
            animSet.play(translateInfoBtnAnim).after(translateMenuMultiplayer1PainelAnim);
            animSet.play(translateDonationBtnAnim).after(translateInfoBtnAnim);
            animSet.play(translateDonationBtnAnim).with(alphaCupBtnAnim);
            animSet.play(translateDonationBtnAnim).with(scaleXCupBtnAnim);
            animSet.play(translateDonationBtnAnim).with(scaleYCupBtnAnim);
            
            
            alphaCupBtnAnim.setDuration(duraction);

            scaleXCupBtnAnim.setDuration(duraction / 2);
            scaleYCupBtnAnim.setDuration(duraction / 2);
            
            translateDonationBtnAnim.setDuration(duraction/2);
            translateInfoBtnAnim.setDuration(duraction/2);
        }

        animSet.start();


        return animSet;
    }

    public synchronized static AnimatorSet animUnLoadMainMenu(Fragment frg) {

        if (frg == null) {
            return emptyAnimSet;
        }

        View layout = frg.getView();

        if (layout == null) {
            return emptyAnimSet;
        }

        Level level = (Level) frg.getActivity();

        AdView adv2 = level.getAdView2();

        if (adv2 != null) {
            // Moves the ad view up by its own height, for example a 150 px view to -150 px, just
            // above its laid-out place.
            adv2.setTranslationY(-adv2.getHeight());
        }

        int screenWidth = level.getScreenWidth();

        View mainLayout = layout.findViewById(R.id.capsracing_main_screen_layout);


        View menuOptions = layout.findViewById(R.id.menuOptions);

        View menuMultiplayer1Painel = menuOptions.findViewById(R.id.painelMenuMultiplayer1);
        View menuMultiplayer2Painel = menuOptions.findViewById(R.id.painelMenuMultiplayer2);
        View imgBtnSoundConfig = menuOptions.findViewById(R.id.imgBtnSoundConfig);
        View imgBtnInfo = menuOptions.findViewById(R.id.imgBtnInfo);
        View imgBtnShare = menuOptions.findViewById(R.id.imgBtnShare);
        View imgBtnCup = menuOptions.findViewById(R.id.imgBtnCup);
        View imgBtnConfigCap = menuOptions.findViewById(R.id.imgBtnConfigCap);
        View imgBtnConfigCircuit = menuOptions.findViewById(R.id.imgBtnConfigCircuit);
        View imgBtnConfig = menuOptions.findViewById(R.id.imgBtnConfig);
        View imgBtnDonation = menuOptions.findViewById(R.id.imgBtnDonation);
        View imgBtnLeaderboard = menuOptions.findViewById(R.id.imgBtnLeaderboard);
        View imgBtnReplay = menuOptions.findViewById(R.id.imgBtnReplay);
        View copyWriteText = menuOptions.findViewById(R.id.textCopyRight2);

        if (prevAnimSet != null) {
            prevAnimSet.cancel();
        }

        AnimatorSet animSet = new AnimatorSet();
        prevAnimSet = animSet;

        Animator alphaMainLayoutAnim = ObjectAnimator.ofFloat(mainLayout, "alpha", 1f, 0f);

        Animator alphaCopyWirteText = ObjectAnimator.ofFloat(copyWriteText, "alpha", 0f, 1f);


        Animator translateMenuMultiplayer1PainelAnim = ObjectAnimator.ofFloat(menuMultiplayer1Painel, "translationX", 0, screenWidth);
        Animator translateMenuMultiplayer2PainelAnim = ObjectAnimator.ofFloat(menuMultiplayer2Painel, "translationX", 0, screenWidth);

        Animator translateSoundConfigBtnAnim = ObjectAnimator.ofFloat(imgBtnSoundConfig, "translationX", 0, -screenWidth);
        Animator translateShareBtnAnim = ObjectAnimator.ofFloat(imgBtnShare, "translationX", 0, -screenWidth);
        Animator translateCupBtnAnim = ObjectAnimator.ofFloat(imgBtnCup, "translationX", 0, -screenWidth);

        Animator translateDonationBtnAnim;
        Animator translateInfoBtnAnim;
        // Matches the pose animLoadMainMenu leaves: with the first panel visible, donation and
        // info start at -delta and end a screen width further left.
        if (menuMultiplayer1Painel.getVisibility() == View.VISIBLE) {

            float translateXDeltaWithCup = level.getResources().getDimension(R.dimen.menu_button_space) + level.getResources().getDimension(R.dimen.menu_button_width);

            translateDonationBtnAnim = ObjectAnimator.ofFloat(imgBtnDonation, "translationX", -(translateXDeltaWithCup), -(screenWidth + translateXDeltaWithCup));

            translateInfoBtnAnim = ObjectAnimator.ofFloat(imgBtnInfo, "translationX", -(translateXDeltaWithCup), -(screenWidth + translateXDeltaWithCup));



        } else {
            translateDonationBtnAnim = ObjectAnimator.ofFloat(imgBtnDonation, "translationX", 0, -screenWidth);

            translateInfoBtnAnim = ObjectAnimator.ofFloat(imgBtnInfo, "translationX", 0, -screenWidth);
        }



        translateInfoBtnAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Disallows ads when the info slide ends; as in animLoadMainMenu, this also runs
                // after a cancel.
                level.setCanShowAds0(false);

            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        Animator translateConfigCapBtnAnim = ObjectAnimator.ofFloat(imgBtnConfigCap, "translationX", 0, -screenWidth);
        Animator translateConfigCircuitBtnAnim = ObjectAnimator.ofFloat(imgBtnConfigCircuit, "translationX", 0, -screenWidth);
        Animator translateConfigBtnAnim = ObjectAnimator.ofFloat(imgBtnConfig, "translationX", 0, -screenWidth);
        Animator translateLeaderBoardBtnAnim = ObjectAnimator.ofFloat(imgBtnLeaderboard, "translationX", 0, -screenWidth);
        Animator translateReplayBtnAnim = ObjectAnimator.ofFloat(imgBtnReplay, "translationX", 0, -screenWidth);

        // Delays the first panel's slide, which the others are tied to by with(); the main layout
        // fade starts only after that slide ends.
        translateMenuMultiplayer1PainelAnim.setStartDelay(500);

        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateMenuMultiplayer2PainelAnim);

        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateSoundConfigBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateInfoBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateShareBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateCupBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateConfigCapBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateConfigCircuitBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateConfigBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateDonationBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateLeaderBoardBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(translateReplayBtnAnim);
        animSet.play(translateMenuMultiplayer1PainelAnim).with(alphaCopyWirteText);

        animSet.play(alphaMainLayoutAnim).after(translateMenuMultiplayer1PainelAnim);

        AnticipateInterpolator i = new AnticipateInterpolator();

        // Applied to every child; the fades below are then set back to linear.
        for (Animator child : animSet.getChildAnimations()) {
            child.setInterpolator(i);
        }

        alphaMainLayoutAnim.setInterpolator(null);
        alphaCopyWirteText.setInterpolator(null);

        // Each child runs one second, so the first panel's slide ends at 1500 ms and the main
        // layout fade runs from 1500 to 2500 ms.
        animSet.setDuration(1000);

        animSet.start();

        {
            GameApp app = level.getApp();

            if (app != null) {

                BackgroundMusicHandler bmh = app.getBackgroundMusicHandler();

                if (bmh != null) {
                    // Fades the music out as the menu leaves; skipped when the app or its music
                    // handler is missing.
                    bmh.fadeOutLoop2();
                }
            }

        }

        return animSet;
    }

    /**
     * Fades the menu options container from its current alpha to 0 over 500 ms, linearly, after
     * telling the transition control to hide the menu widgets; animLoadPanelWidgets puts the alpha
     * back to 1 later. Returns emptyAnimSet for a missing fragment, view or activity, or when
     * progress is not 100.
     */
    public synchronized static AnimatorSet animUnLoadPanelWidgets(Fragment frg) {

        if (frg == null) {
            return emptyAnimSet;
        }

        View layout = frg.getView();

        if (layout == null) {
            return emptyAnimSet;
        }

        Level level = (Level) frg.getActivity();

        if (level == null) {
            return emptyAnimSet;
        }

        //esconde menu1

        ScreenTransitionControl stc = level.getScreenTransitionControl();

        // Runs before the progress check, so the widgets are hidden even when the method then
        // returns emptyAnimSet.
        stc.mainMenuWidgetsHide();

        ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.gameLoadingProgress);



        if (progressBar.getProgress() != 100) {
            return emptyAnimSet;
        }

        if (frg == null || frg.getView() == null) {
            return emptyAnimSet;
        }

        View panelBase = frg.getView().findViewById(R.id.menuOptions);

        if (prevAnimSet != null) {
            prevAnimSet.cancel();
        }

        AnimatorSet animSet = new AnimatorSet();
        prevAnimSet = animSet;

        // Starts from the current alpha, so a fade cancelled earlier continues from where it
        // stopped.
        Animator alphaMenuTitleAnim = ObjectAnimator.ofFloat(panelBase, "alpha", panelBase.getAlpha(), 0f);

        animSet.play(alphaMenuTitleAnim);

        // Set on the AnimatorSet, so it is applied to the child fade as well.
        animSet.setInterpolator(null); // linear

        animSet.setDuration(500);

        animSet.start();

        return animSet;
    }

    /**
     * Activity variant that finds views through the activity, slides the sound, leaderboard and
     * replay buttons left with an anticipate ease, then fades the main layout linearly. It is not
     * synchronized, neither cancels nor stores prevAnimSet, and has no null checks, so the
     * activity must be a Level that holds those views.
     */
    public static AnimatorSet animUnLoadMainMenu(Activity act) {

        int screenWidth = ((Level) act).getScreenWidth();

        View mainView = act.findViewById(R.id.capsracing_main_screen_layout);
        View optBtn = act.findViewById(R.id.imgBtnSoundConfig);
        View leaderBoardBtn = act.findViewById(R.id.imgBtnLeaderboard);
        View replayBtn = act.findViewById(R.id.imgBtnReplay);

        AnimatorSet animSet = new AnimatorSet();

        Animator alphaMenuAnim = ObjectAnimator.ofFloat(mainView, "alpha", 1f, 0f);

        Animator transOptBtn = ObjectAnimator.ofFloat(optBtn, "translationX", 0, -screenWidth);
        Animator transLeaderBoardBtn = ObjectAnimator.ofFloat(leaderBoardBtn, "translationX", 0, -screenWidth);
        Animator transReplayBtn = ObjectAnimator.ofFloat(replayBtn, "translationX", 0, -screenWidth);

        animSet.play(transOptBtn).with(transLeaderBoardBtn);
        animSet.play(transOptBtn).with(transReplayBtn);
        // The main fade waits for the sound button's one-second slide, so the whole set runs two
        // seconds.
        animSet.play(alphaMenuAnim).after(transOptBtn);

        AnticipateInterpolator i = new AnticipateInterpolator();
        for (Animator child : animSet.getChildAnimations()) {
            child.setInterpolator(i);
        }

        alphaMenuAnim.setInterpolator(null); // linear

        animSet.setDuration(1000);

        animSet.start();

        return animSet;
    }

    /**
     * Fades the main layout to transparent over one second, linearly, without touching
     * prevAnimSet; returns emptyAnimSet for a null fragment or view.
     */
    public static AnimatorSet animHideMainMenu(Fragment frg) {

        if (frg == null) {
            return emptyAnimSet;
        }

        View v = frg.getView();

        if (v == null) {
            return emptyAnimSet;
        }

        View mainView = v.findViewById(R.id.capsracing_main_screen_layout);

        AnimatorSet animSet = new AnimatorSet();

        Animator alphaMenuAnim = ObjectAnimator.ofFloat(mainView, "alpha", 1f, 0f);

        animSet.play(alphaMenuAnim);

        alphaMenuAnim.setInterpolator(null); // linear

        animSet.setDuration(1000);

        animSet.start();

        return animSet;
    }

    /**
     * Returns a new AnimatorSet with no children that is never started; when the game state
     * manager reports state 9 or 11, it looks up the game menu layout.
     */
    public static AnimatorSet animLoadStopedGameScreen(Activity act) {

        AnimatorSet animSet = new AnimatorSet();

        Level level = ((Level) act);

        GameStateManagerAndroid gsm = level.getGameStateManager();

        if (gsm != null && (gsm.getGameState() == 9 || gsm.getGameState() == 11)) {

            View layout = act.findViewById(R.id.capsracing_game_menu_layout);

        }

        return animSet;
    }

    /**
     * Touch-release feedback that eases the button's scale from its current value back to 1 over
     * 250 ms with an overshoot, undoing animScaleBotton. Returns emptyAnimSet for a null fragment
     * or view, and a new, unstarted set with no children when the id finds no view.
     */
    public static AnimatorSet animTouchBotton(Fragment frg, int resid) {

        if (frg == null) {
            return emptyAnimSet;
        }

        View v = frg.getView();

        if (v == null) {
            return emptyAnimSet;
        }

        View btn = v.findViewById(resid);

        AnimatorSet animSet = new AnimatorSet();

        if (btn != null) {
            // 'Simulation' on touch

            float sx = btn.getScaleX();
            // Starting from the live scale lets a press that is cut off mid-animation return
            // smoothly instead of jumping.
            float sy = btn.getScaleY();

            Animator scaleXNotTouchedButtonAnim = ObjectAnimator.ofFloat(btn, "scaleX", sx, 1f);
            Animator scaleYNotTouchedButtonAnim = ObjectAnimator.ofFloat(btn, "scaleY", sy, 1f);

            animSet.play(scaleXNotTouchedButtonAnim).with(scaleYNotTouchedButtonAnim);

            OvershootInterpolator i = new OvershootInterpolator();

            scaleXNotTouchedButtonAnim.setInterpolator(i);
            scaleYNotTouchedButtonAnim.setInterpolator(i);

            animSet.setDuration(250);

            animSet.start();

            return animSet;
        } else {
            return animSet;
        }
    }

    /**
     * The same release animation for a view already in hand; a null view gets a new, empty set
     * that is never started.
     */
    public static AnimatorSet animTouchBotton(View btn) {

        AnimatorSet animSet = new AnimatorSet();

        if (btn != null) {
            // 'Simulation' on touch

            float sx = btn.getScaleX();
            float sy = btn.getScaleY();

            Animator scaleXNotTouchedButtonAnim = ObjectAnimator.ofFloat(btn, "scaleX", sx, 1f);
            Animator scaleYNotTouchedButtonAnim = ObjectAnimator.ofFloat(btn, "scaleY", sy, 1f);

            animSet.play(scaleXNotTouchedButtonAnim).with(scaleYNotTouchedButtonAnim);

            OvershootInterpolator i = new OvershootInterpolator();

            scaleXNotTouchedButtonAnim.setInterpolator(i);
            scaleYNotTouchedButtonAnim.setInterpolator(i);

            animSet.setDuration(250);

            animSet.start();

        }
        return animSet;
    }

    /**
     * Touch-press feedback that sets the scale at once, without animation, growing the button by a
     * fixed share of its width or by at least twice the scale_delta_default dimension, whichever
     * is larger. A width of 0, as before layout, leaves the scale unchanged, and so does a null
     * fragment, a null view or a missing id.
     */
    public static void animScaleBotton(Fragment frg, int resid) {

        if (frg == null) {
            return;
        }

        View frgView = frg.getView();

        if (frgView == null) {
            return;
        }

        View btn = frgView.findViewById(resid);

        if (btn != null) {

            final float SCALE_DELTA = 0.20000005f;
            float dimDeltaRef = btn.getResources().getDimension(R.dimen.scale_delta_default);
            float dim = btn.getWidth();

            if (dim != 0) {

                // Example with a 10 px reference: width 200 px gives a dimDelta of about 20 px and
                // a scale of about 1.2, while width 50 px gives about 5 px, raised to 10, so the
                // scale is 70/50 = 1.4.
                float dimDelta = (SCALE_DELTA * dim) / 2;
                if (dimDelta < dimDeltaRef) {
                    dimDelta = dimDeltaRef;
                }

                // Equal to 1 + 2 * dimDelta / width, which adds dimDelta on each side; the
                // width-based factor is used for both axes, so height grows by the same factor,
                // not the same pixels.
                float scale = (2 * dimDelta + dim) / dim;

                btn.setScaleX(scale);
                btn.setScaleY(scale);

            }
        }
    }

    /**
     * View variant of animScaleBotton, with the same formula and the same no-op for a null view or
     * zero width.
     */
    public static void animScaleBotton(View btn) {
        if (btn != null) {

            final float SCALE_DELTA = 0.20000005f;
            float dimDeltaRef = btn.getResources().getDimension(R.dimen.scale_delta_default);
            float dim = btn.getWidth();

            if (dim != 0) {

                float dimDelta = (SCALE_DELTA * dim) / 2;
                if (dimDelta < dimDeltaRef) {
                    dimDelta = dimDeltaRef;
                }

                float scale = (2 * dimDelta + dim) / dim;

                btn.setScaleX(scale);
                btn.setScaleY(scale);

            }
        }
    }
}

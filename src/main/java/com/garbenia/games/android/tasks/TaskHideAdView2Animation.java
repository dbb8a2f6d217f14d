/*
 * Slides the Level's second ad banner upward over 1000 ms, then pauses it and sets it to GONE. The
 * Level's visibility flag for this banner switches to GONE before the animation, and runs that
 * find it GONE return at once. The translation animator is created on the first run and replayed
 * on later ones.
 */
package com.garbenia.games.android.tasks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.garbenia.capsracing.Level;
import com.google.android.gms.ads.AdView;

public class TaskHideAdView2Animation extends Task<Level> {

    private AnimatorSet animSet = new AnimatorSet();

    public TaskHideAdView2Animation(Level target) {
        super(target);

        animSet.setDuration(1000);
    }

    @Override
    public void run() {
        // Because the flag changes before animating, a repeat run during the slide is a no-op.
        if (target.getAdView2Visible() == View.GONE) return;
        target.setAdView2Visible(View.GONE);

        final AdView adView = target.getAdView2();
        if (adView != null) {

            // Moves one pixel less than the banner height: a 50 px banner slides from 0 to -49.
            int h = adView.getAdSize().getHeightInPixels(target) - 1;


            // The set's 1000 ms duration applies to the child added here; on later runs the
            // translation is reset to 0 instead.
            if (animSet.getChildAnimations().size() == 0) {

                Animator translateY = ObjectAnimator.ofFloat(adView,
                        "translationY", 0, -h);

                translateY.setInterpolator(new AccelerateInterpolator());
                translateY.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) { }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The banner is fetched again at animation end, and nothing is hidden if
                        // the Level now returns null.
                        AdView adView = target.getAdView2();
                        if (adView != null) {
                            adView.pause();
                            adView.setVisibility(View.GONE);
                            adView.requestLayout();
                            adView.invalidate();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) { }

                    @Override
                    public void onAnimationRepeat(Animator animation) { }
                });
                animSet.play(translateY);

            } else {
                adView.setTranslationY(0);
            }

            animSet.start();
        }
    }
}

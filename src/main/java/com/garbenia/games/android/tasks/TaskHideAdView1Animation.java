/*
 * Slides the Level's first ad banner up by its own height, then pauses and hides it. The Level's
 * flag for that banner is set to GONE at once, so later runs return early until something resets
 * it. The animator is built on the first run and reused after that.
 */
package com.garbenia.games.android.tasks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.garbenia.capsracing.Level;
import com.google.android.gms.ads.AdView;

public class TaskHideAdView1Animation extends Task<Level> {
    
    private AnimatorSet animSet = new AnimatorSet();
    
    public TaskHideAdView1Animation(Level target) {
	super(target);
	
	animSet.setDuration(1000);
    }
    
    @Override
    public void run() {
	// The flag is set before the animation starts, so a second run during the slide does nothing.
	if(target.getAdView1Visible() == View.GONE) return;
	target.setAdView1Visible(View.GONE);
	
	final AdView adView =  target.getAdView1();
	if(adView != null) {

	    
	    
	    
	    int h = adView.getAdSize().getHeightInPixels(target);
	  
	    if (animSet.getChildAnimations().size() == 0) {

		Animator translateY = ObjectAnimator.ofFloat(adView,
			"translationY", 0, -h);
		
		translateY.setInterpolator(new AccelerateInterpolator());
		translateY.addListener(new Animator.AnimatorListener() {
		    @Override
		    public void onAnimationStart(Animator animation) {}

		    @Override
		    public void onAnimationEnd(Animator animation) {
			// Re-reads the banner at the end and skips the hide if the Level now returns null.
			AdView adView =  target.getAdView1();
			if(adView != null) {
			    adView.pause();
			    adView.setVisibility(View.GONE);
			    adView.requestLayout();
			    adView.invalidate();
			}
		    }

		    @Override
		    public void onAnimationCancel(Animator animation) {}

		    @Override
		    public void onAnimationRepeat(Animator animation) {}
		});
		animSet.play(translateY);
	    
	    } else {
		// On reuse the banner is moved back to 0 before the same set restarts.
		adView.setTranslationY(0);
	    }

	    animSet.start();
	}
    }
}

/*
 * Slides the third banner ad up into view from below the first time it is requested. The Level's
 * visibility flag for the ad is set before the slide starts, so later runs take the else branch;
 * there, on KitKat and later, each run made while the slide is running requests a new layout and
 * redraw.
 */
package com.garbenia.games.android.tasks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.garbenia.capsracing.Level;
import com.google.android.gms.ads.AdView;

public class TaskShowAdView3Animation extends Task<Level> {

	/**
	 * Built once per task: the translate animator is added only on the first showing run, so later
	 * starts replay it with the view and offset captured then.
	 */
	private AnimatorSet animSet = new AnimatorSet();
	public TaskShowAdView3Animation(Level target) {
		super(target);
		animSet.setDuration(1000);
	}

	@Override
	public void run() {
		final int currentApiVersion = android.os.Build.VERSION.SDK_INT;
		
		AdView adView = target.getAdView3();
		if (adView != null) {
			if(target.getAdView3Visible()!=View.VISIBLE){
				// One pixel less than the ad height, used as a positive offset: a 50-pixel banner
				// starts at translationY +49 and overshoots past 0 before settling; a height of 1
				// gives 0 and skips the show.
				final int h = adView.getAdSize().getHeightInPixels(target)-1;
				if(h!=0){
					target.setAdView3Visible(View.VISIBLE);
					adView.setVisibility(View.VISIBLE);
					adView.setTranslationY(h);
					adView.requestLayout();
					adView.invalidate();
					
						if(animSet.getChildAnimations().size()==0){
						Animator translateY = ObjectAnimator.ofFloat(adView, "translationY", h, 0);
						translateY.addListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationStart(Animator animation) {
								AdView adView = target.getAdView3();
								if(adView!=null){
									adView.resume();
								}
							}
							
							@Override
							public void onAnimationRepeat(Animator animation) {
							}
							
							@Override
							public void onAnimationEnd(Animator animation) {
								AdView adView = target.getAdView3();
								if(adView!=null){
									adView.requestLayout();
									adView.invalidate();
								}
							}
							
							@Override
							public void onAnimationCancel(Animator animation) {
							}
						});
						translateY.setInterpolator(new OvershootInterpolator());
						animSet.play(translateY);
					}
					
					animSet.start();
				}
			} else{
				if(currentApiVersion >= android.os.Build.VERSION_CODES.KITKAT){
					if(animSet.isRunning()){
						adView = target.getAdView3();
						adView.requestLayout();
						adView.invalidate();
					}
				}
			}
		} 
	}
}

package com.garbenia.capsracing;

import android.animation.Animator;

/**
 * Animator listener bound to the target given at construction; only the end of the animation does
 * work, in onAnimationEnd.
 */
public abstract class AnimatorEndListener<T> implements Animator.AnimatorListener {

	protected T target;

	public AnimatorEndListener(T target) {
		this.target = target;
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public abstract void onAnimationEnd(Animator animation);
}

/*
 * Builds LayoutTransition objects for containers that animate children being added and removed.
 * The slide version fits three translationX animators: new views slide in from the right,
 * neighbours shifting to make room slide in from the left, and removed views slide out to the
 * right. Each animator's end listener puts translation back to 0.
 */
package com.belsator.abertis.aae.utils.AndroidUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

public class TransationUtils {

	/**
	 * A default LayoutTransition with its durations set to 1000 ms.
	 */
	public static LayoutTransition getLayoutTransitionBasic(Context c) {
		LayoutTransition transition = new LayoutTransition();
		transition.setDuration(1000);
		return transition;
	}
	
	public static LayoutTransition getLayoutTransitionSlide(Context c) {
		LayoutTransition transition = new LayoutTransition();
		transition.setDuration(1000);
		setupAnimationSlide(c, transition);
		return transition;
	}

	/**
	 * The animators get a null target because LayoutTransition attaches each one to the affected
	 * child when it runs; the listeners read that target back through getTarget.
	 */
	private static void setupAnimationSlide(Context c,LayoutTransition trans) {

		// Appearing Animation
		ObjectAnimator leftToCenterAnimator = ObjectAnimator.ofFloat(null, "translationX", 1000, 0).setDuration(500);

		// The view enters 1000 px to the right and slides to its place.
		trans.setAnimator(LayoutTransition.APPEARING, leftToCenterAnimator);
		leftToCenterAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				View view = (View) ((ObjectAnimator) animation).getTarget();
				view.setTranslationX(0);
			}
		});

		// Change appearing animation
		ObjectAnimator leftFromLeftAnimator = ObjectAnimator.ofFloat(null, "translationX", -1000, 0f).setDuration(500);
		leftFromLeftAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				View view = (View) ((ObjectAnimator) animation).getTarget();
				view.setRotationX(0);
				view.setTranslationX(0);
			}
		});

		trans.setAnimator(LayoutTransition.CHANGE_APPEARING, leftFromLeftAnimator);

		// Disappearing animation

		ObjectAnimator rightToCenterAnimator = ObjectAnimator.ofFloat(null, "translationX", 0, 1000).setDuration(500);
		rightToCenterAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				View view = (View) ((ObjectAnimator) animation).getTarget();
				view.setRotationX(0);
				view.setTranslationX(0);
			}
		});
		trans.setAnimator(LayoutTransition.DISAPPEARING, rightToCenterAnimator);
		
	}

}

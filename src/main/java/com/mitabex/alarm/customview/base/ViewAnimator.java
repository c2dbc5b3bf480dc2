package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Holds one configured animation, and each set*Animation call replaces it. setRepeat,
 * setAnimationInterpolator and setAnimationListener need one of them to be called first.
 */
public class ViewAnimator extends RelativeLayout {

	private Animation mAnimation;
	private float fromPerc = 0f;
	private float toPerc = 1f;

	public ViewAnimator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewAnimator(Context context) {
		this(context, null, 0);
	}

	public ViewAnimator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	
	/**
	 * Set the translate animation
	 * 
	 * @param fromX
	 * @param toX
	 * @param fromY
	 * @param toY
	 */
	public void setTranslateAnimation(final int fromX, final int toX,
			final int fromY, final int toY) {
		mAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
	}

	/**
	 * Set the alpha animation
	 * 
	 * @param fromA
	 * @param toA
	 */
	public void setAlphaAnimation(final float fromA, final float toA) {
		mAnimation = new AlphaAnimation(fromA, toA);
	}

	/**
	 * Set the scale animation, centered on the view
	 * 
	 * @param fromPerc
	 * @param toPerc
	 */
	public void setScaleAnimation(final float fromPerc, final float toPerc) {
		// Stored so that launch starts from this scale and cancel shrinks from the end scale.
		// Without this call they stay at 0 and 1.
		this.fromPerc = fromPerc;
		this.toPerc = toPerc;
		mAnimation = new ScaleAnimation(fromPerc, toPerc, fromPerc, toPerc,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
	}

	/**
	 * Set the repeat count and mode
	 * 
	 * @param mode
	 * @param count
	 */
	public void setRepeat(int mode, int count) {
		mAnimation.setRepeatCount(count);
		mAnimation.setRepeatMode(mode);
	}

	/**
	 * Set the animation Interpolator
	 * 
	 * @param interpolator
	 */
	public void setAnimationInterpolator(int interpolator) {
		mAnimation.setInterpolator(getContext(), interpolator);
	}
	
	/**
	 * Add the animation listener
	 * 
	 * @param listener
	 */
	public void setAnimationListener(Animation.AnimationListener listener) {
		mAnimation.setAnimationListener(listener);
	}

	/**
	 * Launch the normal animation
	 * 
	 * @param v
	 * @param duration
	 *            animation duration
	 */
	public void launch(final View v, final int duration) {

		// The view first grows from 0 to fromPerc over 500 ms, and only then runs the configured
		// animation.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, fromPerc, 0f,
				fromPerc, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(500);
		Animation.AnimationListener listener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimation.setFillAfter(true);
				// The duration is set here at launch, so it overrides any duration given earlier.
				mAnimation.setDuration(duration);
				v.startAnimation(mAnimation);
			}
		};
		
		scaleAnimation.setAnimationListener(listener);
		v.startAnimation(scaleAnimation);
	}

	/**
	 * Cancel the normal animation
	 * 
	 * @param v
	 */
	public void cancel(final View v) {
		v.clearAnimation();
		// Shrinks to 0 and keeps that state, so the view stays invisible after cancel.
		ScaleAnimation normalCancelAnimation = new ScaleAnimation(toPerc, 0f,
				toPerc, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		normalCancelAnimation.setDuration(500);
		normalCancelAnimation.setFillAfter(true);
		v.startAnimation(normalCancelAnimation);
	}
}

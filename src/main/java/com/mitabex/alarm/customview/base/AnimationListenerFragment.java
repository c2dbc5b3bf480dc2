package com.mitabex.alarm.customview.base;

import android.view.animation.Animation;

/**
 * Holds the three Animation.AnimationListener callbacks. ImageFlexer uses it as its listener type.
 */
public abstract class AnimationListenerFragment {
	public abstract void onAnimationEnd(Animation animation);

	public abstract void onAnimationRepeat(Animation animation);

	public abstract void onAnimationStart(Animation animation);
}

package com.mitabex.alarm.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets a view be swiped sideways out of its list. A swipe past half the view's width, or a fling
 * the same way, slides it out, folds its height away and reports it to onDismiss; a shorter one
 * springs back. Touches that are not a sideways swipe go on to the view itself.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface DismissCallbacks {
		boolean canDismiss(Object token);

		void onDismiss(View view, Object token);
	}

	private static final int ANIMATION_TIME = 250;

	private final View mView;
	private final Object mToken;
	private final DismissCallbacks mCallbacks;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private float mDownX, mDownY;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissTouchListener(View view, Object token, DismissCallbacks callbacks) {
		mView = view;
		mToken = token;
		mCallbacks = callbacks;
		ViewConfiguration vc = ViewConfiguration.get(view.getContext());
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates, since the view itself moves under the finger.
		float deltaX = event.getRawX() - mDownX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mDownY = event.getRawY();
			mSwiping = false;
			if (mCallbacks.canDismiss(mToken)) {
				mVelocityTracker = VelocityTracker.obtain();
				track(event);
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mVelocityTracker == null)
				return false;
			track(event);
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(event.getRawY() - mDownY) < Math.abs(deltaX) / 2) {
				mSwiping = true;
				mView.getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				mView.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				mView.setTranslationX(deltaX);
				mView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mView.getWidth()));
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mVelocityTracker == null)
				return false;
			track(event);
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (!mSwiping)
				return false;
			mSwiping = false;
			boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
					&& (Math.abs(deltaX) > mView.getWidth() / 2
					|| (Math.abs(velocityX) >= mMinFlingVelocity && velocityX * deltaX > 0));
			if (dismiss) {
				mView.animate().translationX(deltaX > 0 ? mView.getWidth() : -mView.getWidth()).alpha(0)
						.setDuration(ANIMATION_TIME).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								performDismiss();
							}
						});
			} else {
				mView.animate().translationX(0).alpha(1).setDuration(ANIMATION_TIME).setListener(null);
			}
			return true;
		}
		return false;
	}

	/**
	 * Feeds the velocity tracker the raw position, as the view moves with the finger.
	 */
	private void track(MotionEvent event) {
		MotionEvent raw = MotionEvent.obtain(event);
		raw.setLocation(event.getRawX(), event.getRawY());
		mVelocityTracker.addMovement(raw);
		raw.recycle();
	}

	/**
	 * Folds the view's height to nothing, then hands it to onDismiss.
	 */
	private void performDismiss() {
		final ViewGroup.LayoutParams lp = mView.getLayoutParams();
		ValueAnimator animator = ValueAnimator.ofInt(mView.getHeight(), 1).setDuration(ANIMATION_TIME);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				lp.height = (Integer) animation.getAnimatedValue();
				mView.setLayoutParams(lp);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCallbacks.onDismiss(mView, mToken);
			}
		});
		animator.start();
	}
}

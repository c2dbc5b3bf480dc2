/*
 * Shows a rotated copy of a bitmap and plays one combined animation of translation, scale and
 * alpha, plus an optional fade, that can restart itself. setImage fixes the copy, its size and its
 * angle. The set* methods build the animation pieces. launch packs them into a new AnimationSet in
 * the order chosen by the translate flag and starts it. When the set ends, the external listener
 * is told first, then the repeat listener asks mInternalHandler to restart the same set after a
 * delay, until cancel sets isStop. Call setImage before setTranslateAnimation, and set all three
 * animations before launch.
 */
package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class ImageFlexer extends RelativeLayout {
	private Bitmap mBitmap;
	private AnimationSet mAniSet = null;
	private ScaleAnimation mScaleAnimation = null;
	private AlphaAnimation mAlphaAnimation = null;
	private TranslateAnimation mTranslateAnimation = null;
	private AlphaAnimation mFadeAnimation;
	private Paint mPaint = new Paint();
	private Matrix mMatrix = new Matrix();
	private Handler mExternalHandler;

	/**
	 * Values for the flag of setTranslateAnimation, which launch reads to order the translation
	 * against scale and alpha.
	 */
	public static final int TRANS_AFTER_ANIMATION = 0;
	public static final int TRANS_BEFORE_ANIMATION = 1;
	public static final int TRANS_WITH_OTHERS = 2;
	/**
	 * The message code sent to mExternalHandler by the fade animation's listener.
	 */
	public static final int ANIMATION_FINISHED = 1998;

	private int mTransFlag = TRANS_WITH_OTHERS;
	/**
	 * The message code mInternalHandler uses to restart the set.
	 */
	private static final int ANIMATION_REPEAT = 3;
	/**
	 * The rotation in degrees from the last setImage: 0, 90, 180 or 270.
	 */
	private int mAngle = 0;
	private int mRepeatDuration = 0;

	private boolean isFadeEnabled = true;
	/**
	 * Set by cancel and read only before a repeat, so a set that is already running still plays to
	 * its end.
	 */
	private boolean isStop = false;

	private Animation.AnimationListener mRepeatListener = null,
			mExternalListener = null;

	/**
	 * Restarts whichever set the last launch built. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	private Handler mInternalHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ANIMATION_REPEAT:
				if (!isStop)
					startAnimation(mAniSet);
				break;
			}
			return false;
		}
	});

	public ImageFlexer(Context context) {
		this(context, null, 0);
	}

	public ImageFlexer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageFlexer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// A set exists before the first launch, and launch replaces it.
		mAniSet = new AnimationSet(true);
		mAniSet.setFillAfter(true);
		// Fades from opaque to transparent; launch overwrites this 500 ms with its own offset and
		// duration.
		mFadeAnimation = new AlphaAnimation(1.0f, 0.0f);
		mFadeAnimation.setDuration(500);
		mFadeAnimation.setFillAfter(true);
		mFadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mExternalHandler != null)
					mExternalHandler.sendEmptyMessage(ANIMATION_FINISHED);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

		// A ViewGroup skips onDraw by default, so this is needed for the bitmap to be drawn.
		setWillNotDraw(false);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {
			// The bitmap is drawn at the origin with no transform, since its rotation is already
			// applied. Before setImage mBitmap is null, and the exception is printed instead of
			// thrown.
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public void setImage(Bitmap bitmap, boolean isFlip, boolean isHorizontal) {
		// Works on a mutable ARGB_8888 copy, so the caller's bitmap is not rotated.
		mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A 90-degree turn swaps the sides, e.g. a 200x100 bitmap gives a view 100 wide and 200
		// tall.
		if (isHorizontal) {
			lp.width = mBitmap.getHeight();
			lp.height = mBitmap.getWidth();
		} else {
			lp.width = mBitmap.getWidth();
			lp.height = mBitmap.getHeight();
		}

		setLayoutParams(lp);

		// mAngle is this call's rotation of the new copy: flip plus horizontal gives 270.
		mAngle = isFlip ? 180 : 0; // assume that CW is +
		mAngle += isHorizontal ? 90 : 0;

		// Rotates around the centre; createBitmap with this matrix sizes the result to the rotated
		// bounds, so 200x100 at 90 becomes 100x200, matching the layout params.
		if (mAngle > 0) {
			mMatrix.reset();
			mMatrix.postRotate(mAngle, mBitmap.getWidth() / 2, mBitmap
					.getHeight() / 2);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), mMatrix, false);
		}
	}

	public void setTranslateAnimation(int flag, int fromX, int toX, int fromY,
			int toY) {
		// At 180 or 270 degrees every offset is negated, e.g. fromX 50 becomes -50, so this must
		// follow setImage.
		if (mAngle < 180) {
			mTranslateAnimation = new TranslateAnimation(fromX, toX, fromY, toY);
		} else {
			mTranslateAnimation = new TranslateAnimation(-fromX, -toX, -fromY,
					-toY);
		}

		mTransFlag = flag;
	}

	/**
	 * Pivots at the view's centre; isInc grows from minPerc to maxPerc, otherwise it shrinks from
	 * max to min.
	 */
	public void setScaleAnimation(boolean isInc, float minPerc, float maxPerc) {
		if (isInc) {
			mScaleAnimation = new ScaleAnimation(minPerc, maxPerc, minPerc,
					maxPerc, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		} else {
			mScaleAnimation = new ScaleAnimation(maxPerc, minPerc, maxPerc,
					minPerc, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		}
	}

	public void setAlphaAnimation(boolean isInc, float minPerc, float maxPerc) {
		if (isInc)
			mAlphaAnimation = new AlphaAnimation(minPerc, maxPerc);
		else
			mAlphaAnimation = new AlphaAnimation(maxPerc, minPerc);
	}

	/**
	 * After each end of the launched set, mInternalHandler waits duration ms and starts the set
	 * again.
	 */
	public void setRepeat(int repeatMode, int repeatCount, int duration) {
		mRepeatDuration = duration;
		mRepeatListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mInternalHandler.sendEmptyMessageDelayed(ANIMATION_REPEAT,
						mRepeatDuration);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};
	}

	/**
	 * All three of mTranslateAnimation, mAlphaAnimation and mScaleAnimation must be set, because
	 * every branch dereferences them.
	 */
	public void launch(int duration, int transDuration) {
		// A new set each time, so a second launch does not add the steps to the first one's.
		mAniSet = new AnimationSet(true);
		mAniSet.setFillAfter(true);
		switch (mTransFlag) {
		// With duration 1000 and transDuration 500, scale and alpha run from 0 to 1000 ms and the
		// translation from 1000 to 1500.
		case TRANS_AFTER_ANIMATION:
			mTranslateAnimation.setStartOffset(duration);
			mTranslateAnimation.setDuration(transDuration);
			mAlphaAnimation.setDuration(duration);
			mScaleAnimation.setDuration(duration);
			packAnimation();
			break;
		// Same numbers: the translation runs 0 to 500 ms, then scale and alpha run 500 to 1500.
		case TRANS_BEFORE_ANIMATION:
			mAlphaAnimation.setStartOffset(transDuration);
			mScaleAnimation.setStartOffset(transDuration);
			mAlphaAnimation.setDuration(duration);
			mScaleAnimation.setDuration(duration);
			mTranslateAnimation.setDuration(transDuration);
			packAnimation();
			break;
		// Same numbers: all three run together from 0 to 1500 ms.
		case TRANS_WITH_OTHERS:
			mTranslateAnimation.setDuration(duration + transDuration);
			mAlphaAnimation.setDuration(duration + transDuration);
			mScaleAnimation.setDuration(duration + transDuration);
			packAnimation();
			break;
		}

		// Whatever the flag, the fade starts at duration and lasts transDuration, e.g. 1000 to
		// 1500 ms.
		mFadeAnimation.setStartOffset(duration);
		mFadeAnimation.setDuration(transDuration);

		if (isFadeEnabled)
			mAniSet.addAnimation(mFadeAnimation);

		// Forwards set events to the caller's listener, then schedules a repeat if setRepeat was
		// called.
		mAniSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				if (mExternalListener != null)
					mExternalListener.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mExternalListener != null)
					mExternalListener.onAnimationEnd(animation);

				if (mRepeatListener != null)
					mRepeatListener.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				if (mExternalListener != null)
					mExternalListener.onAnimationRepeat(animation);
			}
		});

		startAnimation(mAniSet);
	}

	/**
	 * Only blocks future repeats, and the argument is not read.
	 */
	public void cancel(boolean isFadeEnable) {
		isStop = true;
	}

	private void packAnimation() {
		mAniSet.addAnimation(mTranslateAnimation);
		mAniSet.addAnimation(mScaleAnimation);
		mAniSet.addAnimation(mAlphaAnimation);
	}

	public void setHandler(Handler ext) {
		mExternalHandler = ext;
	}

	public void setAnimationListener(Animation.AnimationListener listener) {
		mExternalListener = listener;
	}

	public void setFadeEnabled(boolean b) {
		isFadeEnabled = b;
	}

	public boolean isStop() {
		return isStop;
	}
}

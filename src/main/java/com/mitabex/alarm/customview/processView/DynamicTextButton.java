/*
 * Shows a fixed composite of a source image blended onto the background patch under it, with a
 * half-width mask swept across it in a loop. setImage builds the composite once, then a
 * ValueAnimator drives the sweep: each update rebuilds mResult, which the base onDraw paints.
 * Starts and cancels go through a handler tied to the thread that built the view. Window detach
 * and attach pause and resume the loop through mPaused.
 */
package com.mitabex.alarm.customview.processView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.mitabex.alarm.R;
import com.mitabex.alarm.utils.BitmapUtil;

public class DynamicTextButton extends ProcessableTextView {
	private static final int ANIMATOR_START = 0;
	private static final int ANIMATOR_CANCEL = 1;
	
	/**
	 * Each button has its own; setImage cancels the one before and replaces it.
	 */
	private ValueAnimator mAnimator;
	private Bitmap mMask;
	private Bitmap mCutBackground;
	private boolean mPaused;
	private ValueHandler vHandler = new ValueHandler();
	private class ValueHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case ANIMATOR_START:
				mAnimator.start();
				break;
			case ANIMATOR_CANCEL:
				Log.i("Ding", "DynamicTextButton invalidating canceled");
				mAnimator.cancel();
				break;
			}
		}
	}

	public DynamicTextButton(Context context) {
		this(context, null);
	}
	public DynamicTextButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public DynamicTextButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	public void setImage(Bitmap background, Bitmap source, PorterDuffXfermode mode, int x, int y) {
		mBackground = background;
		mSource = source;
		mMask = BitmapFactory.decodeResource(getResources(), R.drawable.mask);
		// The mask is scaled to half the source's width and its full height, so at either end of
		// the animator's range it lies wholly outside the source.
		mMask = Bitmap.createScaledBitmap(mMask, mSource.getWidth() / 2, mSource.getHeight(), false);

		mMode = mode;
		// Unlike the base class, the caller's bitmaps are kept as passed, not copied. The
		// background patch under the source is cut first, then the source is blended onto it with
		// the caller's mode.
		mCutBackground = BitmapUtil.processCutFromBackgroundPos(mBackground, mSource, new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), x, y);
		mCutBackground = BitmapUtil.processImage(mCutBackground, mSource, mMode, 0, 0);
		
        // Cancelling the old animator makes its end listener see the cancel and not restart, so
        // the old sweep stops instead of running beside the new one.
        if (mAnimator != null)
        	mAnimator.cancel();
        // For a 200 px source the range is -100 to 200. The 100 px mask starts just off the left
        // edge and ends just off the right.
        mAnimator = ValueAnimator.ofInt(-mSource.getWidth() / 2, mSource.getWidth());
        mAnimator.setDuration(2000);
        Interpolator interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.anim.accelerate_decelerate_interpolator);
        mAnimator.setInterpolator(interpolator);
        mAnimator.addListener(new AnimatorListenerAdapter() {
        	private boolean mCanceled = false;
        	@Override public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				// a canceled run also ends here; only a finished run repeats
				if(mCanceled) {
					mCanceled = false;
					return;
				}
				// Only a completed run reaches here. It restarts after a 1000 ms pause, while the
				// first run after setImage starts with no delay.
				mAnimator.setStartDelay(1000);
				mAnimator.start();
				
			}
		});
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame starts again from mCutBackground and places the mask at the animated
				// x.
				int xVal = (Integer) animation.getAnimatedValue();
				mResult = BitmapUtil.processImage(mCutBackground, mMask, new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), xVal, 0);
				invalidate();
			}
		});
        // Posting the start puts it on the looper of the thread that created this view instead of
        // running it inline.
        vHandler.sendEmptyMessage(ANIMATOR_START);
		invalidate();
	}

	public void setDuration(int time) {
		// This changes only the current animator; a later setImage builds a new one at 2000 ms.
		if(mAnimator != null)
			mAnimator.setDuration(time);
	}
	public void stopSchedule() {
		// The cancel runs later on the handler's thread. The end listener then sees the cancel and
		// schedules no further run.
		vHandler.sendEmptyMessage(ANIMATOR_CANCEL);
	}

	/**
	 * The sweep restarts itself for ever, keeping this view; it pauses while the view is detached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// This records whether a sweep was running, so that attach resumes only in that case.
		mPaused = mAnimator != null && mAnimator.isStarted();
		if (mPaused)
			mAnimator.cancel();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resuming goes through the handler and begins a fresh run from the left edge.
		if (mPaused)
			vHandler.sendEmptyMessage(ANIMATOR_START);
		mPaused = false;
	}
}

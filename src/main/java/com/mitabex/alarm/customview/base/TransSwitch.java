/*
 * Draws a two-state slide switch by showing a moving window of a wide inside bitmap under a fixed
 * cap bitmap, both drawn at half size and scaled from the screen height. A drag sets mBtnDelta,
 * and onDraw shifts the window by it, clamping at either end: the left end means on and the right
 * end means off. On release, ButtonMoveHandler snaps the window to one end by re-posting fixed
 * steps. The steps stop when onDraw reaches an end and sends STOP, which reports the state to the
 * listener. mStatAnimation, mBtnDelta and mRect are shared by the touch code, the handler and
 * onDraw.
 */
package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mitabex.alarm.R;

import java.lang.ref.WeakReference;

public class TransSwitch extends View {
	private final String EXTRA_SAVE_INSTANCE_KEY = "EXTRA_SAVE_INSTANCE_KEY";
	private final String EXTRA_ON_OFF_SAVE_KEY = "EXTRA_ON_OFF_SAVE_KEY";

	private Bitmap mBitmap;
	private Bitmap mBitmap_cap;
	private Paint mPaint;
	
	/**
	 * Shift added to the window in mBitmap on every draw; positive moves it toward the right (off)
	 * end, negative toward the left (on) end. A drag sets it to the last finger step and the
	 * handler to plus or minus mMoveStep; STOP or a release at an end resets it to 0.
	 */
	private int mBtnDelta;
	
	/**
	 * Threshold used to reduce the accidental screen tolerance
	 */
	private final int TOUCH_POINT_GAP = 2;		
	
	private int mLastPos;		
	/**
	 * Snap threshold, reset in the constructor to a third of the cap width; a release within this
	 * distance of the end just left sends the window back instead of flipping.
	 */
	private int MOVE_TO_RIGHT_LEFT = 75;
	/**
	 * Pixels the window moves per animation pass.
	 */
	private int mMoveStep = 25;
	
	private int mBtnHeight;
	private int mBtnWidth;
	/**
	 * Width of the window in mBitmap whenever it rests at an end.
	 */
	private int mBtnLimit;
	
	private static final int ANI_MSG_START = 0;
	private static final int ANI_MSG_MOVE_LEFT = 1;
	private static final int ANI_MSG_MOVE_RIGHT = 2;
	private static final int ANI_MSG_STOP = 3;
	
	/**
	 * True while the window is at the left end; onDraw updates it each time it clamps to an end.
	 */
	private boolean mStatOn = false;
	/**
	 * Set by START and cleared by STOP; while it is set, drags are ignored and a new touch-down
	 * stops the snap.
	 */
	private boolean mStatAnimation;
	
	/**
	 * mRect is the moving source window in mBitmap, drawn into mRectSize; mRectCap covers the
	 * whole cap, drawn into mCapRect at half its size.
	 */
	private Rect mRect, mCapRect, mRectCap, mRectSize;
	
	private ButtonMoveHandler mHandler;
	
	public TransSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
		
		// Both bitmaps are sized from the display height rather than from layout, so a
		// 1000-pixel-high screen gives a strip of about 325 by 65 and a cap of about 195 by 65.
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		mPaint = new Paint();
		mStatOn = true;
		mBitmap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.switch_inside),
				(int) (size.y * 0.25f * 1.3f), (int) (size.y * 0.05f * 1.3f),
				true);
		mBitmap_cap = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.switch_body),
				(int) (size.y * 0.15f * 1.3f), (int) (size.y * 0.05f * 1.3f),
				true);

		mBtnHeight = mBitmap_cap.getHeight();
		mBtnWidth = mBitmap_cap.getWidth();

		MOVE_TO_RIGHT_LEFT = mBtnWidth / 3;
		//remove 2/5 behind and leaving with 3/5 available
		mBtnLimit = mBitmap.getWidth() / 5 * 3;
		
		// Starts at the on end; the first draw clamps left at 0 and widens the window to
		// mBtnLimit.
		mRect = new Rect(0, 0, mBtnLimit / 2, mBtnHeight);
		mCapRect = new Rect(0, 0, mBtnWidth / 2, mBtnHeight / 2);

		mRectCap = new Rect(0, 0, mBitmap_cap.getWidth(),
				mBitmap_cap.getHeight());
		mRectSize = new Rect(0, 0, mBtnLimit / 2, mBtnHeight / 2);
		
		mHandler = new ButtonMoveHandler(this);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public TransSwitch(Context context) {
		this(context, null, 0);
	}
	
	public TransSwitch(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);

		int specSizeWidth = 0;
		int specSizeHeight = 0;
		
		switch(specModeHeight){
		case MeasureSpec.EXACTLY:
			specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
			break;
			
		case MeasureSpec.AT_MOST:
			// Half the cap size, matching the half-size area the cap is drawn into.
			specSizeHeight = mBitmap_cap.getHeight() / 2;
			break;
			
		case MeasureSpec.UNSPECIFIED:
			// UNSPECIFIED has zero mode bits, so the raw spec equals its size.
			specSizeHeight = heightMeasureSpec;
			break;
		}
		
		switch(specModeWidth){
		case MeasureSpec.EXACTLY:
			specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
			break;
			
		case MeasureSpec.AT_MOST:
			specSizeWidth = mBitmap_cap.getWidth() / 2;
			break;
			
		case MeasureSpec.UNSPECIFIED:
			specSizeWidth = widthMeasureSpec;
			break;
		}

		
		setMeasuredDimension(specSizeWidth, specSizeHeight);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int aEventAction = event.getAction();

		switch (aEventAction) {
		case MotionEvent.ACTION_DOWN:
			// A touch during a snap stops it, reports the state at that point, and lets a new drag
			// begin.
			if(mStatAnimation)
				mHandler.sendEmptyMessage(ANI_MSG_STOP);
			mLastPos = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStatAnimation)
				return super.onTouchEvent(event);	
			int aCurrMotPos = (int) event.getX();
			// Steps of 2 pixels or less are ignored; with mLastPos 100 and the finger at 90,
			// mBtnDelta becomes 10, pushing the window 10 pixels toward off.
			if (Math.abs(mLastPos - aCurrMotPos) > TOUCH_POINT_GAP) {
				mBtnDelta = mLastPos - aCurrMotPos;
				mLastPos = aCurrMotPos;
				invalidate();
			}
			break;							
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (!mStatAnimation) {
				// Released at an end while still pushing past it, so there is nothing to animate
				// and the state is reported at once.
				if (mRect.left == 0 && mBtnDelta < 0) {
					mBtnDelta = 0;
					onResult();
					return super.onTouchEvent(event);
				}
				
				if (mRect.right == mBitmap.getWidth() && mBtnDelta > 0) {
					mBtnDelta = 0;
					onResult();
					return super.onTouchEvent(event);
				}
				// Otherwise the handler picks the end to snap to from mStatOn, mBtnDelta and the
				// window position.
				mHandler.sendEmptyMessage(ANI_MSG_START);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// mBtnDelta is added once per draw and is not cleared here, so each redraw keeps moving
		// the window until it clamps at an end.
		int aRectLeft = mRect.left + mBtnDelta;
		int aRectRight = mRect.right + mBtnDelta;
		boolean aStop = false;

		// over the width.
		if (aRectRight >= mBitmap.getWidth()) {
			aRectLeft = mBitmap.getWidth() - mBtnLimit;
			aRectRight = mBitmap.getWidth();
			mStatOn = false;
			if (mStatAnimation)
				aStop = true;
		} else if (aRectLeft <= 0) {
			aRectLeft = 0;
			aRectRight = mBtnLimit;
			mStatOn = true;
			if (mStatAnimation)
				aStop = true;
		}

		mRect.left = aRectLeft;
		mRect.right = aRectRight;

		canvas.drawBitmap(mBitmap, mRect, mRectSize, mPaint);

		// body here
		canvas.drawBitmap(mBitmap_cap, mRectCap, mCapRect, mPaint);

		super.onDraw(canvas);

		// Sending STOP only after the end frame is drawn is what ends the handler's re-post loop.
		if (aStop) {
			mHandler.sendEmptyMessage(ANI_MSG_STOP);
		}
	}

	/**
	 * Keeps the view only weakly, so queued animation messages do not hold a detached switch in
	 * memory.
	 */
	private  static class ButtonMoveHandler extends Handler {
		WeakReference<TransSwitch> mSwitch;
		
		ButtonMoveHandler(TransSwitch aSwitch) {
			mSwitch = new WeakReference<TransSwitch>(aSwitch);
		}
		
		@Override
		public void handleMessage(Message msg) {

			TransSwitch theSwitch = mSwitch.get();
			switch (msg.what) {
			case ANI_MSG_START: {
				theSwitch.mStatAnimation = true;

				int curLeft = theSwitch.mRect.left;
				// On: a push toward off (delta > 0) that leaves the window's left under
				// MOVE_TO_RIGHT_LEFT returns to on; anything else, including a toggle with delta
				// 0, goes off.
				if (theSwitch.mStatOn) {
					if (theSwitch.mBtnDelta > 0) {
						if (curLeft < theSwitch.MOVE_TO_RIGHT_LEFT) {
							sendEmptyMessage(ANI_MSG_MOVE_RIGHT);
						} else {
							sendEmptyMessage(ANI_MSG_MOVE_LEFT);
						}
					} else {
						sendEmptyMessage(ANI_MSG_MOVE_LEFT);
					}

				} else {
					// Off: a push toward on that keeps the window's left above this boundary
					// returns to off; with a 325 strip, a 195 window and a 65 threshold the
					// boundary is 65.
					int minBoundary = theSwitch.mBitmap.getWidth() - theSwitch.mBtnLimit
							- theSwitch.MOVE_TO_RIGHT_LEFT;
					if (theSwitch.mBtnDelta < 0) {
						if (curLeft > minBoundary) {
							sendEmptyMessage(ANI_MSG_MOVE_LEFT);
						} else {

							sendEmptyMessage(ANI_MSG_MOVE_RIGHT);
						}
					} else {
						sendEmptyMessage(ANI_MSG_MOVE_RIGHT);
					}
				}
			}
				break;

			case ANI_MSG_MOVE_LEFT: {
				// A positive step slides the window toward the right, off end.
				theSwitch.mBtnDelta = theSwitch.mMoveStep;
				theSwitch.invalidate();
				// The move re-posts itself every pass while the switch is attached (a detached one
				// gets no draws). Only onDraw reaching an end, or a new touch, sends STOP and ends
				// the loop; onAttachedToWindow picks it up again.
				if (theSwitch.getWindowToken() != null)
					sendEmptyMessage(ANI_MSG_MOVE_LEFT);
			}
				break;

			case ANI_MSG_MOVE_RIGHT: {
				// A negative step slides the window toward the left, on end.
				theSwitch.mBtnDelta = theSwitch.mMoveStep * -1;
				theSwitch.invalidate();
				if (theSwitch.getWindowToken() != null)
					sendEmptyMessage(ANI_MSG_MOVE_RIGHT);
			}
				break;

			case ANI_MSG_STOP: {
				theSwitch.mStatAnimation = false;
				theSwitch.mBtnDelta = 0;
				theSwitch.invalidate();
				// Drops queued steps so no move runs after the stop.
				removeMessages(ANI_MSG_MOVE_RIGHT);
				removeMessages(ANI_MSG_MOVE_LEFT);
				theSwitch.onResult();
			}
				break;
			}
		}
	}

	private OnButtonClickListener mListener;

	public interface OnButtonClickListener {
		public void onResult(boolean on);
	}

	/**
	 * Reports mStatOn as last set by onDraw or setOnOff.
	 */
	private void onResult() {
		if (mListener != null)
			mListener.onResult(mStatOn);
	}

	public void setOnButtonClickListener(
			OnButtonClickListener onButtonClickListener) {
		mListener = onButtonClickListener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A snap whose moves stopped while detached goes on the way it went (mBtnDelta's sign).
		if (mStatAnimation && !mHandler.hasMessages(ANI_MSG_MOVE_LEFT) && !mHandler.hasMessages(ANI_MSG_MOVE_RIGHT))
			mHandler.sendEmptyMessage(mBtnDelta > 0 ? ANI_MSG_MOVE_LEFT : ANI_MSG_MOVE_RIGHT);
	}

	/**
	 * With mBtnDelta at 0, the START rules flip the state with animation.
	 */
	public void toggleOnOff() {
		mHandler.sendEmptyMessage(ANI_MSG_START);
	}

	/**
	 * Jumps straight to an end, with no animation and no listener call.
	 */
	public void setOnOff(boolean on) {
		mStatOn = on;

		int left = 0;
		int right = mBtnLimit;

		if (!mStatOn) {
			// off: the window sits at the right end
			left = mBitmap.getWidth() - mBtnLimit;
			right = mBitmap.getWidth();
		} 
		mRect.left = left;
		mRect.right = right;
		
		mBtnDelta = 0;
		invalidate();
	}

	public boolean getIsOn() {
		return mStatOn;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Reads the Bundle built by onSaveInstanceState, places the window at the saved end as
		// setOnOff does, then restores the wrapped parent state.
		mStatOn = ((Bundle) state).getBoolean(EXTRA_ON_OFF_SAVE_KEY);
		mBtnDelta = 0;

		int left = 0;
		int right = mBtnLimit;
		if (!mStatOn) {
			// off: the window sits at the right end
			left = mBitmap.getWidth() - mBtnLimit;
			right = mBitmap.getWidth();
		}


		if (mRect == null) {
			mRect = new Rect(left, 0, right, mBtnHeight);
		} else {
			mRect.left = left;
			mRect.right = right;
		}
		super.onRestoreInstanceState(((Bundle) state)
				.getParcelable(EXTRA_SAVE_INSTANCE_KEY));
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Wraps the parent state together with the on/off flag under the keys that
		// onRestoreInstanceState reads back.
		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_SAVE_INSTANCE_KEY,
				super.onSaveInstanceState());
		bundle.putBoolean(EXTRA_ON_OFF_SAVE_KEY, mStatOn);
		return bundle;
	}
}

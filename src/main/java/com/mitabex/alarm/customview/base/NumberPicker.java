package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mitabex.alarm.utils.FontUtil;

/**
 * Vertical wheel of values from min to max, wrapping at both ends. The value sits in the middle
 * row; the rows above and below show its neighbours at the alpha the screen fades them to.
 * Touching the picker turns it on (the screen is editing it); a drag of one row steps the value.
 */
public class NumberPicker extends View {
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;

	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean isOn = false;
	protected int mMinValue = 0;
	protected int mMaxValue = 0;
	private int mValue = 0;
	private int mScrollState = SCROLL_STATE_IDLE;
	private int mFadeAlpha = 0;
	private float mLastPos;
	private float mOffset;

	public NumberPicker(Context context) {
		this(context, null, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Point size = new Point();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(Color.rgb(241, 240, 240));
		textInitialize(size.x / 20 * 3, Typeface.NORMAL);
	}

	/**
	 * @param style as FontUtil.getFontForLocale takes it
	 */
	public void textInitialize(int textSize, int style) {
		mPaint.setTextSize(textSize);
		mPaint.setTypeface(FontUtil.getFontForLocale(getContext().getAssets(), style));
		requestLayout();
		invalidate();
	}

	/**
	 * Value v is shown as (v + 1) % (max + 1) in two digits: the screen keeps hour 1..24 and
	 * minute 1..60 as v + 1, and 24 or 60 reads 00.
	 */
	protected String getDisplayedValue(int value) {
		int shown = (value + 1) % (mMaxValue + 1);
		return (shown < 10 ? "0" : "") + shown;
	}

	/**
	 * Distance along the drag axis between two values.
	 */
	protected int getCellSize() {
		return (int) mPaint.getTextSize();
	}

	protected int getNeighbourAlpha() {
		return mFadeAlpha;
	}

	protected boolean isHorizontal() {
		return false;
	}

	/**
	 * Whether a touch may change the value; a vertical picker turns itself on with it.
	 */
	protected boolean onTouchStart() {
		isOn = true;
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Like the screen's other fixed views, it ignores the parent's specs and takes its own size.
		setMeasuredDimension((int) Math.ceil(mPaint.measureText("00")) + getCellSize() / 5, getCellSize() * 3);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		float centerX = getWidth() / 2f;
		float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
		for (int i = -2; i <= 2; i++) {
			float shift = i * getCellSize() + mOffset;
			int alpha = (int) (getNeighbourAlpha() + (255 - getNeighbourAlpha()) * Math.max(0f, 1f - Math.abs(shift) / getCellSize()));
			mPaint.setAlpha(alpha);
			String text = getDisplayedValue(wrap(mValue + i));
			if (isHorizontal())
				canvas.drawText(text, centerX + shift, baseline, mPaint);
			else
				canvas.drawText(text, centerX, baseline + shift, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		float pos = isHorizontal() ? event.getX() : event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!onTouchStart())
				return false;
			mLastPos = pos;
			break;
		case MotionEvent.ACTION_MOVE:
			mScrollState = SCROLL_STATE_TOUCH_SCROLL;
			mOffset += pos - mLastPos;
			mLastPos = pos;
			// Dragging down (or right) brings the previous value to the middle.
			while (mOffset > getCellSize() / 2f) {
				mOffset -= getCellSize();
				mValue = wrap(mValue - 1);
			}
			while (mOffset < -getCellSize() / 2f) {
				mOffset += getCellSize();
				mValue = wrap(mValue + 1);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mScrollState = SCROLL_STATE_IDLE;
			mOffset = 0;
			break;
		}
		invalidate();
		return true;
	}

	private int wrap(int value) {
		int count = mMaxValue - mMinValue + 1;
		return mMinValue + ((value - mMinValue) % count + count) % count;
	}

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		value = Math.max(mMinValue, Math.min(mMaxValue, value));
		if (value != mValue) {
			mValue = value;
			invalidate();
		}
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		setValue(mValue);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		setValue(mValue);
		requestLayout();
	}

	public int getMScrollState() {
		return mScrollState;
	}

	public boolean getIsOn() {
		return isOn;
	}

	public void setIsOn(boolean on) {
		isOn = on;
		invalidate();
	}

	/**
	 * Alpha (0..255) of the neighbouring values.
	 */
	public void setFadeAlpha(int alpha) {
		if (alpha != mFadeAlpha) {
			mFadeAlpha = alpha;
			invalidate();
		}
	}
}

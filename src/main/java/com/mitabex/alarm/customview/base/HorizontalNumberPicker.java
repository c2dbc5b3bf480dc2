package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.util.AttributeSet;

import com.mitabex.alarm.utils.CalendarUtil;

/**
 * The day picker: the chosen day in the middle, its neighbours left and right, stepped by a
 * sideways drag of one day's width. It takes touches only while it is on; the screen turns
 * it off while the time pickers are being edited.
 */
public class HorizontalNumberPicker extends NumberPicker {
	private static final int NEIGHBOUR_ALPHA = 90;

	public HorizontalNumberPicker(Context context) {
		this(context, null, 0);
	}

	public HorizontalNumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		isOn = true;
	}

	/**
	 * Value v is shown as CalendarUtil.getDayOfWeek(v + 1): 0 is every day, 1 to 7 are Sunday to
	 * Saturday.
	 */
	@Override
	protected String getDisplayedValue(int value) {
		return CalendarUtil.getDayOfWeek(getContext(), value + 1);
	}

	/**
	 * The widest day name and a gap of one text size.
	 */
	@Override
	protected int getCellSize() {
		float widest = 0;
		for (int value = mMinValue; value <= mMaxValue; value++)
			widest = Math.max(widest, mPaint.measureText(getDisplayedValue(value)));
		return (int) (widest + mPaint.getTextSize());
	}

	@Override
	protected int getNeighbourAlpha() {
		return NEIGHBOUR_ALPHA;
	}

	@Override
	protected boolean isHorizontal() {
		return true;
	}

	@Override
	protected boolean onTouchStart() {
		return isOn;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getCellSize() * 3, widthMeasureSpec), (int) mPaint.getTextSize() * 5 / 3);
	}
}

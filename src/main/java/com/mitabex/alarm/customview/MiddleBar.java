/*
 * Draws one string, a colon by default, horizontally centred in a view whose fixed size comes from
 * the screen width. The constructor computes the size, text size and baseline once. setText
 * replaces the text and redraws, and onMeasure reports that fixed size whatever the parent asks.
 */
package com.mitabex.alarm.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class MiddleBar extends View
{
	private int mWidthSize;
	private int mHeightSize;
	private String mText;
	private Paint mPaint;
	private int mDrawPos;
	private int mTextSize;
	private int mTempHeight;
	
	@SuppressWarnings("deprecation")
	public MiddleBar(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		mText = ":";
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// Example: a 1080-pixel-wide screen gives 1080/35 = 30, times 9 = 270 wide, then 270*5/3 =
		// 450 high; the text size becomes 250 after the next subtraction.
		mWidthSize = mTextSize = (size.x/35)*9;
		mHeightSize = mWidthSize*5/3;
		
		mTextSize -= 20;
		
		mPaint = new Paint();
		// During construction the view has not been laid out, so getBottom()-getTop() is 0. With
		// text size 250: (0-750)/255 is -2 in integer division, plus 0.5f then cast gives -1, so
		// 249; mDrawPos = 27*2 - 249*2 = -444, mTempHeight = 747, and the final baseline is 303.
		mDrawPos = (int)(((mTextSize/9)*(2))-((mTextSize + (int)(((getBottom()-getTop()-mTextSize*3)/(mTextSize+5))+0.5f))*(2.0f)));
		mTempHeight = mTextSize + (int)(((getBottom()-getTop()-mTextSize*3)/(mTextSize+5))+0.5f);
		mTempHeight *= 3;
		mPaint.setTextAlign( Paint.Align.CENTER );
		mPaint.setTextSize(mTextSize);
		mPaint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));
		mPaint.setColor(Color.rgb(241, 240, 240));
		
		setWillNotDraw(false);
		
		mDrawPos += mTempHeight;
	}
	
	public MiddleBar(Context context)
	{
		this(context, null, 0);
	}
	
	public MiddleBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public String getText()
	{
		return mText;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// The x is half the current width, but the y is the baseline computed in the constructor,
		// which does not follow later size changes.
		canvas.drawText(mText, (getRight()-getLeft())/2, mDrawPos, mPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(mWidthSize, mHeightSize);
	}
	
	public void setText(String text)
	{
		mText = text;
		invalidate();
	}
}

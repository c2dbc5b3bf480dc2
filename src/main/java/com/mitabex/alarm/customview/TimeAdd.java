/*
 * A fixed-size bar as wide as the screen and an eighth of that width high, capped at 160 pixels,
 * that hosts one TimeAdd_Plus child and passes it the size and text paint computed here.
 * setTouchEnabled switches the child's paint colour and runs the background transition forward or
 * back. startRotate is passed straight to the child.
 */
package com.mitabex.alarm.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.mitabex.alarm.R;

public class TimeAdd extends LinearLayout
{
	private Paint mRectPaint;
	private TimeAdd_Plus mTap;
	
	private int mWidthSize;
	private int mHeightSize;
	private int mTextSize;
	
	private boolean isTouchEnabled = true;
	
	@SuppressWarnings("deprecation")
	public TimeAdd(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		mWidthSize = size.x;
		// Example: a 1080-pixel-wide screen gives a height of 135 and a text size of 45; a
		// 1440-pixel screen gives 180, capped to 160, so the text size is 53.
		mHeightSize = mTextSize = mWidthSize/8;
		
		// 최대 160
		
		if ( mHeightSize >= 160 )
			mHeightSize = mTextSize = 160;
		
		mTextSize /= 3;
		
		mRectPaint = new Paint();
        mRectPaint.setTextAlign( Paint.Align.CENTER );
        mRectPaint.setTextSize(mTextSize);
        mRectPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
        mRectPaint.setFakeBoldText(true);
        mRectPaint.setColor(Color.rgb(241, 240, 240));
        mRectPaint.setAlpha(255);
		
		mTap = new TimeAdd_Plus(getContext());
		mTap.setMeasureSize(mWidthSize, mHeightSize);
		mTap.setPaint(mRectPaint);
		
		addView(mTap);
        
        // setTouchEnabled casts the background to TransitionDrawable, so this resource must
        // inflate to one.
        setBackgroundResource(R.drawable.border2);
        
        setWillNotDraw(false);
	}
	
	public TimeAdd(Context context)
	{
		this(context, null, 0);
	}
	
    public TimeAdd(Context context, AttributeSet attrs)
	{
    	this(context, attrs, 0);
	}
	
	public TimeAdd_Plus getTimeAddPlus()
	{
		return mTap;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Reports the screen-derived size whatever the measure specs say.
		setMeasuredDimension(mWidthSize, mHeightSize);
	}
	
	public void startRotate(){
		mTap.startRotate();
	}
	
	public void setTouchEnabled(boolean mode)
	{
		isTouchEnabled = mode;
		// Disabling dims the child's paint to translucent grey and runs the transition forward
		// over 500 ms; enabling restores the light colour and reverses it. Each call runs the
		// transition again, even when the flag has not changed.
		if ( !isTouchEnabled )
		{
			mTap.setPaintColor(Color.argb(64, 60, 60, 60));
			TransitionDrawable transitionDrawable = (TransitionDrawable) getBackground();
			transitionDrawable.startTransition(500);
		}
		else
		{
			mTap.setPaintColor(Color.rgb(241, 240, 240));
			TransitionDrawable transitionDrawable = (TransitionDrawable) getBackground();
			transitionDrawable.reverseTransition(500);
		}
	}
	
	public boolean isTouchEnabled()
	{
		return isTouchEnabled;
	}
}

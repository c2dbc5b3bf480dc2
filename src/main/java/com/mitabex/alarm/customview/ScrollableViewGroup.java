/*
 * A RelativeLayout whose child 0 is a full-size touch view that drags the other children
 * vertically. Children added through the margin overloads record their starting margins in
 * mMargins. A drag shifts each child's top margin from that start. On release, the children either
 * fade and fly up by the view's height, after which the external handler receives
 * ANIMATION_FINISHED, or animate back to their recorded margins. isAnimating makes the touch view
 * ignore events while either animation runs. The handler must be set with setExternalHandler
 * before a drag can reach the fly-out end.
 */
package com.mitabex.alarm.customview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class ScrollableViewGroup extends RelativeLayout
{
	/**
	 * The message code sent to the external handler when the fly-out translation ends.
	 */
	public static final int ANIMATION_FINISHED = 1999;
	
	private int mHeightSize;
	
	private int mSlidemode;
	private static final int SLIDE_MODE_UP = 0;
	private static final int SLIDE_MODE_DOWN = 1;
	private static final int SLIDE_MODE_BOTH = 2;
	
	private int mCurrentPos;
	private int mFirstPos;
	
	private boolean isAnimating = false;
	
	private View mTouchView;
	/**
	 * Start margins stored at child index minus one, because child 0 is the touch view; there is
	 * room for ten such children.
	 */
	private Point[] mMargins = new Point[10];
	
	private int mAutoMoveAvailable;
	
	private Handler mExternalHandler;
	
	public ScrollableViewGroup(Context context)
	{
		this(context, null, 0);
	}
	
	public ScrollableViewGroup(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public ScrollableViewGroup(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		mSlidemode = SLIDE_MODE_BOTH;
		// mHeightSize is still 0 before the first measure, so this starts at 0; onMeasure then
		// replaces it with a third of the measured height.
		mAutoMoveAvailable = mHeightSize/4;
		
		// Added first so that it becomes child 0, which every loop below skips by starting at
		// index 1.
		mTouchView = new View(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mTouchView.setLayoutParams(lp);
		mTouchView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{	if ( isAnimating )
					return false;
				
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
					{	mFirstPos = mCurrentPos = (int)event.getY();
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{	
						if ( isAnimating )
							return false;
						
						mCurrentPos = (int)event.getY();
						
						// Up mode pins downward drags to zero offset and down mode pins upward
						// ones; both mode, and any other value, lets the drag go either way.
						switch ( mSlidemode )
						{
							case SLIDE_MODE_UP:
							{	if ( mCurrentPos-mFirstPos > 0 )
									mCurrentPos = mFirstPos;
							}
							break;
							case SLIDE_MODE_DOWN:
							{	if ( mCurrentPos-mFirstPos < 0 )
									mCurrentPos = mFirstPos;
							}
							break;
							default:
							break;
						}
						
						// the first child follows the drag at full speed, the rest at half
						for ( int i=1; i<getChildCount(); i++ )
						{
							View view = getChildAt(i);
							@SuppressWarnings("all")
							LayoutParams lp = (LayoutParams)view.getLayoutParams();
							int y = mMargins[i-1].y;
							float velocity = 0.5f;
							if ( i == 1 )
								velocity = 1.0f;

							// The offset is halved again here, so dragging 100 pixels down moves
							// child 1 by 50 pixels and the later children by 25 each.
							lp.topMargin = y+(int)(((float)(mCurrentPos-mFirstPos)*velocity)/2.0f);

							view.setLayoutParams(lp);
						}
					}
					break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					{	
						// Example: a measured height of 900 gives a threshold of 300, so a release
						// after 300 pixels in either direction flies the children off, while 299
						// snaps them back.
						if ( Math.abs(mFirstPos-mCurrentPos) >= mAutoMoveAvailable )
						{
							// One set is shared by all children so they fade and rise together
							// over 500 ms; fillAfter keeps them invisible at the end, while their
							// layout margins stay where the drag left them.
							AnimationSet aniSet = new AnimationSet(false);
							aniSet.setDuration(500);
							aniSet.setFillAfter(true);
							AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
							TranslateAnimation trs = new TranslateAnimation(0.0f, 0.0f, 0.0f, -mHeightSize);
							trs.setAnimationListener(new Animation.AnimationListener()
							{
								@Override
								public void onAnimationStart(Animation animation)
								{
									isAnimating = true;
								}
								@Override
								public void onAnimationRepeat(Animation animation){}
								@Override
								public void onAnimationEnd(Animation animation)
								{
									isAnimating = false;
									mExternalHandler.sendEmptyMessage(ANIMATION_FINISHED);
								}
							});
							
							aniSet.addAnimation(ani);
							aniSet.addAnimation(trs);
							
							// startAnimation replaces any bobbing animation that the addView
							// overloads started on that child.
							for ( int i=1; i<getChildCount(); i++  )
								getChildAt(i).startAnimation(aniSet);
							
							break;
						}
						
						// Only the current position is reset here; the next press sets the first
						// position again.
						mCurrentPos = 0;
						
						// snap the children back to their original margins
						for ( int i=1; i<getChildCount(); i++  )
						{
							final View view = getChildAt(i);
							final LayoutParams lp = (LayoutParams)view.getLayoutParams();
							// Each child gets its own animator from its current margin back to its
							// recorded one, written into the layout params on every frame, so here
							// the layout itself moves, unlike during the fly-out.
							ValueAnimator ani = ValueAnimator.ofInt(lp.topMargin, mMargins[i-1].y);
							ani.setDuration(750);
							ani.addListener(new Animator.AnimatorListener()
							{
								@Override
								public void onAnimationStart(Animator animation)
								{
									isAnimating = true;
								}
								@Override
								public void onAnimationRepeat(Animator animation){}
								@Override
								public void onAnimationEnd(Animator animation)
								{
									isAnimating = false;
								}
								@Override
								public void onAnimationCancel(Animator animation){}
							});
							
							ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
							{
								@Override
								public void onAnimationUpdate(ValueAnimator animation)
								{
									lp.topMargin = (Integer)animation.getAnimatedValue();
									view.setLayoutParams(lp);
								}
							});
						
							ani.start();
						}
					}
					break;
					default:
					break;
				}
				
				// Returning true keeps the touch view receiving the rest of the gesture.
				return true;
			}
		});
		
		addView(mTouchView);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height is both the fly-out distance and the base for the snap threshold,
		// one third of it.
		mHeightSize = getMeasuredHeight();
		mAutoMoveAvailable = mHeightSize/3;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mTouchView.onTouchEvent(event);
		
		return super.onTouchEvent(event);
	}
	
	/**
	 * Takes the private values 0 for up, 1 for down and 2 for both; anything else behaves like
	 * both.
	 */
	public void setSlideMode(int mode)
	{
		mSlidemode = mode;
	}
	
	public void setExternalHandler(Handler handler)
	{
		mExternalHandler = handler;
	}
	
	@Override
	public void addView(View view, int marginLeft, int marginTop)
	{
		@SuppressWarnings("all")
		LayoutParams lp = (LayoutParams)view.getLayoutParams();
		lp.setMargins(marginLeft, marginTop, 0, 0);
		
		view.setLayoutParams(lp);
		// This is recorded before super.addView, so getChildCount()-1 is the new child's index
		// minus one, matching the i-1 lookup in the drag loops.
		mMargins[getChildCount()-1] = new Point(marginLeft, marginTop);
		
		super.addView(view);
	}
	
	/**
	 * AnimStart and AnimEnd are vertical pixel offsets from the margin position, and duration is
	 * the time in milliseconds for one pass between them.
	 */
	public void addView(View view, int marginLeft, int marginTop, float AnimStart, float AnimEnd, int duration)
	{
		@SuppressWarnings("all")
		LayoutParams lp = (LayoutParams)view.getLayoutParams();
		lp.setMargins(marginLeft, marginTop, 0, 0);
		
		view.setLayoutParams(lp);
		
		// An INFINITE repeat count with REVERSE bobs the view between AnimStart and AnimEnd forever.
		// It is a view animation, so the layout margins do not change.
		TranslateAnimation ani = new TranslateAnimation(0.0f, 0.0f, AnimStart, AnimEnd);
		ani.setInterpolator(this.getContext(), android.R.anim.accelerate_decelerate_interpolator);
		ani.setDuration(duration);
		ani.setFillAfter(true);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);
		view.startAnimation(ani);
	
		mMargins[getChildCount()-1] = new Point(marginLeft, marginTop);
		
		super.addView(view);
	}
	
	public void addView(View view, int marginLeft, int marginTop, float AnimStart, float AnimEnd, int duration, int offset)
	{
		@SuppressWarnings("all")
		LayoutParams lp = (LayoutParams)view.getLayoutParams();
		lp.setMargins(marginLeft, marginTop, 0, 0);
		
		view.setLayoutParams(lp);
		
		TranslateAnimation ani = new TranslateAnimation(0.0f, 0.0f, AnimStart, AnimEnd);
		// The start is delayed by offset milliseconds, so views added with different offsets bob
		// out of step.
		ani.setStartOffset(offset);
		ani.setInterpolator(this.getContext(), android.R.anim.accelerate_decelerate_interpolator);
		ani.setDuration(duration);
		ani.setFillAfter(true);
		ani.setRepeatCount(Animation.INFINITE);
		ani.setRepeatMode(Animation.REVERSE);
		view.startAnimation(ani);
	
		mMargins[getChildCount()-1] = new Point(marginLeft, marginTop);
		
		super.addView(view);
	}
}

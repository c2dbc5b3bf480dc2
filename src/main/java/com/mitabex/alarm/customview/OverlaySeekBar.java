/*
 * Draws a horizontal bar with a dark track, a grey fill up to the progress point and a white
 * handle 100 pixels wide centred on it. Progress is kept as a fraction of the measured width: a
 * touch sets it from the finger's x, and setProgress sets it from a 0 to 100 value. While not
 * touchable, the bar ignores touches and draws all three parts at low alpha. This class declares
 * the two listener interfaces but never calls them.
 */
package com.mitabex.alarm.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class OverlaySeekBar extends View {
	/**
	 * A fraction of the width; 0.5 draws a half-filled bar, and no clamping is applied.
	 */
	private float progress = 0.5f;
	private Rect rOverall;
	private Rect rProgress;
	private Paint paint = new Paint();
	private boolean isTouchable = true;
	
	public interface onOverlaySeekBarUpdateListener {
		public void onSeekBarChanged(OverlaySeekBar seekBar, int progress);
	}
	
	public interface onOverlaySeekBarEndListener {
		public void onSeekBarEnd(OverlaySeekBar seekBar);
	};
	
	public OverlaySeekBar(Context context) {
		this(context, null, 0);
	}

	public OverlaySeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OverlaySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// measure(0, 0) runs before layout, so the size measured here is only a start; onDraw
		// sets both rects to the current measured size and progress.
		this.measure(0, 0);
		rOverall = new Rect( 0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		rProgress = new Rect(0, 0, (int)(this.getMeasuredWidth()*progress), this.getMeasuredHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int alpha = isTouchable ? 255 : 24; // 1/10
		
		paint.setAlpha(alpha);
		rOverall.set(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
		rProgress.set(0, 0, (int)(this.getMeasuredWidth()*progress), this.getMeasuredHeight());
		// Each colour carries the alpha, since setColor replaces the paint's alpha.
		paint.setColor(Color.argb(alpha, 25, 25, 25));
		canvas.drawRect(rOverall, paint);
		paint.setColor(Color.argb(alpha, 128, 128, 128));
		canvas.drawRect(rProgress, paint);
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		// The handle spans 50 pixels on each side of the progress x; for example, width 1000 at
		// progress 0.3 draws from 250 to 350.
		canvas.drawRect(new Rect((int) ((this.getMeasuredWidth()*progress) - 50), 0, (int) ((this
				.getMeasuredWidth()*progress) + 50), this.getMeasuredHeight()),
				paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isTouchable){
			return false;
		}
		switch (event.getAction()) {
		// There is no break here, so a press falls through to the move case and jumps progress
		// straight to the touch point.
		case MotionEvent.ACTION_DOWN:
			Log.i("Ding", "Overlay Seek Bar touch started");
		case MotionEvent.ACTION_MOVE:
			// Example: x 250 on a 1000-pixel bar gives 0.25; a finger dragged past either end
			// gives a value below 0 or above 1.
			progress = event.getX()/this.getMeasuredWidth();
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.i("Ding", "Overlay Seek Bar touch ended");
			break;
		default:
		}
		// Returning true claims the gesture, so the later move and up events come to this view.
		return true;
	}
	
	/**
	 * progress is a percentage of the width, 0 to 100.
	 */
	public void setProgress(int progress){
		// Example: 40 becomes 0.4, then the redraw moves the fill and handle.
		this.progress = progress / 100f;
		invalidate();
	}
	
	public void setTouchable(boolean mode){
		isTouchable = mode;
		invalidate();
	}
}

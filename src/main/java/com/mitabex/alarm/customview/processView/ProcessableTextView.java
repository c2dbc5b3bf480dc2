/*
 * Base image view that paints one precomputed bitmap, mResult, in place of ImageView's own
 * drawing. setImage cuts the background patch at a given position and blends the source onto it,
 * keeping the outcome in mResult. reDraw repeats the same cut and blend for a new position, using
 * the stored copies. Subclasses override setImage and reuse mResult and mPaint.
 */
package com.mitabex.alarm.customview.processView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitabex.alarm.utils.BitmapUtil;

// fill background&image with same size
public class ProcessableTextView extends ImageView{
	protected Bitmap mResult = null;
	protected Bitmap mBackground;
	protected Bitmap mSource;
	protected PorterDuffXfermode mMode;
	protected Paint mPaint = new Paint();
	
	public ProcessableTextView(Context context) {
		this(context, null);
	}
	public ProcessableTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ProcessableTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until a result exists, and super.onDraw is never called.
		if(mResult != null) {
			canvas.drawBitmap(mResult, 0f, 0f, mPaint);
		}
	}
	
	public void setImage(Bitmap background, Bitmap source, PorterDuffXfermode mode, int xPos, int yPos) {
		// Mutable ARGB_8888 copies are stored, so later reDraw calls work from these copies rather
		// than from the caller's bitmaps.
		mBackground = background.copy(Bitmap.Config.ARGB_8888, true);
		mSource = source.copy(Bitmap.Config.ARGB_8888, true);
		mMode = mode;
		Bitmap cutBitmap = BitmapUtil.processCutFromBackgroundPos(mBackground, mSource, new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), xPos, yPos);
		mResult = BitmapUtil.processImage(cutBitmap, mSource, mMode, 0, 0);
		cutBitmap.recycle();
		invalidate();
	}
	
	public void reDraw(int xPos, int yPos) {
		// Before setImage this does nothing; after it, the stored copies and mode are reused.
		if(mBackground != null && mSource != null) {
			Bitmap cutBitmap = BitmapUtil.processCutFromBackgroundPos(mBackground, mSource, new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), xPos, yPos);
			mResult = BitmapUtil.processImage(cutBitmap, mSource, mMode, 0, 0);
			cutBitmap.recycle();
			invalidate();
		}
	}
}

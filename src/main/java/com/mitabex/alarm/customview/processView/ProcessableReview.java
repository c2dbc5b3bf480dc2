/*
 * Renders a two-part label, a name and a wrapped description, into one bitmap a third of the given
 * width wide. setImage draws each text to its own bitmap. It blends the description, and a
 * one-pixel line beside the name, with the background patch each sits on, then stacks them in
 * mResult for the base onDraw. reDraw is a no-op here, so moving the view leaves the label as it
 * was built.
 */
package com.mitabex.alarm.customview.processView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mitabex.alarm.utils.BitmapUtil;

public class ProcessableReview extends ProcessableTextView {
	private Bitmap mNameBitmap;
	private Bitmap mDscBitmap;

	public ProcessableReview(Context context) {
		this(context, null);
	}
	public ProcessableReview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ProcessableReview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint = new Paint();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public void setImage(Bitmap background, String name, String dsc, int width, int textSize, int color, int xPos, int yPos) {
		Bitmap cutBitmap;
		mBackground = background;
		
		mNameBitmap = BitmapUtil.drawTextToBitmap(getContext(), name, textSize, color,
				Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf")); 
		// The description is drawn at 80% of the name's text size and wrapped to the view width,
		// width / 3.
		mDscBitmap = BitmapUtil.drawTextToBitmapFixedWidth(getContext(), dsc, (int)(textSize*0.8f), color,
				width/3, Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Thin.ttf"));
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.width = width/3;
		// Height leaves a 30% gap under the name. With a 40 px name, the description starts at y
		// 52 and the view is 52 px plus the description's height.
		lp.height = (int)(mNameBitmap.getHeight() * 1.3f) + mDscBitmap.getHeight();
		setLayoutParams(lp);
		PorterDuffXfermode overlayMode = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
		PorterDuffXfermode srcatopMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
		
		//dsc bitmap
		cutBitmap = BitmapUtil.processCutFromBackgroundPos(mBackground, mDscBitmap, srcatopMode, xPos, yPos + mNameBitmap.getHeight());
		Bitmap cutDsc = BitmapUtil.processImage(cutBitmap, mDscBitmap, overlayMode, 0, 0);
		
		//line bitmap; a name as wide as the view leaves no room for it (the line falls outside)
		Bitmap line = Bitmap.createBitmap(Math.max(1, lp.width - mNameBitmap.getWidth()), 1, Bitmap.Config.ARGB_8888);
		Canvas lineCanvas = new Canvas(line);
		// The fill must come before the cut, which takes the line's shape, and the blend below,
		// which lays this white line over the cut.
		lineCanvas.drawARGB(0xFF, 0xFF, 0xFF, 0xFF);
		// The line sits on the name's last row and runs from the name's right end to the view's
		// right edge. With width 600 and a 120 px name, it is 80 px wide at x 120.
		Bitmap cutLine = BitmapUtil.processCutFromBackgroundPos(mBackground, line, srcatopMode, xPos + mNameBitmap.getWidth(), yPos + mNameBitmap.getHeight() - 1);
		cutLine = BitmapUtil.processImage(cutLine, line, overlayMode, 0, 0);
		
		mResult = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mResult);
		// The name is drawn as rendered, with no background blend.
		canvas.drawBitmap(mNameBitmap, 0, 0, mPaint);
		canvas.drawBitmap(cutLine, mNameBitmap.getWidth(), mNameBitmap.getHeight() - 1, mPaint);
		canvas.drawBitmap(cutDsc, 0, (int)(mNameBitmap.getHeight() * 1.3f), mPaint);
		
		invalidate();
	}
	
	/**
	 * This does nothing, so the label is never recomputed for a new position.
	 */
	@Override public void reDraw(int xPos, int yPos) {}
}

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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Draws a single "+" centred in a strip as wide as the screen, and can spin it through one full
 * turn.
 */
public class TimeAdd_Plus extends View {

    /** Declare paint variable */
    private Paint mRectPaint;

    private int mWidthSize, mHeightSize;

    private boolean isAnimating;

    private RotateAnimation mRAnimation;

    /**
     * Constructor for class.
     * <p/>
     * @param context {@link Context} of application.
     */
    public TimeAdd_Plus(Context context) {
        this(context, null);
    }

    /**
     * Constructor for class.
     * <p/>
     * @param context {@link Context} of application.
     * @param attrs {@link AttributeSet} of the view.
     */
    public TimeAdd_Plus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor for class.
     * <p/>
     * @param context {@link Context} of application.
     * @param attrs {@link AttributeSet} of the view.
     * @param defStyle default style for class.
     */
    public TimeAdd_Plus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // get screen size.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        mWidthSize = size.x;
        // Height is one eighth of the screen width, capped at 160 px. For example, 1080 wide gives
        // 135, and 1440 wide gives 180, which is capped to 160.
        mHeightSize = mWidthSize / 8;
        if (mHeightSize >= 160) {
            mHeightSize = 160;
        }
        // The pivot is the strip centre, so the "+" turns in place. The pivot is fixed from the
        // constructor-time sizes and does not follow later setMeasureSize calls.
        mRAnimation = new RotateAnimation(0, 360, mWidthSize / 2, mHeightSize / 2);
        mRAnimation.setDuration(500);
        mRAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // True for the 500 ms of one turn, so callers can test getIsAnimating before
                // starting another.
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mRectPaint = new Paint();
        mRectPaint.setTextAlign(Paint.Align.CENTER);
        mRectPaint.setColor(Color.rgb(241, 240, 240));
        mRectPaint.setAlpha(255);
        mRectPaint.setTextSize(72);
        mRectPaint.setTypeface(Typeface.createFromAsset(
                context.getAssets(),
                "fonts/Roboto-Light.ttf"));
        mRectPaint.setFakeBoldText(true);
        setWillNotDraw(false);
    }

    /**
     * Getter for the animation state.
     * <p/>
     * @return if {@link #isAnimating} is true.
     */
    public boolean getIsAnimating() {
        return isAnimating;
    }

    /**
     * Override method from superclass.
     * <p/>
     * @param canvas {@link Canvas} object.
     */
    @Override
    public void onDraw(Canvas canvas) {

        // ascent is negative, so subtracting half of (descent + ascent) lowers the baseline until
        // the glyph's middle sits on the strip centre. For example, ascent -67 and descent 18 put
        // the baseline 24.5 px below centre.
        canvas.drawText("+", mWidthSize / 2, mHeightSize / 2 - (mRectPaint.descent() + mRectPaint.ascent()) / 2,mRectPaint);

    }

    /**
     * Override method from superclass.
     * <p/>
     * @param widthMeasureSpec {@link TimeAdd_Plus}'s width measurement.
     * @param heightMeasureSpec {@link TimeAdd_Plus}'s height measurement.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; the size is always screen width by capped height.
        setMeasuredDimension(mWidthSize, mHeightSize);
    }

    /**
     * Set measurement of the {@link TimeAdd_Plus}.
     * <p/>
     * @param widthMeasureSpec {@link TimeAdd_Plus}'s width measurement.
     * @param heightMeasureSpec {@link TimeAdd_Plus}'s height measurement.
     */
    public void setMeasureSize(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        invalidate();
    }

    /**
     * Set {@link #mRectPaint}'s Paint.
     */
    public void setPaint(Paint Paint) {
        // Replaces the whole paint, so the size, alignment, typeface and bold set in the
        // constructor go with the old one.
        this.mRectPaint = Paint;
        invalidate();
    }

    /**
     * Set {@link #mRectPaint}'s Color.
     * <p/>
     * @param color int value of Color.
     */
    public void setPaintColor(int color) {
        this.mRectPaint.setColor(color);
        invalidate();
    }

    /**
     * Trigger method that rotate the {@link TimeAdd_Plus}.
     */
    public void startRotate() {
        startAnimation(mRAnimation);
    }

}

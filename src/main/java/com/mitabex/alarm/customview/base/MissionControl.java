/*
 * A panel slid up from below the screen, with a blurred copy of another view drawn behind it.
 * Content is added through the add* methods into mViewGroup. commit then measures that content and
 * derives two translations: a default one that leaves 40dp of mBase on screen, and a stretched one
 * that reveals all the content. Dragging the invisible handle moves mBase with damping, and on
 * release it animates to one of those two translations. Each translation change is passed to
 * mBackground so the blur moves with the panel. Call commit after all content is added, and
 * setBackgroundRoot before the blur can draw anything.
 */
package com.mitabex.alarm.customview.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitabex.alarm.R;

import java.lang.ref.WeakReference;

public class MissionControl extends LinearLayout {

    private BackgroundBlur mBackground;
    private RelativeLayout mBase;
    private ViewGroup mViewGroup;
    /**
     * Held weakly, so the panel does not keep the blurred root alive.
     */
    private WeakReference<View> mRootRef;
    private Paint mPaint;
    /**
     * The translation of mBase at touch-down.
     */
    private float mFirstTransY;
    /**
     * The damped drag target. It is clamped at 0 but not at the default, and it is what the
     * release animation uses.
     */
    private float mNowTransY;
    /**
     * Both this and mStretchTranslationY stay 0 until commit.
     */
    private int mDefaultTranslationY;
    private int mStretchTranslationY;
    /**
     * The raw screen Y at touch-down.
     */
    private int mFirstY;

    public MissionControl(Context context) {
        this(context, null, 0);
    }

    public MissionControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MissionControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflates into this view, so the findViewById calls below find the layout's children.
        inflater.inflate(R.layout.mission_control, this);

        mBase = (RelativeLayout) findViewById(R.id.mission_control_base);
        mViewGroup = (ViewGroup) findViewById(R.id.mission_control_child);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);

        mBackground = (BackgroundBlur) findViewById(R.id.mission_control_background);

        final View invisibleToucher = findViewById(R.id.mission_control_invisible_handle);
        // Returning true claims the gesture, so the MOVE and UP events that follow are delivered
        // here.
        invisibleToucher.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mFirstY = (int) event.getRawY();
                        // Translation at touch-down, so the drag is applied relative to where the
                        // panel was, and a release with no move starts from there.
                        mNowTransY = mFirstTransY = mBase.getTranslationY();

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        performBounceAnimation(mNowTransY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // drag with damping, clamped between 0 and the default position
                        mNowTransY = mFirstTransY + (event.getRawY() - mFirstY) * 0.7f;
                        mNowTransY = mNowTransY < 0 ? 0 : mNowTransY;

                        // E.g. at touch-down 1800 with default 1800, a finger moving 100 px up
                        // gives 1800 - 70 = 1730.
                        mBase.setTranslationY(mNowTransY < mDefaultTranslationY ? mNowTransY : mDefaultTranslationY);

                        invalidateBackground();
                        break;
                }

                return true;
            }
        });
    }

    private void performBounceAnimation(float purposeTransY) {
        ValueAnimator animator;

        // Goes to the stretched position with a bounce when the release is above it or no lower
        // than at touch-down, which includes a tap without a move. Otherwise it slides back to the
        // default. E.g. stretch 1200, first 1200, release at 1300 goes to the default.
        if (purposeTransY < mStretchTranslationY || purposeTransY <= mFirstTransY) {
            animator = ValueAnimator.ofInt((int) purposeTransY, mStretchTranslationY);
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(700);
        } else {
            animator = ValueAnimator.ofInt((int) purposeTransY, mDefaultTranslationY);
            animator.setDuration(400);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ofInt makes the animated value an Integer.
                int value = (int) animator.getAnimatedValue();

                mBase.setTranslationY(value);
                // Every frame also asks the blur thread to redraw at the new translation.
                invalidateBackground();
            }
        });

        animator.start();
    }

    public void setBackgroundRoot(View v) {
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        mRootRef = new WeakReference<View>(v);
        mBackground.setRootView(mRootRef);
    }

    private void invalidateBackground() {
        // The blur is drawn shifted by this translation, so it lines up with what lies behind the
        // panel.
        mBackground.invalidateBitmap((int) mBase.getTranslationY());
    }

    public void addComponent(View v) {
        mViewGroup.addView(v);
    }

    public void addTextViewTitle(String title) {
        TextView tv = new TextView(getContext());

        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
        tv.setText(title);
        tv.setTextColor(Color.rgb(241, 240, 240));

        mViewGroup.addView(tv);
    }

    public void addTextViewSubTitle(String title) {
        TextView tv = new TextView(getContext());
        // 40dp of horizontal padding and 5dp of vertical padding; at density 2 that is 80 px and
        // 10 px.
        int padding = (int) (getContext().getResources().getDisplayMetrics().density * 40.0f);

        tv.setPadding(padding, padding / 8, padding, padding / 8);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
        tv.setText(title);
        tv.setTextColor(Color.rgb(241, 240, 240));

        mViewGroup.addView(tv);
    }

    public void addDivideLine() {
        ImageView iv = new ImageView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        lp.topMargin = lp.bottomMargin = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        iv.setLayoutParams(lp);
        iv.setBackgroundColor(Color.argb(160, 241, 240, 240));

        mViewGroup.addView(iv);
    }

    public void commit() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Specs of 0 are UNSPECIFIED, so the content reports its natural height.
        mViewGroup.measure(0, 0);
        float invisibleSpace = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
        // E.g. a display 1920 px tall with 40dp = 120 px and content 600 px tall gives a default
        // of 1800 and a stretch of 1200.
        mBase.setTranslationY(mDefaultTranslationY = (int) (size.y - invisibleSpace));
        mStretchTranslationY = (int) (size.y - mViewGroup.getMeasuredHeight() - invisibleSpace);
    }

}

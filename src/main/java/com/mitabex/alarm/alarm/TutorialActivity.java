/*
 * Runs a first-launch tutorial on top of the alarm setting screen, using the pickers, buttons,
 * adder and time list inherited from AlarmSettingActivity. onCreate builds the shared bitmaps and
 * posts the first step to mTutHandler. Each step message gets one layoutBatchInit pass while
 * isInitialize is true, and that pass clears the flag. Animator and view listeners post the next
 * message: greeting, then number picker when the greeting view reports its animation finished,
 * then time add after a button click, then end when the last guide arrow finishes. Tutorial
 * listeners stand in for the inherited button and adder listeners until each step puts the
 * inherited ones back.
 */
package com.mitabex.alarm.alarm;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mitabex.alarm.R;
import com.mitabex.alarm.customview.ScrollableViewGroup;
import com.mitabex.alarm.customview.base.ImageFlexer;
import com.mitabex.alarm.customview.base.ViewAnimator;
import com.mitabex.alarm.customview.processView.ProcessableReview;
import com.mitabex.alarm.customview.processView.ProcessableTextView;
import com.mitabex.alarm.utils.BitmapUtil;
import com.mitabex.alarm.utils.FontUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.apache.commons.io.IOUtils;

/**
 * Every arrow size and margin in later steps comes from the left picker's measured height, taken
 * in the greeting step, so changing the picker's size also moves and resizes the guides.
 */
public class TutorialActivity extends AlarmSettingActivity {

    /**
     * Root RelativeLayout found by id in onCreate; the greeting group, arrows, circles and the
     * first two tips are added to and removed from it.
     */
    private RelativeLayout mBase;

    /**
     * Locale font from FontUtil, set at the end of onCreate; every greeting and tip bitmap is
     * drawn with it.
     */
    private Typeface mFont;

    /**
     * Paired by index with mDscs and mPositions; buildGreetingLayout reads indexes 0 to 3 of all
     * three, so each needs at least four entries.
     */
    private String[] mNames = {"이하늘", "정다온", "최은솔", "한지호"};
    private String[] mDscs = {"인터페이스가 매우 깔끔하고 사용하기 간편하네요.",
            "너무 좋아요 너무 깔끔해요 그리고 너무 편해요.",
            "대단합니다!!! 무엇보다 인터페이스가 깔끔해서 마음에 쏙드네요^^.",
            "와우...대단히 아름답습니다. 인터페이스가 매우 아름답네요."};
    /**
     * Top-left points for the four reviews, as fractions of the screen; on a 1080 by 1920 screen
     * index 0 is (540, 1344).
     */
    private Point[] mPositions;

    /**
     * White filled circle, a square of side mWidth / 10 with transparent corners; both pulsing
     * circles show this same bitmap.
     */
    private Bitmap mCircle;

    /**
     * Application context, used for the greeting and review views and for resources.
     */
    private Context mContext;
    /**
     * Background drawable scaled to exactly mWidth by mHeight; each text view blends its text
     * bitmap over the region of it at the view's own screen position.
     */
    private Bitmap mBackground;
    /**
     * Holds the greeting and the four reviews; buildGreetingLayout adds it to mBase and the number
     * picker step removes it.
     */
    private ScrollableViewGroup mGreeting;

    /**
     * Each instance has its own, so a recreated or reopened tutorial starts with its greeting.
     */
    private boolean isInitialize = true;

    /**
     * The number picker step shows the instance made in onCreate; the time add and expand stages
     * each assign a new one, so removeView(mTips) reaches only the latest.
     */
    private ProcessableTextView mTips;
    /**
     * Step codes handled by mTutHandler, which also receives
     * ScrollableViewGroup.ANIMATION_FINISHED; the switch in handleMessage tells them apart.
     */
    private static final int TUTORIAL_GREETING = 0;
    private static final int TUTORIAL_NUMBERPICKER = 1;
    private static final int TUTORIAL_TIMEADD = 2;
    private static final int TUTORIAL_END = 3;

    /**
     * Source arrow; each stage makes scaled copies of it and recycles them after handing them to
     * the ImageFlexers, so this bitmap itself stays usable.
     */
    private Bitmap mArrow;
    /**
     * Guide arrows of the current stage; each stage writes new views into the slots, and the
     * removal loops go over all four slots.
     */
    private ImageFlexer[] mArrows = new ImageFlexer[4];
    /**
     * Paired by index with mCircleAnimator; both are created when the last time-add arrow ends,
     * then relaunched at a new place after the adder is touched.
     */
    private ImageView[] mCircles = new ImageView[2];
    private ViewAnimator[] mCircleAnimator = new ViewAnimator[2];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs first because every size and position below is a fraction of mWidth and mHeight,
        // which this class reads but does not set.
        super.onCreate(savedInstanceState);

        mContext = getApplicationContext();

        mGreeting = new ScrollableViewGroup(getApplicationContext());
        mGreeting.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mGreeting.setSlideMode(0);
        // mGreeting gets this handler, so step messages such as its ANIMATION_FINISHED can come
        // from it as well as from this class.
        mGreeting.setExternalHandler(mTutHandler);

        mPositions= new Point[4];

        mBase = (RelativeLayout) findViewById(R.id.alarm_setting_root);

        // sendEmptyMessage only queues the step on the main thread's looper, so it is handled
        // after onCreate returns; by then mPositions, mTips, mBackground, mArrow, mCircle and
        // mFont below are set, and buildGreetingLayout needs them.
        mTutHandler.sendEmptyMessage(TUTORIAL_GREETING);

        mPositions[0] = new Point((int) (mWidth * 0.5f), (int) (mHeight * 0.7f));
        mPositions[1] = new Point((int) (mWidth * 0.05f), (int) (mHeight * 0.6f));
        mPositions[2] = new Point((int) (mWidth * 0.15f), (int) (mHeight * 0.3f));
        mPositions[3] = new Point((int) (mWidth * 0.55f), (int) (mHeight * 0.4f));
        mTips = new ProcessableTextView(getApplicationContext());

        // Decoded, then scaled to the screen size; with filter false the scaling samples nearest
        // pixels.
        mBackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.background);
        mBackground = Bitmap.createScaledBitmap(mBackground, mWidth, mHeight, false);

        mArrow = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_arrow);

        // Side mWidth / 10, for example 108 px on a 1080-wide screen; center and radius are both
        // half the width, 54 px, so the circle touches all four edges.
        mCircle = Bitmap.createBitmap(mWidth / 10, mWidth / 10, Bitmap.Config.ARGB_8888);
        Canvas mCtv = new Canvas(mCircle);
        Paint paint = new Paint();
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setAntiAlias(true);
        mCtv.drawCircle(mCircle.getWidth() / 2, mCircle.getHeight() / 2, mCircle.getWidth() / 2, paint);

        mFont = FontUtil.getFontForLocale(getAssets(), Typeface.NORMAL);
    }

    // Drives the tutorial steps
    private Handler mTutHandler = new Handler(new Handler.Callback() {
        // The flag check runs before the switch, so a step's views are set up before any case
        // below reacts to the same message.
        @Override
        public boolean handleMessage(Message msg) {
            // layoutBatchInit runs only while isInitialize is true, and it clears the flag on
            // exit. Whoever starts a step must set it back to true first, as the ANIMATION_FINISHED
            // case and the W button listener do. TUTORIAL_END arrives with the flag already cleared,
            // so it gets no layout pass.
            if(isInitialize) layoutBatchInit(msg.what);
            switch(msg.what){
                // Arrives from mGreeting after the greeting step already cleared isInitialize, so
                // it gets no layout pass of its own; it only queues the number picker step.
                case ScrollableViewGroup.ANIMATION_FINISHED:
                    isInitialize = true;
                    mTutHandler.sendEmptyMessage(TUTORIAL_NUMBERPICKER);
                    break;
                case TUTORIAL_END:
                    // Re-enables the pickers locked when the date picker slid in, and by
                    // disableNumberPickers.
                    mLeftNumberPicker.setEnabled(true);
                    mRightNumberPicker.setEnabled(true);
                    try {
                        //write to internal storage to check first launch
                        File file = new File(getFilesDir() + "first_launch.txt");
                        // createNewFile returns false without error when the file already exists,
                        // and the stream then overwrites it. An IOException is only printed; the
                        // pickers were re-enabled before the try either way.
                        file.createNewFile();
                        FileOutputStream fos = new FileOutputStream(file);
                        IOUtils.write("end up", fos, "UTF-8");
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            // Returning false lets Handler.handleMessage run too, which this Handler does not
            // override.
            return false;
        }
    });

    /**
     * Sets up one step's views and starts its animations, then clears isInitialize. The flag is
     * cleared as soon as the animators start, not when they end, so listeners that finish later
     * must set it again before posting the next step. Codes other than the three steps match no
     * case and only clear the flag.
     */
    private void layoutBatchInit(int what){
        switch(what){
            case TUTORIAL_GREETING:
                RelativeLayout.LayoutParams lnP = (RelativeLayout.LayoutParams) mLeftNumberPicker.getLayoutParams();
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so getMeasuredHeight has a
                // value before the first layout pass; buildGreetingLayout and later steps size
                // arrows and margins from it.
                mLeftNumberPicker.measure(0, 0);
                // A top margin of mHeight starts the picker a full screen height down, so it is
                // out of view until a step slides it up.
                lnP.topMargin = mHeight;
                mLeftNumberPicker.setLayoutParams(lnP);


                RelativeLayout.LayoutParams rnP = (RelativeLayout.LayoutParams) mRightNumberPicker.getLayoutParams();
                rnP.topMargin = mHeight;
                mRightNumberPicker.setLayoutParams(rnP);


                RelativeLayout.LayoutParams mnP = (RelativeLayout.LayoutParams) mMiddleTv.getLayoutParams();
                mnP.topMargin = mHeight;
                mMiddleTv.setLayoutParams(mnP);


                // mTopTv is moved by top padding rather than margin; the picker update listeners
                // do the same.
                mTopTv.setPadding(0, mHeight, 0, 0);


                // The horizontal picker uses LinearLayout params, unlike the others; it stays at
                // mHeight until the time add step.
                LinearLayout.LayoutParams hnpLp = (LinearLayout.LayoutParams) mHNumberPicker.getLayoutParams();
                hnpLp.topMargin = mHeight;
                mHNumberPicker.setLayoutParams(hnpLp);

                buildGreetingLayout();
                break;
            case TUTORIAL_NUMBERPICKER:
                // The greeting goes first; then the pickers slide from mHeight to a margin that
                // centers them vertically, e.g. (1920 - 600) / 2 = 660 for a 600 px picker.
                removeGreetingLayout();
                int margin = (mHeight - mLeftNumberPicker.getMeasuredHeight()) / 2;

                ValueAnimator numberScroll = ValueAnimator.ofInt(mHeight, margin);
                numberScroll.setDuration(750);
                numberScroll.addUpdateListener(getNumberPickerScrollUpUpdateListener());

                numberScroll.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Arrow width is 0.75 of the picker height and its height 1.3 times that
                        // width; a 600 px picker gives 450 by 585.
                        Bitmap arrow = Bitmap.createScaledBitmap(mArrow, (int)(mLeftNumberPicker.getMeasuredHeight() * 0.75f), (int)(mLeftNumberPicker.getMeasuredHeight() * 1.3f * 0.75f) , false);

                        RelativeLayout.LayoutParams lnP = (RelativeLayout.LayoutParams) mLeftNumberPicker.getLayoutParams();
                        // Read after the scroll has ended, so this is the centered margin, not
                        // mHeight.
                        int lTopMargin = lnP.topMargin;
                        // Centers the arrow over the left picker; the right-aligned arrows reuse
                        // the same value as their right margin.
                        int lLeftMargin = lnP.leftMargin + (mLeftNumberPicker.getMeasuredWidth() - arrow.getWidth()) / 2;

                        for (int i = 0; i < 4; i++) {
                            mArrows[i] = new ImageFlexer(getApplicationContext());
                            mArrows[i].setImage(arrow, i >= 2, false);
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mArrows[i].getLayoutParams();

                            // Arrows 0 and 1 start a fifth of the picker height above its top, 2
                            // and 3 a fifth below; with margin 660 and height 600 that is 540 and
                            // 780.
                            lp.topMargin = (i < 2) ? lTopMargin - (mLeftNumberPicker.getMeasuredHeight() / 5) : (mLeftNumberPicker.getMeasuredHeight() / 5) + lTopMargin;
                            if(i < 2){
                                lp.leftMargin = lLeftMargin;
                            } else {
                                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mBase.getId());
                                lp.rightMargin = lLeftMargin;
                            }
                            mArrows[i].setLayoutParams(lp);
                            //(i+2)%2 == 0 : descend, (i+2)%2 == 1 : ascend
                            if ((i + 2) % 2 == 1) {
                                //ascend
                                mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_WITH_OTHERS, 0, 0, 0, -(mHeight / 16));
                                mArrows[i].setScaleAnimation(true, 0f, 0.8f);
                                mArrows[i].setAlphaAnimation(false, 0f, 1f);
                                mArrows[i].launch(1250, 50);
                            } else {
                                //descend
                                mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_AFTER_ANIMATION, 0, 0, 0, -(mHeight / 6));
                                mArrows[i].setScaleAnimation(true, 0f, 0.7f);
                                mArrows[i].setAlphaAnimation(true, 0f, 0.6f);
                                mArrows[i].launch(850, 500);
                            }
                            mBase.addView(mArrows[i]);
                        }
                        // The scaled copy is recycled right after all four ImageFlexers were given
                        // it.
                        arrow.recycle();
                        // Text size mHeight / 40, 48 px on a 1920-high screen.
                        Bitmap bd = BitmapUtil.drawTextToBitmap(getApplicationContext(), getString(R.string.alarm_tutorial_numberpicker), mHeight / 40, Color.rgb(241, 240, 240), mFont);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, mBase.getId());
                        // The view is given exactly the text bitmap's size.
                        lp.width = bd.getWidth();
                        lp.height = bd.getHeight();
                        lp.topMargin = (int) (mHeight * 0.8f);
                        mTips.setLayoutParams(lp);
                        // The x offset (mWidth - width) / 2 matches the horizontal centering rule
                        // and the y offset matches topMargin, so the background region lines up
                        // with the view.
                        mTips.setImage(mBackground, bd, new PorterDuffXfermode(PorterDuff.Mode.OVERLAY), (mWidth - bd.getWidth()) / 2, lp.topMargin);
                        AlphaAnimation fadeAni = new AlphaAnimation(0f, 1f);
                        fadeAni.setDuration(1500);
                        mTips.startAnimation(fadeAni);
                        mBase.addView(mTips);

                        // Each button gets its own instance of the tutorial listener only now,
                        // after the pickers settled and the tip is shown, so either button
                        // advances the tutorial from this point on.
                        mWButton.setOnClickListener(getWButtonOnClickListener());
                        mUButton.setOnClickListener(getWButtonOnClickListener());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });

                numberScroll.start();
                break;
            case TUTORIAL_TIMEADD:
                // Recomputes the centered margin so the slide starts where the number picker step
                // left the pickers; it runs to mHeight / 16, e.g. 660 to 120.
                margin = (mHeight - mLeftNumberPicker.getMeasuredHeight()) / 2;

                ValueAnimator numberSlide = ValueAnimator.ofInt(margin, mHeight / 16);
                numberSlide.setDuration(750);
                numberSlide.addUpdateListener(getNumberPickerScrollToPlaceUpdateListener());
                numberSlide.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The adder ignores touches until the circles appear.
                        mAdder.setTouchEnabled(false);
                        // The horizontal picker comes up from mHeight to mHeight / 6, 320 on a
                        // 1920-high screen, the same offset the arrows and circles below use under
                        // mTopTv.
                        ValueAnimator horizontalSlide = ValueAnimator.ofInt(mHeight, mHeight / 6);
                        horizontalSlide.setDuration(1200);
                        horizontalSlide.addUpdateListener(getHNumberPickerScrollToPlaceUpdateListener());
                        horizontalSlide.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The pickers stay locked for the rest of the tutorial until
                                // TUTORIAL_END unlocks them, and the inherited button listeners
                                // replace the tutorial ones.
                                mLeftNumberPicker.setEnabled(false);
                                mRightNumberPicker.setEnabled(false);
                                mUButton.setOnClickListener(mUButtonClickListener);
                                mWButton.setOnClickListener(mWButtonClickListener);
                                // 0.6 of the picker height this time: 360 by 468 for a 600 px
                                // picker.
                                Bitmap arrow = Bitmap.createScaledBitmap(mArrow, (int)(mLeftNumberPicker.getMeasuredHeight() * 0.6f), (int)(mLeftNumberPicker.getMeasuredHeight() * 1.3f * 0.6f) , false);
                                for(int i = 0; i < 4; i++){
                                    mArrows[i] = new ImageFlexer(getApplicationContext());
                                    mArrows[i].setImage(arrow, i < 2, true);
                                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mArrows[i].getLayoutParams();
                                    lp.addRule(RelativeLayout.BELOW, mTopTv.getId());
                                    // Centers the arrow on an mWidth / 8 band that starts mHeight
                                    // / 6 below mTopTv: 320 - (360 - 135) / 2 = 208 for 1080 by
                                    // 1920.
                                    lp.topMargin = (mHeight / 6) - ((arrow.getWidth() - mWidth / 8) / 2);

                                    // The left pair sits mWidth / 8 from the left edge and the
                                    // right pair the same distance from the right edge.
                                    if(i >= 2) {
                                        lp.rightMargin = mWidth / 8;
                                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, mBase.getId());
                                    } else lp.leftMargin = mWidth / 8;
                                    mArrows[i].setLayoutParams(lp);

                                    // Only arrow 3, an odd index and so an ascending one, carries
                                    // a listener; its end brings in the circles and the adder's
                                    // tutorial touch handling.
                                    if (i == 3) {
                                        mArrows[3].setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {}

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                for(int i = 0; i < 2; i++){
                                                    mCircles[i] = new ImageView(getApplicationContext());
                                                    mCircles[i].setImageBitmap(mCircle);
                                                    RelativeLayout.LayoutParams lgp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                    lgp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                                    lgp.addRule(RelativeLayout.BELOW, mTopTv.getId());
                                                    // Centered horizontally and in the middle of the
                                                    // band: 320 + 135 + (135 - 108) / 2 = 333 below
                                                    // mTopTv on a 1080 by 1920 screen.
                                                    lgp.topMargin = (mHeight / 6) + (mWidth / 8) + ((mWidth / 8) - mCircle.getHeight()) / 2;
                                                    mCircles[i].setLayoutParams(lgp);
                                                    mCircleAnimator[i] = new ViewAnimator(getApplicationContext());
                                                    // The two half-transparent circles overlap with
                                                    // different scale ranges. They are cancelled on the
                                                    // adder touch and when the last guide ends.
                                                    mCircles[i].setAlpha(0.5f);
                                                    if(i == 0){
                                                        mCircleAnimator[i].setScaleAnimation(0.8f , 1f);
                                                    } else {
                                                        mCircleAnimator[i].setScaleAnimation(0.6f, 0.7f);
                                                    }
                                                    mCircleAnimator[i].setAnimationInterpolator(android.R.anim.accelerate_decelerate_interpolator);
                                                    // Each pulse reverses and repeats without end, so
                                                    // only cancel stops it.
                                                    mCircleAnimator[i].setRepeat(Animation.REVERSE, Animation.INFINITE);
                                                    mCircleAnimator[i].launch(mCircles[i], 1300);
                                                    mBase.addView(mCircles[i]);
                                                }

                                                mAdder.setTouchEnabled(true);
                                                // Replaces the adder's touch listener until the
                                                // expand tip ends, when mAdderTouchListener is put
                                                // back; every event is handled here while touch is
                                                // enabled.
                                                mAdder.setOnTouchListener(new View.OnTouchListener() {

                                                    @Override
                                                    public boolean onTouch(View v, MotionEvent e) {
                                                        // Stops both pulses and fades the time add tip out
                                                        // over 500 ms, with fillAfter keeping it hidden.
                                                        if(mAdder.isTouchEnabled()) {
                                                            for(int i = 0; i < 2; i++) mCircleAnimator[i].cancel(mCircles[i]);
                                                            AlphaAnimation tipsAni = new AlphaAnimation(1f, 0f);
                                                            tipsAni.setDuration(500);
                                                            tipsAni.setFillAfter(true);
                                                            tipsAni.setAnimationListener(new Animation.AnimationListener() {
                                                                @Override
                                                                public void onAnimationStart(Animation animation) {}

                                                                @Override
                                                                public void onAnimationEnd(Animation animation) {
                                                                    // The group's last child is disabled while the
                                                                    // expand guide runs and enabled again when the
                                                                    // expand tip ends.
                                                                    mTimeBaseGroup.getChildAt(mTimeBaseGroup.getChildCount() - 1).setEnabled(false);
                                                                    // Centers the circle in an mWidth / 8 square: 135 +
                                                                    // (135 - 108) / 2 = 148. It is used as both the left
                                                                    // margin and the extra top margin, moving the
                                                                    // circles from the center to the left side.
                                                                    int cirMargin = (mWidth / 8) + ((mWidth / 8) - mCircle.getHeight()) / 2;
                                                                    for(int i = 0; i < 2; i++){
                                                                        RelativeLayout.LayoutParams lgp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                                        lgp.addRule(RelativeLayout.BELOW, mTopTv.getId());
                                                                        lgp.topMargin = (mHeight / 6) + cirMargin;
                                                                        lgp.leftMargin = cirMargin;
                                                                        mCircles[i].setLayoutParams(lgp);
                                                                        // Relaunching restarts the pulse the touch
                                                                        // cancelled, now at the new place.
                                                                        mCircleAnimator[i].launch(mCircles[i], 1300);
                                                                    }

                                                                    // Decoded again from resources rather than scaled
                                                                    // from mArrow.
                                                                    Bitmap arrowGuide = BitmapFactory.decodeResource(getResources(), R.drawable.tutorial_arrow);
                                                                    arrowGuide = Bitmap.createScaledBitmap(arrowGuide, (int)(mLeftNumberPicker.getMeasuredHeight() * 0.6f), (int)(mLeftNumberPicker.getMeasuredHeight() * 1.3f * 0.6f) , false);
                                                                    // With a 468 px arrow height: 135 + (468 - 135) / 2
                                                                    // = 301.
                                                                    int arrowMargin = (mWidth / 8) + (arrowGuide.getHeight() - mWidth / 8) / 2;
                                                                    for (int i = 0; i < 4; i++) {
                                                                        mBase.removeView(mArrows[i]);
                                                                        mArrows[i] = new ImageFlexer(getApplicationContext());

                                                                        mArrows[i].setImage(arrowGuide, i >= 2, i < 2);
                                                                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mArrows[i].getLayoutParams();

                                                                        // For 1080 by 1920 and a 360 by 468 arrow: top 320 +
                                                                        // 301 - 13 = 608, left 148 - (360 - 108) / 2 = 22,
                                                                        // so all four arrows start at the circles.
                                                                        lp.topMargin = (mHeight / 6) + arrowMargin - (((mWidth / 8) - (mCircle.getHeight())) / 2);
                                                                        lp.leftMargin = cirMargin - ((arrowGuide.getWidth() - mCircle.getWidth()) / 2);

                                                                        mArrows[i].setLayoutParams(lp);
                                                                        //(i+2)%2 == 0 : descend, (i+2)%2 == 1 : ascend
                                                                        boolean horizon;
                                                                        // Arrows 0 and 1 move right by mWidth / 2 and arrows
                                                                        // 2 and 3 up by the same distance; odd indexes
                                                                        // ascend, even ones descend, as in the earlier
                                                                        // stages.
                                                                        if ((i + 2) % 2 == 1) {
                                                                            //ascend
                                                                            horizon = i == 1;
                                                                            if(horizon) mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_WITH_OTHERS, 0, mWidth / 2, 0, 0);
                                                                            else mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_WITH_OTHERS, 0, 0, 0, -(mWidth / 2));
                                                                            mArrows[i].setScaleAnimation(true, 0f, 0.8f);
                                                                            mArrows[i].setAlphaAnimation(false, 0f, 0.7f);
                                                                            mArrows[i].launch(2500, 50);
                                                                        } else {
                                                                            //descend
                                                                            horizon = i == 0;
                                                                            if(horizon) mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_AFTER_ANIMATION, 0, mWidth / 2, 0, 0);
                                                                            else mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_AFTER_ANIMATION, 0, 0, 0, -(mWidth / 2));
                                                                            mArrows[i].setScaleAnimation(true, 0f, 0.7f);
                                                                            mArrows[i].setAlphaAnimation(true, 0f, 0.3f);
                                                                            mArrows[i].launch(850, 1500);
                                                                        }
                                                                        // Arrow 3 ending closes the tutorial: it stops the
                                                                        // circles, removes the four arrows and queues
                                                                        // TUTORIAL_END.
                                                                        if (i == 3) {
                                                                            mArrows[i].setAnimationListener(new Animation.AnimationListener() {
                                                                                @Override
                                                                                public void onAnimationStart(Animation animation) {}

                                                                                @Override
                                                                                public void onAnimationEnd(Animation animation) {
                                                                                    for(int i = 0; i < 2; i++) mCircleAnimator[i].cancel(mCircles[i]);
                                                                                    for(int i = 0; i < 4; i++) mBase.removeView(mArrows[i]);
                                                                                    mTutHandler.sendEmptyMessage(TUTORIAL_END);
                                                                                }

                                                                                @Override
                                                                                public void onAnimationRepeat(Animation animation) {}
                                                                            });
                                                                        }
                                                                        mBase.addView(mArrows[i]);
                                                                    }
                                                                    Bitmap bd = BitmapUtil.drawTextToBitmap(getApplicationContext(), getString(R.string.alarm_tutorial_timeexpand), mHeight / 40, Color.rgb(241, 240, 240), mFont);
                                                                    mTips = new ProcessableTextView(getApplicationContext());
                                                                    mTips.setImage(mBackground, bd, new PorterDuffXfermode(PorterDuff.Mode.OVERLAY), (mWidth - bd.getWidth()) / 2, (int) (mHeight * 0.8f));
                                                                    // AnimationSet(true) shares its interpolator among
                                                                    // the children. open runs 0 to 1500 ms and close
                                                                    // 5500 to 7000 ms, so the tip stays fully visible
                                                                    // for 4000 ms, and fillAfter keeps it hidden until
                                                                    // it is removed.
                                                                    AnimationSet aniSet = new AnimationSet(true);
                                                                    aniSet.setFillAfter(true);
                                                                    AlphaAnimation open = new AlphaAnimation(0f, 1f);
                                                                    open.setDuration(1500);
                                                                    AlphaAnimation close = new AlphaAnimation(1f, 0f);
                                                                    close.setDuration(1500);
                                                                    close.setStartOffset(5500);
                                                                    aniSet.addAnimation(open);
                                                                    aniSet.addAnimation(close);
                                                                    aniSet.setAnimationListener(new Animation.AnimationListener() {
                                                                        @Override
                                                                        public void onAnimationStart(Animation animation) {}

                                                                        @Override
                                                                        public void onAnimationEnd(Animation animation) {
                                                                            // This is count - 2 rather than the count - 1 used
                                                                            // as the tip faded out, because mTips was appended
                                                                            // to mTimeBaseGroup in between. Both indexes
                                                                            // reach the same child, so moving either addView or
                                                                            // removeView shifts this index.
                                                                            mTimeBaseGroup.getChildAt(mTimeBaseGroup.getChildCount() - 2).setEnabled(true);
                                                                            mTimeBaseGroup.removeView(mTips);
                                                                            // The adder's normal touch listener comes back only
                                                                            // after the expand tip is gone.
                                                                            mAdder.setOnTouchListener(mAdderTouchListener);
                                                                        }
                                                                        @Override
                                                                        public void onAnimationRepeat(Animation animation) {}
                                                                    });
                                                                    mTips.startAnimation(aniSet);
                                                                    // Added to mTimeBaseGroup, not mBase, so it appears
                                                                    // among the time entries; its LinearLayout params,
                                                                    // with a top margin of mWidth / 24, are set after
                                                                    // the add.
                                                                    mTimeBaseGroup.addView(mTips);
                                                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                                                    lp.width = bd.getWidth();
                                                                    lp.height = bd.getHeight();
                                                                    lp.setMargins(0, mWidth / 24, 0, 0);
                                                                    mTips.setLayoutParams(lp);
                                                                }

                                                                @Override
                                                                public void onAnimationRepeat(Animation animation) {}
                                                            });

                                                            mTips.startAnimation(tipsAni);
                                                            // Picker values are shifted by one, so value 0 gives
                                                            // 1.
                                                            int hour = mLeftNumberPicker.getValue() + 1;
                                                            int minute = mRightNumberPicker.getValue() + 1;
                                                            int date = mHNumberPicker.getValue() + 1;

                                                            // All three inherited checks must pass;
                                                            // mTimeAddDelay records when this add happened, and
                                                            // mDatas is kept sorted by TimeBaseSorter.
                                                            if (getAddDelayed() && getAddNotSet() && getAddExist(hour, minute, date)) {
                                                                mTimeAddDelay = System.currentTimeMillis();

                                                                mDatas.add(new TimeBaseData(hour, minute, date));
                                                                Collections.sort(mDatas, new TimeBaseSorter());
                                                                int action = e.getAction();
                                                                // Only ACTION_DOWN calls addTimeBase and consumes
                                                                // the event; every other path returns false.
                                                                switch (action) {
                                                                    case MotionEvent.ACTION_DOWN:
                                                                        addTimeBase(hour, minute, date);
                                                                        return true;
                                                                }
                                                            }
                                                        }
                                                        return false;
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {}
                                        });
                                    }

                                    // These translations run along x, while the number picker
                                    // step's arrows moved along y.
                                    if ((i + 2) % 2 == 1) {
                                        // ascend
                                        mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_WITH_OTHERS, 0, mHeight / 16, 0, 0);
                                        mArrows[i].setScaleAnimation(true, 0f, 0.6f);
                                        mArrows[i].setAlphaAnimation(false, 0f, 1f);
                                        mArrows[i].launch(1250, 50);
                                    } else {
                                        //descend
                                        mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_AFTER_ANIMATION, 0, mHeight / 6, 0, 0);
                                        mArrows[i].setScaleAnimation(true, 0f, 0.6f);
                                        mArrows[i].setAlphaAnimation(true, 0f, 0.6f);
                                        mArrows[i].launch(850, 500);
                                    }

                                    mBase.addView(mArrows[i]);
                                }
                                arrow.recycle();
                                Bitmap bd = BitmapUtil.drawTextToBitmap(getApplicationContext(), getString(R.string.alarm_tutorial_timeadd), mHeight / 40, Color.rgb(241, 240, 240), mFont);
                                // A new instance; the number picker step's tip was removed from
                                // mBase when its fade ended.
                                mTips = new ProcessableTextView(getApplicationContext());
                                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                lp.addRule(RelativeLayout.CENTER_HORIZONTAL, mBase.getId());
                                lp.width = bd.getWidth();
                                lp.height = bd.getHeight();
                                lp.topMargin = (int) (mHeight * 0.8f);
                                mTips.setLayoutParams(lp);
                                // The y offset repeats lp.topMargin above so the background lines
                                // up with the view.
                                mTips.setImage(mBackground, bd, new PorterDuffXfermode(PorterDuff.Mode.OVERLAY), (mWidth - bd.getWidth()) / 2, (int) (mHeight * 0.8f));

                                AlphaAnimation fadeAni = new AlphaAnimation(0f, 1f);
                                fadeAni.setDuration(1500);

                                mTips.startAnimation(fadeAni);
                                mBase.addView(mTips);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}
                        });
                        horizontalSlide.start();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                });
                numberSlide.start();
                break;
        }
        // Runs once the animators have started; their end listeners fire later with the flag
        // already false.
        isInitialize = false;
    }

    /**
     * Fills mGreeting with a centered greeting and four reviews, adds it to mBase, then adds two
     * arrows near the bottom. Each text view draws over mBackground at its own screen position, so
     * the offsets passed to setImage must equal where the view is placed.
     */
    private void buildGreetingLayout(){
        ProcessableTextView ptv = new ProcessableTextView(mContext);
        // Greeting text size mHeight / 12, 160 px on a 1920-high screen.
        Bitmap greeting = BitmapUtil.drawTextToBitmap(mContext, getString(R.string.alarm_tutorial_greeting), mHeight / 12, Color.rgb(241, 240, 240), mFont);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp6.width = greeting.getWidth();
        lp6.height = greeting.getHeight();
        ptv.setLayoutParams(lp6);
        ptv.setImage(mBackground, greeting, new PorterDuffXfermode(PorterDuff.Mode.OVERLAY), (mWidth / 2) - (greeting.getWidth() / 2), (mHeight / 2) - (greeting.getHeight() / 2));
        greeting.recycle();
        // Placed at the same centered point used as the background offset above; the fourth and
        // fifth arguments are mHeight / 256 with opposite signs, e.g. -7 and 7 on a 1920-high
        // screen.
        mGreeting.addView(ptv, (mWidth - lp6.width)/ 2, (mHeight - lp6.height)/ 2, -(mHeight / 256), mHeight / 256, 1500);

        for(int i = 0; i < 4; i++){
            ProcessableReview pbr = new ProcessableReview(mContext);
            pbr.setImage(mBackground, mNames[i], mDscs[i], mWidth, mHeight / 64, Color.rgb(241, 240, 240), mPositions[i].x, mPositions[i].y);
            // Each review is placed at its mPositions point, with mHeight / 196 (9 on a 1920-high
            // screen) in place of the greeting's value, and a last argument of 0, 250, 500 and 750
            // for the four reviews.
            mGreeting.addView(pbr, mPositions[i].x, mPositions[i].y, -(mHeight/196), mHeight/196, 1500, i * 250);
        }

        mBase.addView(mGreeting);

        // Needs the picker's measure call, which layoutBatchInit makes just before calling this
        // method.
        Bitmap arrow = Bitmap.createScaledBitmap(mArrow, (int)(mLeftNumberPicker.getMeasuredHeight() * 0.75f), (int)(mLeftNumberPicker.getMeasuredHeight() * 1.3f * 0.75f) , false);
        // Only two arrows here, both centered horizontally at 0.8 of the height; slots 2 and 3
        // stay unset during the greeting.
        for(int i = 0; i < 2; i++){
            mArrows[i] = new ImageFlexer(getApplicationContext());
            mArrows[i].setImage(arrow, false, false);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mArrows[i].getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = (int)(mHeight * 0.8f);
            mArrows[i].setLayoutParams(lp);
            //(i+2)%2 == 0 : descend, (i+2)%2 == 1 : ascend

            if ((i+2)%2 == 1)
            {
                //ascend
                mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_WITH_OTHERS, 0, 0, 0, -(mHeight/8));
                mArrows[i].setScaleAnimation(true , 0f, 0.8f);
                mArrows[i].setAlphaAnimation(false, 0f, 0.6f);
                mArrows[i].launch(2500, 100);
            }
            else
            {
                //descend
                mArrows[i].setTranslateAnimation(ImageFlexer.TRANS_AFTER_ANIMATION, 0, 0, 0, -(mHeight/3));
                mArrows[i].setScaleAnimation(true , 0f, 0.7f);
                mArrows[i].setAlphaAnimation(true, 0f, 0.2f);
                mArrows[i].launch(1700, 1000);
            }

            mBase.addView(mArrows[i]);
        }
        arrow.recycle();
    }

    /**
     * Only mGreeting is removed here.
     */
    private void removeGreetingLayout(){
        mBase.removeView(mGreeting);
    }

    /**
     * Sets both pickers and mMiddleTv by top margin and mTopTv by top padding to the animated
     * value, so all four move together.
     */
    private ValueAnimator.AnimatorUpdateListener getNumberPickerScrollUpUpdateListener(){
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int nowMargin = (int) animation.getAnimatedValue();

                RelativeLayout.LayoutParams lnp = (RelativeLayout.LayoutParams) mLeftNumberPicker.getLayoutParams();
                lnp.topMargin = nowMargin;
                mLeftNumberPicker.setLayoutParams(lnp);

                RelativeLayout.LayoutParams rnp = (RelativeLayout.LayoutParams) mRightNumberPicker.getLayoutParams();
                rnp.topMargin = nowMargin;
                mRightNumberPicker.setLayoutParams(rnp);

                RelativeLayout.LayoutParams mnp = (RelativeLayout.LayoutParams) mMiddleTv.getLayoutParams();
                mnp.topMargin = nowMargin;
                mMiddleTv.setLayoutParams(mnp);


                mTopTv.setPadding(0, nowMargin, 0, 0);
            }
        };
    }

    /**
     * Same writes as the scroll-up listener; only the range differs, from the centered margin down
     * to mHeight / 16.
     */
    private ValueAnimator.AnimatorUpdateListener getNumberPickerScrollToPlaceUpdateListener(){
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int nowMargin = (int) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lnp = (RelativeLayout.LayoutParams) mLeftNumberPicker.getLayoutParams();
                lnp.topMargin = nowMargin;
                mLeftNumberPicker.setLayoutParams(lnp);

                RelativeLayout.LayoutParams rnp = (RelativeLayout.LayoutParams) mRightNumberPicker.getLayoutParams();
                rnp.topMargin = nowMargin;
                mRightNumberPicker.setLayoutParams(rnp);

                RelativeLayout.LayoutParams mnp = (RelativeLayout.LayoutParams) mMiddleTv.getLayoutParams();
                mnp.topMargin = nowMargin;
                mMiddleTv.setLayoutParams(mnp);

                mTopTv.setPadding(0, nowMargin, 0, 0);
            }
        };
    }

    /**
     * Drives only the horizontal picker's top margin, from mHeight to mHeight / 6.
     */
    private ValueAnimator.AnimatorUpdateListener getHNumberPickerScrollToPlaceUpdateListener(){
        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHNumberPicker.getLayoutParams();
                lp.topMargin = (int) animation.getAnimatedValue();
                mHNumberPicker.setLayoutParams(lp);
            }
        };
    }

    private View.OnClickListener getWButtonOnClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on only when either picker is on, isAnimated is set and isAniLock is
                // clear; otherwise the click does nothing and the tutorial waits.
                if(( mLeftNumberPicker.getIsOn() || mRightNumberPicker.getIsOn()) && isAnimated && !isAniLock){

                    // Pickers are disabled and isInitialize set before the fade, so the TIMEADD
                    // message posted when the fade ends gets its layout pass.
                    disableNumberPickers();
                    isInitialize = true;
                    AlphaAnimation fadeAni = new AlphaAnimation(1f, 0f);
                    fadeAni.setDuration(1500);
                    fadeAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mBase.removeView(mTips);
                            mTutHandler.sendEmptyMessage(TUTORIAL_TIMEADD);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                    });

                    mTips.startAnimation(fadeAni);
                    // The arrows go at once while the tip fades over 1500 ms; TIMEADD is queued
                    // only after the fade.
                    for(int i = 0; i < 4; i++){
                        mBase.removeView(mArrows[i]);
                    }
                }
            }
        };
    }

    /**
     * Sets enabled and clickable on every descendant, recursing into nested groups, but leaves
     * viewGroup itself unchanged; an empty group is left as it is.
     */
    public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            view.setClickable(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }
}

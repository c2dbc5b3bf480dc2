/*
 * Builds one collapsible alarm row: a header band showing the alarm's title, day and time, with a
 * TimeBaseItem editor hidden below it. A tap on the header runs a height animator that grows the
 * row from the header height to 6.75 times that height, or shrinks it back. The same listener
 * fades the editor in or out and nudges the header text size. A repeating post mirrors the
 * editor's title into the header. initializeValues fills the header and switches and slides the
 * row in from the right, so it is meant to be called once the row exists.
 */
package com.mitabex.alarm.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitabex.alarm.R;
import com.mitabex.alarm.alarm.AlarmSettingActivity;
import com.mitabex.alarm.utils.CalendarUtil;
import com.mitabex.alarm.utils.FontUtil;

public class TimeBase extends LinearLayout {

    private int hour;
    private int minute;
    private int date;
    private int mRColor = 255;
    /**
     * Header band height, taken as a screen-width-derived size; it is both the collapsed row
     * height and the touch band that toggles the row.
     */
    private int mHeightSize;
    private int mWidthSize;
    private int maxHeightSize;
    private int mTextSize;
    /**
     * True from the start to the end of an open or close animator; while set, touches are not
     * consumed.
     */
    private boolean isAnimationWorking = false;
    /**
     * Holds the target state, because it flips when an animator starts, not when it ends.
     */
    private boolean isExpanded = false;
    private boolean isDismissing = false;

    /**
     * Fallback header title shown whenever the editor's title field is empty.
     */
    private String initialName = "";

    private TimeBaseItem timeBaseItem;
    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    private AnimationSet mAniSet;
    private ValueAnimator mValueAniOpen;
    private ValueAnimator mValueAniClose;
    private ValueAnimator mValueTextOut;
    private ValueAnimator mValueTextIn;

    public TimeBaseItem getTimeBaseItem() {
        return timeBaseItem;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getDate() {
        return date;
    }

    public TimeBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // get context & screen size.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mWidthSize = size.x;
        // For a 1080 px wide screen: header height 1080 / 8 = 135 px, text size 135 / 3 = 45 px.
        mTextSize = mWidthSize / 8;
        mHeightSize = mTextSize;
        mTextSize /= 3;
        this.inflate(context,R.layout.timebase_head,this);
        RelativeLayout headRoot = (RelativeLayout) this.findViewById(R.id.timebase_head_root);
        LayoutParams lp2 = new LayoutParams(mWidthSize, mHeightSize);
        headRoot.setLayoutParams(lp2);
        titleView = (TextView) this.findViewById(R.id.timebase_head_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        titleView.setTypeface(FontUtil.getFontForLocale(getContext().getAssets(), Typeface.NORMAL));
        titleView.setPadding(mWidthSize / 18,0,0,0);
        titleView.setMaxWidth(mWidthSize / 3);
        // Polls every 50 ms, for as long as the view's message queue runs, copying the editor's
        // title into the header, or initialName when the editor's field is empty.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                // timeBaseItem is assigned further down in this constructor; the post runs only
                // after the constructor returns, so it is set by then.
                if (!timeBaseItem.getTitle().getText().toString().equals("")) {
                    titleView.setText(timeBaseItem.getTitle().getText());
                } else {
                    titleView.setText(initialName);
                }
                titleView.postDelayed(this,50);
            }
        });
        dateView = (TextView) this.findViewById(R.id.timebase_head_date);
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        dateView.setTypeface(FontUtil.getFontForLocale(getContext().getAssets(), Typeface.NORMAL));
        timeView = (TextView) this.findViewById(R.id.timebase_head_time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
        timeView.setTypeface(FontUtil.getFontForLocale(getContext().getAssets(), Typeface.NORMAL));
        timeView.setPadding(0,0,mWidthSize / 18,0);
        timeBaseItem = (TimeBaseItem) this.findViewById(R.id.timebase_head_item);
        timeBaseItem.setGravity(Gravity.CENTER);
        // The editor stays hidden until the first open animator starts and makes it visible.
        timeBaseItem.setVisibility(View.GONE);
        mAniSet = new AnimationSet(false);
        // Slides the whole row in from one screen width to the right while the alpha animation
        // fades it in.
        TranslateAnimation transAni = new TranslateAnimation(
                Animation.ABSOLUTE,mWidthSize,Animation.ABSOLUTE,0,
                Animation.ABSOLUTE,0,Animation.ABSOLUTE,0);
        AlphaAnimation alphaAni = new AlphaAnimation(0,1);
        mAniSet.addAnimation(transAni);
        mAniSet.addAnimation(alphaAni);
        mAniSet.setDuration(500);
        mAniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores full view alpha once the entry animation ends.
                setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // With a 135 px header, the expanded height is (int)(135 * 6.75) = 911 px.
        maxHeightSize = (int) (mHeightSize * 6.75f);
        // One params object is reused for every frame of both animators; only its height changes,
        // and the width stays MATCH_PARENT.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mValueAniOpen = ValueAnimator.ofInt(mHeightSize, maxHeightSize).setDuration(500);
        mValueAniClose = ValueAnimator.ofInt(maxHeightSize, mHeightSize).setDuration(500);
        ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                TimeBase.this.setLayoutParams(params);
            }
        };
        // Shared by open and close: on start it reads isExpanded to tell which way it is going,
        // then flips it.
        AnimatorListenerAdapter aniAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visible even when closing, so the fade-out below can be seen.
                timeBaseItem.setVisibility(VISIBLE);
                isAnimationWorking = true;
                // Closing: fade the editor out over 200 ms and grow the header text back to full
                // size.
                if (isExpanded) {
                    AlphaAnimation aa = new AlphaAnimation(1,0);
                    aa.setDuration(200);
                    aa.setFillAfter(true);
                    timeBaseItem.startAnimation(aa);
                    mValueTextIn.start();
                } else {
                    // Opening: fade the editor in over 800 ms and shrink the header text.
                    AlphaAnimation aa = new AlphaAnimation(0,1);
                    aa.setDuration(800);
                    aa.setFillAfter(true);
                    timeBaseItem.startAnimation(aa);
                    mValueTextOut.start();
                }
                isExpanded = !isExpanded;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the busy flag so the next tap is handled.
                isAnimationWorking = false;
            }
        };
        mValueAniOpen.addListener(aniAdapter);
        mValueAniClose.addListener(aniAdapter);
        mValueAniOpen.addUpdateListener(updateListener);
        mValueAniClose.addUpdateListener(updateListener);
        // setFrameDelay is static, so this setting applies to every ValueAnimator in the process,
        // not only these.
        ValueAnimator.setFrameDelay(0);
        // Integer division: with a 45 px text size, 45 / 10 * 9 = 36 px, so the header text
        // shrinks to 36 px while the row is open.
        mValueTextOut = ValueAnimator.ofInt(mTextSize, mTextSize / 10 * 9).setDuration(100);
        mValueTextIn = ValueAnimator.ofInt(mTextSize / 10 * 9, mTextSize).setDuration(100);
        // Applies one animated size to all three header labels so they stay the same size.
        ValueAnimator.AnimatorUpdateListener textUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Integer) animation.getAnimatedValue());
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Integer) animation.getAnimatedValue());
                timeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Integer) animation.getAnimatedValue());
                invalidate();
            }
        };
        mValueTextOut.addUpdateListener(textUpdateListener);
        mValueTextIn.addUpdateListener(textUpdateListener);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundResource(R.drawable.border2);
    }

    public void setMRColor(int mRColor) {
        this.mRColor = mRColor;
    }

    public boolean isAnimationWorking() {
        return isAnimationWorking;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public boolean isDismissing() {
        return isDismissing;
    }

    public void setDismissing(boolean isDismissing) {
        this.isDismissing = isDismissing;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDateView() {
        return dateView;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public TimeBase(Context context) {
        this(context, null);
    }

    public TimeBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while an animator runs or the row is dismissing leaves the event
        // unconsumed.
        if (!isAnimationWorking && !isDismissing) {
            if (isEnabled() && ev.getAction() == MotionEvent.ACTION_UP) {
                // Only a finger lift inside the header band toggles; lifts lower down, over the
                // editor, are consumed without toggling.
                if (ev.getY() < mHeightSize)
                    if (isExpanded) {
                        mValueAniClose.start();
                        AlarmSettingActivity.isExpanded = false;
                    } else if (!isExpanded && !AlarmSettingActivity.isExpanded){
                        mValueAniOpen.start();
                        AlarmSettingActivity.isExpanded = true;
                    }
                return true;
            }
            return true;
        } else {
            return false;
        }
    }

    public void initializeValues(int hour, int minute, int date, String title, boolean isRepeat, boolean isEnable) {


        this.hour = hour;
        this.minute = minute;
        this.date = date;

        // The two angle-bracket sentinels map to localized placeholder names and leave the
        // editor's title field empty. Any other title is copied into the editor, with the untitled
        // string as the fallback for when the user clears it.
        if (title.equals("<none>")) {
            String untitled = getContext().getString(R.string.alarm_title_untitled);
            initialName = untitled;
            titleView.setText(untitled);
        }
        else if (title.equals("<new>")) {
            String newName = getContext().getString(R.string.alarm_title_new);
            initialName = newName;
            titleView.setText(newName);
        }
        else {
            initialName = getContext().getString(R.string.alarm_title_untitled);
            timeBaseItem.getTitle().setText(title);
            titleView.setText(title);
        }
        timeBaseItem.getSwitchView().getRepeatSwitch().setOnOff(isRepeat);
        timeBaseItem.getSwitchView().getEnabledSwitch().setOnOff(isEnable);
        dateView.setText(
                CalendarUtil.getDayOfWeek(getContext(), date));
        // Zero-pads each part to two digits and shows 24 and 60 as "00": hour 7 and minute 5 give
        // "07:05", and hour 24 with minute 60 gives "00:00".
        StringBuilder sb = new StringBuilder();
        if (hour < 10) sb.append("0");
        if(hour == 24) sb.append("00"); else sb.append(String.valueOf(hour));
        sb.append(":");
        if (minute < 10) sb.append("0");
        if(minute == 60) sb.append("00"); else sb.append(String.valueOf(minute));
        timeView.setText(sb.toString());
        // Plays the slide-in and fade from the right, defined in the constructor.
        startAnimation(mAniSet);
    }

}

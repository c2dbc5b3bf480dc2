/*
 * Builds the repeat and enabled switch rows shown in the item's pager, each made of a label and a
 * TransSwitch. The layout is inflated first, then sized from the screen: rows are the screen width
 * minus a sixth and a sixth of the general unit tall. Each row's label is kept in step with its
 * switch by a self-reposting runnable on a private handler. Labels are fully opaque when on and
 * dimmed when off. The switches start with repeat off and enabled on, and callers reach them
 * through the getters to set their state.
 */
package com.mitabex.alarm.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitabex.alarm.R;
import com.mitabex.alarm.customview.base.TransSwitch;
import com.mitabex.alarm.utils.FontUtil;

public class TimeBaseSwitch extends LinearLayout {

    private int widthSize;
    private int generalSize;
    private int textSize;
    private Typeface font;
    /**
     * Runs both colour loops; it is bound to the thread that constructs this view.
     */
    private TimeBaseItemHandler handler;
    private RelativeLayout mRepeat;
    private RelativeLayout mEnabled;
    private TransSwitch repeatSwitch;
    private TransSwitch enabledSwitch;
    private Runnable repeatRunnable, enabledRunnable;

    public TransSwitch getRepeatSwitch() {
        return repeatSwitch;
    }

    public TransSwitch getEnabledSwitch() {
        return enabledSwitch;
    }

    public TimeBaseSwitch(Context context) {
        this(context,null);
    }

    public TimeBaseSwitch(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public TimeBaseSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.fragment_switches,this);
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthSize = size.x;
        // With a 1920 px tall screen the general unit is 640 px and the text unit 64 px, so labels
        // are 64 / 3 * 2 = 42 px.
        generalSize = size.y / 3;
        textSize = generalSize / 10;
        font = FontUtil.getFontForLocale(getContext().getAssets(), Typeface.NORMAL);
        handler = new TimeBaseItemHandler();
        mRepeat = (RelativeLayout) findViewById(R.id.fragment_switches_repeat_root);
        LayoutParams lp3 = (LayoutParams) mRepeat.getLayoutParams();
        // For a 1080 px wide screen the row is 1080 - 180 = 900 px wide.
        lp3.width = size.x - (widthSize / 6);
        lp3.height = generalSize / 6;
        mRepeat.setLayoutParams(lp3);
        final TextView repeat = (TextView) findViewById(R.id.fragment_switches_repeat_text);
        RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) repeat.getLayoutParams();
        lp4.setMargins(generalSize / 10,0,0,0);
        repeat.setLayoutParams(lp4);
        repeat.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize / 3 * 2);
        repeat.setTypeface(font);
        repeatSwitch = (TransSwitch) findViewById(R.id.fragment_switches_repeat_switch);
        RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) repeatSwitch.getLayoutParams();
        lp5.setMargins(0,0,generalSize / 20,0);
        repeatSwitch.setLayoutParams(lp5);
        // Default state before callers apply stored values.
        repeatSwitch.setOnOff(false);
        // Re-posts itself on every pass through the handler queue while the view is attached, so
        // the label colour follows the switch without a listener; onAttachedToWindow starts it
        // again. removeCallbacks first keeps at most one copy queued.
        repeatRunnable = new Runnable() {
            @Override
            public void run() {
                if (repeatSwitch.getIsOn()) {
                    repeat.setTextColor(Color.argb(255,241,240,240));
                    repeat.invalidate();
                } else {
                    repeat.setTextColor(Color.argb(100,241,240,240));
                    repeat.invalidate();
                }
                handler.removeCallbacks(this);
                if (getWindowToken() != null)
                    handler.post(this);
            }
        };
        // The first run usually comes before the view is attached; getWindowToken is then null, so
        // the loop stops until onAttachedToWindow posts it again.
        handler.post(repeatRunnable);
        mEnabled = (RelativeLayout) findViewById(R.id.fragment_switches_enabled_root);
        // Reuses the repeat row's params object, so both rows share one width and height, and any
        // change to it affects both.
        mEnabled.setLayoutParams(lp3);
        final TextView enabled = (TextView) findViewById(R.id.fragment_switches_enabled_text);
        RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) enabled.getLayoutParams();
        lp6.setMargins(generalSize / 10,0,0,0);
        enabled.setLayoutParams(lp6);
        enabled.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize / 3 * 2);
        enabled.setTypeface(font);
        enabledSwitch = (TransSwitch) findViewById(R.id.fragment_switches_enabled_switch);
        RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams) enabledSwitch.getLayoutParams();
        lp7.setMargins(0,0,generalSize / 20,0);
        enabledSwitch.setLayoutParams(lp7);
        // Enabled starts on, so its label starts fully opaque.
        enabledSwitch.setOnOff(true);
        // Same loop as the repeat one, for the enabled label.
        enabledRunnable = new Runnable() {
            @Override
            public void run() {
                if (enabledSwitch.getIsOn()) {
                    enabled.setTextColor(Color.argb(255,241,240,240));
                    enabled.invalidate();
                } else {
                    enabled.setTextColor(Color.argb(100,241,240,240));
                    enabled.invalidate();
                }
                handler.removeCallbacks(this);
                if (getWindowToken() != null)
                    handler.post(this);
            }
        };
        handler.post(enabledRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(repeatRunnable);
        handler.post(enabledRunnable);
    }
}

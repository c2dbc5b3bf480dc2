/*
 * Builds the expanded editor shown under a TimeBase header: an editable title, the repeat and
 * enabled switches, and a cover-flow music picker with title and singer labels. All sizes come
 * from the screen: a general unit of a third of the screen height, with text scaled from a tenth
 * of that. The switch panel is created in code and shown as the single page of a view pager.
 * setItemData pushes stored alarm values into the title, switches and picker. Touches are consumed
 * here, and a touch-down takes focus away from the title field.
 */
package com.mitabex.alarm.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.PagerAdapter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitabex.alarm.R;
import com.mitabex.alarm.customview.base.FancyCoverFlow;
import com.mitabex.alarm.utils.FontUtil;

public class TimeBaseItem extends LinearLayout {

    /**
     * mGeneralSize is a third of the screen height; mTextSize is a tenth of that.
     */
    private int mWidthSize, mTextSize, mGeneralSize;
    private EditText title;
    private TimeBaseSwitch switchView;
    /**
     * Public fields, also exposed through getters for the cover flow.
     */
    public RelativeLayout mMusic;
    public FancyCoverFlow musicGroup;
    private TextView mMusicTitle;
    private TextView mMusicSinger;

    public EditText getTitle() {
        return title;
    }

    public TimeBaseSwitch getSwitchView() {
        return switchView;
    }

    public FancyCoverFlow getMusicGroup() {
        return musicGroup;
    }

    public TextView getMMusicTitle() {
        return mMusicTitle;
    }

    public TextView getMMusicSinger() {
        return mMusicSinger;
    }

    public TimeBaseItem(Context context) {
        this(context, null);
    }

    public TimeBaseItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeBaseItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // get context & screen size.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // For a 1920 px tall screen: general unit 640 px and text size 64 px, so the title is 64 /
        // 5 * 4 = 48 px, the music title 64 / 3 * 2 = 42 px and the singer 39 px.
        mGeneralSize = size.y / 3;
        mWidthSize = size.x;
        mTextSize = mGeneralSize / 10;
        this.inflate(context, R.layout.timebase_item,this);
        // The view sets its own height to four screen widths; a parent can still replace these
        // params.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,size.x * 4);
        this.setLayoutParams(lp);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(VERTICAL);
        title = (EditText) findViewById(R.id.timebase_item_title);
        LayoutParams lp2 = (LayoutParams) title.getLayoutParams();
        lp2.setMargins(mWidthSize / 12,0,mWidthSize / 12,mGeneralSize / 30);
        title.setLayoutParams(lp2);
        title.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize / 5 * 4);
        title.setTypeface(FontUtil.getFontForLocale(getContext().getAssets(),2));
        // The switch panel is not in the inflated layout; the pager adapter adds it to the pager.
        switchView = new TimeBaseSwitch(getContext());
        InterceptViewPager viewPager = (InterceptViewPager) this.findViewById(R.id.timebase_item_viewpager);
        LayoutParams lp3 = (LayoutParams) viewPager.getLayoutParams();
        lp3.height = mGeneralSize / 3;
        viewPager.setLayoutParams(lp3);
        InnerPagerAdapter adapter = new InnerPagerAdapter();
        viewPager.setAdapter(adapter);
        mMusicTitle = (TextView) findViewById(R.id.timebase_item_music_title);
        mMusicTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,(mTextSize / 3) * 2);
        mMusicTitle.setTypeface(FontUtil.getFontForLocale(getContext().getAssets(),2));
        mMusicTitle.setShadowLayer(5,0,3, Color.argb(178,0,0,0));
        mMusicSinger = (TextView) findViewById(R.id.timebase_item_music_singer);
        mMusicSinger.setTextSize(TypedValue.COMPLEX_UNIT_PX,(mTextSize / 3) * 2 - 3);
        mMusicSinger.setShadowLayer(5,0,3, Color.argb(178,0,0,0));
        mMusic = (RelativeLayout) findViewById(R.id.timebase_item_music_root);
        LayoutParams lp4 = (LayoutParams) mMusic.getLayoutParams();
        lp4.setMargins(mWidthSize / 6,mGeneralSize / 12,mWidthSize / 6,0);
        mMusic.setLayoutParams(lp4);
        musicGroup = (FancyCoverFlow) findViewById(R.id.timebase_item_music_fcf);
        // Hands both labels to the cover flow so it can update them itself.
        musicGroup.setTitleSinger(mMusicTitle,mMusicSinger);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true, so this view consumes every gesture that reaches it, whatever the
        // superclass returns.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Making the title unfocusable drops its focus and closes editing; it is then made
            // focusable in touch mode again so a later tap on it still works.
            title.setFocusable(false);
            title.setFocusableInTouchMode(true);
        }
        return true;
    }

    public void setItemData(String title, boolean isRepeat, boolean isEnable, int idx) {
        this.title.setText(title);
        switchView.getRepeatSwitch().setOnOff(isRepeat);
        switchView.getEnabledSwitch().setOnOff(isEnable);
        // idx is a position in the cover flow's adapter.
        musicGroup.setSelection(idx);
    }

    /**
     * A one-page adapter whose only page is the switch panel.
     */
    private class InnerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Only position 0 exists because the count is 1; any other position would return null.
            View v = null;
            switch (position) {
                case 0 :
                    container.addView(switchView, 0);
                    v = switchView;
            }
            return v;
        }
    }
}

/*
 * Lets the user pick an hour, a minute and a day, keeps the chosen alarms as swipe-dismissable
 * rows, and stores and schedules them through numbered text files and AlarmSetter. onCreate reads
 * the device's audio tracks into parallel lists and rebuilds the rows from alarm_amount.txt and
 * alarm_N.txt, releasing each stored alarm while it is being edited. It then sizes the pickers
 * from the screen and starts two runnables on the shared static handler: one follows the clock
 * each second, the other re-posts itself at once to drive fading and the slide animations. mDatas
 * must stay in the same order as the row views in mTimeBaseGroup, because saveData pairs them by
 * position. Leaving through back or the user-leave hint calls saveData, which rewrites the files
 * and reschedules the enabled alarms, and then ends the process through finish.
 */
package com.mitabex.alarm.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitabex.alarm.R;
import com.mitabex.alarm.customview.CustomViewGroup;
import com.mitabex.alarm.customview.MiddleBar;
import com.mitabex.alarm.customview.SwipeDismissTouchListener;
import com.mitabex.alarm.customview.TimeAdd;
import com.mitabex.alarm.customview.TimeBase;
import com.mitabex.alarm.customview.base.FancyCoverFlow;
import com.mitabex.alarm.customview.base.FancyCoverFlowAdapter;
import com.mitabex.alarm.customview.base.HorizontalNumberPicker;
import com.mitabex.alarm.customview.base.NumberPicker;
import com.mitabex.alarm.utils.BitmapUtil;
import com.mitabex.alarm.utils.CalendarUtil;
import com.mitabex.alarm.utils.FontUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;

/**
 * finish is overridden to kill the process, so saveData must finish writing and scheduling before
 * any path reaches finish.
 */
public class AlarmSettingActivity extends Activity{

	// Numberpickers
	protected NumberPicker mLeftNumberPicker;
	/**
	 * The left picker holds hour - 1 (0..23) and the right one minute - 1 (0..59), so stored hours
	 * run 1..24 and stored minutes 1..60.
	 */
	protected NumberPicker mRightNumberPicker;
	/**
	 * Range 0..7; the date stored for an alarm is this value + 1, and a stored date of 1 takes a
	 * block of seven alarm ids.
	 */
	protected HorizontalNumberPicker mHNumberPicker;
	
	// Animation Components
	protected TranslateAnimation mTanimation;
	protected TranslateAnimation mTanimation2;
	protected TranslateAnimation mTbanimation;
	protected TranslateAnimation mTbanimation2;
	
	// Media Variables
	public ArrayList< String > mMusicIDList = new ArrayList< String >();
	/**
	 * These four lists are filled together by initializeMediaStore, so index k in each describes
	 * the same track; mMusicIDList holds the MediaStore DATA column and is what gets saved as an
	 * alarm's music.
	 */
	public ArrayList< String > mAlbumartIDList = new ArrayList< String >();
	public ArrayList< String > mMusicTitleList = new ArrayList< String >();
	public ArrayList< String > mSingerList = new ArrayList< String >();

	// Widgets
	protected TimeAdd mAdder;
	protected View.OnTouchListener mAdderTouchListener;
	protected MiddleBar mMiddleTv;
	protected TextView mTopTv;
	protected View mTButton;
	protected View mUButton;
	protected View mWButton;
	protected View.OnClickListener mUButtonClickListener;
	protected View.OnClickListener mWButtonClickListener;
	/**
	 * Time of the last accepted add, in milliseconds; getAddDelayed refuses another add within
	 * 1000 ms of it.
	 */
	protected long mTimeAddDelay;
	
	// etc
	protected boolean isAnimated = false;
	/**
	 * True while a slide animation runs; the animation listeners clear it on end, and the
	 * equalizer and button clicks do nothing while it is set.
	 */
	protected boolean isAniLock = false;
	public static boolean isExpanded = false;
	/**
	 * Set by disableNumberPickers so the clock runnable stops moving the pickers to the current
	 * time; addTimeBase clears it again.
	 */
	protected boolean isSet = false;
	/**
	 * Set the first time the pickers expand and never cleared in this class; getAddNotSet refuses
	 * adds until then.
	 */
	protected boolean isModified = false;
	protected ViewGroup mTimeBaseGroup;
	/**
	 * One entry per alarm row, in the same order as the row views, because saveData reads child i
	 * of mTimeBaseGroup for entry i.
	 */
	protected List< TimeBaseData > mDatas = new ArrayList< TimeBaseData >();
	protected static int mWidth;
	protected static int mHeight;
    private int mNowAlpha = 0;
    /**
     * Static and replaced by each new instance in the constructor, so both runnables post to the
     * handler of the newest activity.
     */
    private static TimeHandler tHandler;
    /**
     * Number of alarm ids read from alarm_amount.txt; saveData releases ids 0 up to this value
     * before writing the new set.
     */
    private int mPreviousAlarmAmount = 0;
	
	// Storage
	private LocalStorage mStorage;

	/**
	 * Creating the handler here, on the thread that builds the activity, ties it to that thread's
	 * looper before onCreate posts to it.
	 */
	public AlarmSettingActivity() {
		tHandler = new TimeHandler();
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dark);

		/**
		 * Screen Rotation Set
		 */		
		{
			
			// Landscape when the display is wider than it is tall, otherwise portrait that follows
			// the sensor.
			if (isWidthLarger(getApplicationContext())) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
			
		}
		
		/**
		 * Initialize Music Arrays
		 */
		{
			
			// Runs before any row is built, because each row's adapter and the saved-path lookup
			// read the media lists.
			initializeMediaStore();
			
		}
		
		/**
		 * Layout Initializer Preparation
		 */
		{
		
			// Storage
			mStorage = new LocalStorage(this);
			
			// View Components
			mTimeBaseGroup = (ViewGroup) findViewById(R.id.timelist);
			mAdder = new TimeAdd(this);
			
		}
		
		/**
		 * Layout Setting Preparation
		 */
		{
				
			/**
			 * Load saved alarms
			 */
			{
			
				// Alarm Number
				File alarm_amount  = new File(this.getFilesDir() + "alarm_amount.txt");
				// Any failure here, such as a missing amount file or a bad number, lands in the
				// catch below; rows read before the failure stay in place.
				try {
					
					// Amount reading
					FileInputStream fis = new FileInputStream(alarm_amount);
					StringWriter into = new StringWriter();
					IOUtils.copy(fis, into, "UTF-8");
					// The amount counts alarm ids, not rows: a date-1 row uses seven ids, so rows
					// with dates 3, 1 and 5 give an amount of 9.
					int am = Integer.valueOf(into.toString());
					fis.close();
					mPreviousAlarmAmount = am;

					
					// Alarm reading
					for(int i = 0; i < am; ++i){
						
						// Reading
						File temp = new File(this.getFilesDir() + "alarm_" + i + ".txt");
						FileInputStream t = new FileInputStream(temp);
						StringWriter out = new StringWriter();
						IOUtils.copy(t,  out, "UTF-8");
						t.close();
						// Field order is date, hour, minute, title, repeat, enabled, music path.
						// It must match saveData, which writes the title and path through toField.
						StringTokenizer st = new StringTokenizer(out.toString(), ",");
						String[] datas = new String[st.countTokens()];
						for(int k = 0; k < datas.length; ++k) datas[k] = st.nextToken();
						
						// Input Initialize
						int hour = Integer.valueOf(datas[1]);
						int min = Integer.valueOf(datas[2]);
						int date = Integer.valueOf(datas[0]);
						boolean repeating = Boolean.valueOf(datas[4]);
						boolean enabled = Boolean.valueOf(datas[5]);
						String title = fromField(datas[3]);
						String path = fromField(datas[6]);

						// The row data is appended in file order; saveData wrote the files in
						// mDatas order, so the rows come back in the order in which they were
						// saved.
						TimeBaseData data = new TimeBaseData(hour, min, date);
						mDatas.add(data);
						addTimeBase(hour, min, date, repeating, enabled, title, path);
						
						// Release Every Alarm
						if(date == 1) {
							for(int k = 0; k < 7; ++k)
								AlarmSetter.releaseAlarm(getApplicationContext(), i + k);
							i += 6;
						}
						else AlarmSetter.releaseAlarm(getApplicationContext(), i);
						
					}
					
				} catch(Exception e) {
					// An empty alarm list also takes this path, because the amount file does not
					// exist yet.
					Log.i("Ding", "No Alarms Detected");
				}
				
				// The adder is added after all loaded rows, so it is the last child; the
				// three-argument addTimeBase keeps it last.
				mTimeBaseGroup.addView(mAdder);
				
			}
			
			
			/**
			 * Set TextView Position
			 */
			{
				
				Display display = getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// Stored in static fields so the inner adapter and later layout code can size
				// views from the screen. For example, a 1080x1920 screen gives 1080 and 1920.
				mWidth = size.x;
				mHeight = size.y;

				mLeftNumberPicker = (NumberPicker) findViewById(R.id.numberPicker);
				// 0..23 here maps to the stored hours 1..24 through the +1 in the adder listener.
				mLeftNumberPicker.setMaxValue(23);
				mLeftNumberPicker.setMinValue(0);
				mLeftNumberPicker.setFocusable(true);
				mLeftNumberPicker.setFocusableInTouchMode(true);
				
				RelativeLayout.LayoutParams mTdlp1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// On a 1080x1920 screen this gives a left margin of 216 px and a top margin of 120
				// px; the right picker mirrors it on the right.
				mTdlp1.setMargins(mWidth / 5, mHeight / 16, 0, 0);
				mLeftNumberPicker.setLayoutParams(mTdlp1);
				
				mRightNumberPicker = (NumberPicker) findViewById(R.id.numberPicker2);
				mRightNumberPicker.setMaxValue(59);
				mRightNumberPicker.setMinValue(0);
				mRightNumberPicker.setFocusable(true);
				mRightNumberPicker.setFocusableInTouchMode(true);
				// Integer division happens first: 1080 / 20 * 3 gives 162 px.
				mRightNumberPicker.textInitialize(mWidth / 20 * 3, Typeface.BOLD);
				
				RelativeLayout.LayoutParams mTdlp2 = (RelativeLayout.LayoutParams) mRightNumberPicker.getLayoutParams();	
				mTdlp2.setMargins(0, mHeight / 16, mWidth / 5, 0);
				mRightNumberPicker.setLayoutParams(mTdlp2);
				
				mMiddleTv = (MiddleBar) findViewById(R.id.text);
				mTopTv = (TextView) findViewById(R.id.text1);
				
				Typeface mFont = FontUtil.getFontForLocale(getAssets(), Typeface.NORMAL);
				mTopTv.setTypeface(mFont);
				
				RelativeLayout.LayoutParams mTdlpd1 = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				
				mTdlpd1.addRule(RelativeLayout.ALIGN_PARENT_TOP, mMiddleTv.getId());
				mTdlpd1.addRule(RelativeLayout.CENTER_HORIZONTAL, mMiddleTv.getId());
				mTdlpd1.setMargins(0, mHeight / 16, 0, 0);
				mMiddleTv.setLayoutParams(mTdlpd1);
				
				// With a height of 1920, this gives 160 px of top padding and a 53 px text size.
				mTopTv.setPadding(0, mHeight / 12, 0, 0);
				mTopTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mHeight / 36);
				
			}
			
			/**
			 * Horizontal Number Picker
			 */
			{
				
				Calendar c = Calendar.getInstance();
				
				mHNumberPicker = (HorizontalNumberPicker) findViewById(R.id.datePicker);
				mHNumberPicker.setMaxValue(7);
				mHNumberPicker.setMinValue(0);
				mHNumberPicker.setFocusable(true);
				mHNumberPicker.setFocusableInTouchMode(true);
				// 1080 / 40 * 3 gives 81 px.
				mHNumberPicker.textInitialize(mWidth / 40 * 3, 2);
				mHNumberPicker.getBackground().setAlpha(80);
				// Calendar gives 1 (Sunday) through 7 (Saturday), so today's day starts selected
				// and 0 is never chosen by default.
				mHNumberPicker.setValue(c.get(Calendar.DAY_OF_WEEK));
				
				LinearLayout.LayoutParams mHNlp = (LinearLayout.LayoutParams) mHNumberPicker.getLayoutParams();
				mHNlp.setMargins(0, mHeight / 6, 0, 0);
				mHNumberPicker.setLayoutParams(mHNlp);
				
			}
			
			/**
			 * Adder Setting
			 */
			{
				
				mAdderTouchListener = new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if(mAdder.isTouchEnabled()) {
							
							// Picker values are shifted by one. For example, the pickers at 14, 29
							// and 3 add an alarm for hour 15, minute 30 and date 4.
							int HourVal = mLeftNumberPicker.getValue() + 1;
							int MinVal	= mRightNumberPicker.getValue() + 1;
							int DateVal	= mHNumberPicker.getValue() + 1;
							
							// getAddDelayed is checked first, so the toasts from the other two
							// checks appear only when the time gate has passed.
							if(!getAddDelayed() || !getAddNotSet() || !getAddExist(HourVal, MinVal, DateVal))
								return false;
							
							// The timestamp is taken before the action check, so the later events
							// of the same touch fail getAddDelayed for a second and cannot add
							// again.
							mTimeAddDelay = System.currentTimeMillis();
							
							TimeBaseData mDatum = new TimeBaseData(HourVal, MinVal, DateVal);
							mDatas.add(mDatum);
							
							// The list is sorted before the row is placed, so setBaseView sees the
							// new entry in its sorted position and the rows keep mDatas order.
							Collections.sort(mDatas, new TimeBaseSorter());
							
							switch(event.getAction()) {
							case MotionEvent.ACTION_DOWN: {
								
								addTimeBase(HourVal, MinVal, DateVal);
								
								return true;	
							}
							
							}
							
						}
						
						return false;
					}
				};
				
				mAdder.setOnTouchListener(mAdderTouchListener);

				
			}

			/**
			 * Animation Preparation
			 */
			{
				
				// Slides the date text up by a sixteenth of the height (120 px at 1920) and the
				// lower block down by 30 px; fillAfter keeps them there until the reverse
				// animations run.
				mTanimation = new TranslateAnimation(0, 0, 0, -(mHeight / 16));
				mTanimation2 = new TranslateAnimation(0, 0, 0, 30);
				mTanimation.setDuration(500);
				mTanimation2.setDuration(500);
				mTanimation.setFillAfter(true);
				mTanimation2.setFillAfter(true);

				mTanimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only the end of the downward slide releases the lock that the equalizer
						// set.
						isAniLock = false;
					}
				});
				
				mTbanimation = new TranslateAnimation(0, 0, -(mHeight / 16), 0);
				mTbanimation2 = new TranslateAnimation(0, 0, 30, 0);
				mTbanimation.setDuration(500);
				mTbanimation2.setDuration(500);
				mTbanimation.setFillAfter(true);
				mTbanimation2.setFillAfter(true);

				mTbanimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAniLock = false;
						// The date picker is turned back on only after the upward slide ends,
						// because the equalizer turns it off when the pickers expand.
						mHNumberPicker.setIsOn(true);
					}
				});
				
			}
			
			/**
			 * Button Click Triggers
			 */
			{
				
				mWButton = findViewById(R.id.wholeButton);
				mWButton.setClickable(true);
				mWButtonClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A click on the whole area collapses the pickers only when neither picker
						// is scrolling, so a fling in progress is not cut short.
						if (mLeftNumberPicker.getMScrollState() == NumberPicker.SCROLL_STATE_IDLE
								&& mRightNumberPicker.getMScrollState() == NumberPicker.SCROLL_STATE_IDLE
								&& (mLeftNumberPicker.getIsOn() || mRightNumberPicker.getIsOn())
								&& isAnimated && !isAniLock)
							disableNumberPickers();
					}
				};
				mWButton.setOnClickListener(mWButtonClickListener);

				
				mUButton = findViewById(R.id.underButton);
				RelativeLayout.LayoutParams mUlp = (RelativeLayout.LayoutParams) mUButton.getLayoutParams();
				mUlp.addRule(RelativeLayout.BELOW, mLeftNumberPicker.getId());
				mUButton.setLayoutParams(mUlp);
				mUButtonClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if ((mLeftNumberPicker.getIsOn() || mRightNumberPicker.getIsOn())
								&& isAnimated && !isAniLock)
							disableNumberPickers();
					}
				};
				mUButton.setOnClickListener(mUButtonClickListener);
				
				
				mTButton = findViewById(R.id.topButton);
				
			}
			
		}
		
		/**
		 * Thread Setting
		 */
		{

			Runnable timeR = new Runnable() {
				@Override
				public void run() {
					
					// The colon blinks by switching between ":" and " " on each tick, but it is
					// forced back to ":" while both pickers are on.
					if(mMiddleTv.getText() == ":")
						mMiddleTv.setText(" ");
					else mMiddleTv.setText(":");
					if(mLeftNumberPicker.getIsOn() && mRightNumberPicker.getIsOn())
						mMiddleTv.setText(":");
					
					Calendar c = Calendar.getInstance();
					
					// Converts the 12-hour field to 0..23. For example, 3 PM gives 3 + 12 = 15,
					// and the picker is set to 14.
					int hour = c.get(Calendar.HOUR);
					if(c.get(Calendar.AM_PM) == Calendar.PM)
						hour += 12;
					int minute = c.get(Calendar.MINUTE);
					
					// Midnight and whole hours are stored as 24 and 60, so subtracting one below
					// gives the pickers' top values 23 and 59 instead of -1.
					if(hour == 0) hour = 24;
					if(minute == 0) minute = 60;
					
					// The pickers follow the clock only while they are collapsed and the user has
					// not just confirmed a time (isSet).
					if(!mLeftNumberPicker.getIsOn() && !mRightNumberPicker.getIsOn() && !isSet) {

						mLeftNumberPicker.setValue(hour - 1);
						mRightNumberPicker.setValue(minute - 1);
						
					}
					
				
					dateSetter();

					// Removing this runnable before posting it again keeps only one copy pending,
					// so the ticks stay one second apart.
					tHandler.removeCallbacks(this);
					tHandler.postDelayed(this, 1000);

				}
			};

			Runnable equalizer = new Runnable() {

				@Override
				public void run() {
					// Expands once when either picker is turned on: the text slides, the lock is
					// set until the animation ends, and both pickers are turned on while the date
					// picker is turned off.
					if ((mLeftNumberPicker.getIsOn() || mRightNumberPicker.getIsOn())
							&& !isAnimated && !isAniLock) {
						
						// Time Base down
						mTopTv.startAnimation(mTanimation);
						LinearLayout rl = (LinearLayout) findViewById(R.id.below);
						rl.startAnimation(mTanimation2);

						isAnimated = true;
						isAniLock = true;
						isModified = true;
						
						mLeftNumberPicker.setIsOn(true);
						mRightNumberPicker.setIsOn(true);
						mHNumberPicker.setIsOn(false);
					}

					// Fade Animation
					tHandler.removeCallbacks(this);
					// Posting with no delay makes this runnable run again on every pass of the
					// message loop, which drives the fade below.
					tHandler.post(this);

					// The alpha moves 10 per run toward 0 when collapsed or toward 255 when
					// expanded, clamped at the ends; going from 0 takes 26 runs to reach 255.
					if (!isAnimated) {
						mNowAlpha -= 10;
						if (mNowAlpha < 0)
							mNowAlpha = 0;
					} else {
						mNowAlpha += 10;
						if (mNowAlpha > 255)
							mNowAlpha = 255;
					}

					mLeftNumberPicker.setFadeAlpha(mNowAlpha);
					mRightNumberPicker.setFadeAlpha(mNowAlpha);
					// The under button accepts clicks only while the left picker is on, and the
					// top button only while isExpanded is set.
					mUButton.setClickable(mLeftNumberPicker.getIsOn());
					mTButton.setClickable(isExpanded);

				}// Run End
			};
			
			tHandler.post(timeR);
			tHandler.post(equalizer);
			
		}
		
	}
	
	/**
	 * Music coverflow adapter
	 */
	class MusicListAdapter extends FancyCoverFlowAdapter {

		private Context mContext;
		
		// Constructor
		public MusicListAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			// First item is the "none" entry
			return mMusicIDList == null ? 1 : mMusicIDList.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * Reuses a row view when the cover flow offers one; otherwise it makes one 1/4 of the
		 * screen width wide and 2/7 of it high (270 by 308 px at a width of 1080).
		 */
		@Override
		public View getCoverFlowItem(int i, View reuseableView,
				ViewGroup viewGroup) {

			CustomViewGroup customViewGroup;

			if (reuseableView != null) {
				customViewGroup = (CustomViewGroup) reuseableView;
			} else {
				customViewGroup = new CustomViewGroup(viewGroup.getContext());
				customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(
						mWidth / 4, mWidth / 7 * 2));
			}

			// Position 0 is the "none" entry and position i is track i - 1. With three tracks the
			// count is 4, and position 2 shows track index 1.
			if (i == 0) {
				customViewGroup.getImageView().setImageResource(
						R.drawable.none);
				customViewGroup.setTitle(getString(R.string.alarm_none));
				customViewGroup.setSinger(getString(R.string.alarm_none_dsc));
			} else {
				customViewGroup.getImageView().setImageBitmap(
						BitmapUtil.getArtworkQuick(
								mContext, Integer.parseInt(mAlbumartIDList.get(i - 1)), mWidth, mWidth));
				customViewGroup.setTitle(mMusicTitleList.get(i - 1));
				customViewGroup.setSinger(mSingerList.get(i - 1));
			}

			return customViewGroup;
		}

	}
	
	
	@Override
	public void onUserLeaveHint() {
		// Goes through onDestroy, whose finish ends the process, so nothing runs after this.
		saveData();
		onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		saveData();
		onDestroy();
	}
	
	@Override
	public void onDestroy() {
		// A configuration change destroys the screen too; finish then ends the process, so save first.
		if(isChangingConfigurations()) saveData();
		super.onDestroy();
		// Always finishing here means that even a configuration change ends the activity and,
		// through the override below, the process.
		finish();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Killing the process ends both handler runnables and everything else the app was running.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Add TimeBase
	 * @param hour Alarm's hour
	 * @param minute Alarm's Minute
	 * @param date Alarm's date
	 */
	@SuppressWarnings ("deprecation")
	protected void addTimeBase(int hour, int minute, final int date) {

		// The adder is taken out and added back after the new row, so it stays the last child.
		mTimeBaseGroup.removeView(mAdder);
		
		final TimeBase tb = new TimeBase(this); 
		tb.initializeValues(hour, minute, date, "<new>", false, true);

		FancyCoverFlow f = tb.getTimeBaseItem().getMusicGroup();
		MusicListAdapter adapter = new MusicListAdapter(this);
		f.setAdapter(adapter);
		// Starts the cover flow in the middle of the list. For example, five tracks give position
		// 2, which is track index 1.
		f.setSelection(mMusicIDList.size() / 2);
		
		tb.setOnTouchListener(new SwipeDismissTouchListener(tb, null, new SwipeDismissTouchListener.DismissCallbacks() {
			
			@Override
			public boolean canDismiss(Object token) {
				return true;
			}
			
			@Override
			public void onDismiss(View view, Object token) {
				// Removes every entry that matches the row's hour, minute and date, so mDatas
				// stays in step with the row views before the view is removed.
				for(int i = 0; i < mDatas.size(); ++i)
					if(mDatas.get(i).getHour() == tb.getHour() &&
							mDatas.get(i).getMinute() == tb.getMinute() &&
							mDatas.get(i).getDate() == tb.getDate())
					{ 
						isExpanded = false;
						mDatas.remove(i);
					}
				
				mTimeBaseGroup.removeView(tb);	
				
			}
		}));
		
		TimeBaseSorter.setBaseView(mDatas, mTimeBaseGroup, tb, hour, minute, date);
		mTimeBaseGroup.addView(mAdder);

		mAdder.startRotate();
		// Clearing isSet lets the clock runnable move the pickers back to the current time after
		// an add.
		isSet = false;
	}
	
	/**
	 * Used while loading saved alarms: it does not move the adder, because onCreate adds the adder
	 * after the whole load, and it restores title, switches and music.
	 */
	protected void addTimeBase(int hour, int minute, final int date, boolean rep, boolean enab, String title, String path) {

		final TimeBase tb = new TimeBase(this); 
		tb.initializeValues(hour, minute, date, title, rep, enab);

		FancyCoverFlow f = tb.getTimeBaseItem().getMusicGroup();
		MusicListAdapter adapter = new MusicListAdapter(this);
		f.setAdapter(adapter);
		
		// Selects position i + 1 for the track whose saved path matches, because position 0 is the
		// "none" entry; a saved 0 or an unknown path leaves the selection alone.
		for(int i = 0; i < mMusicIDList.size(); ++i){
			if(mMusicIDList.get(i).equals(path)) {
				f.setSelection(i + 1);
				break;				
			}
		}
		
		if(!title.equals("<none>")) tb.getTimeBaseItem().getTitle().setText(title);
		
		tb.getTimeBaseItem().getSwitchView().getRepeatSwitch().setOnOff(rep);
		tb.getTimeBaseItem().getSwitchView().getEnabledSwitch().setOnOff(enab);
		
		tb.setOnTouchListener(new SwipeDismissTouchListener(tb, null, new SwipeDismissTouchListener.DismissCallbacks() {
			
			@Override
			public boolean canDismiss(Object token) {
				return true;
			}
			
			@Override
			public void onDismiss(View view, Object token) {
				for(int i = 0; i < mDatas.size(); ++i)
					if(mDatas.get(i).getHour() == tb.getHour() &&
							mDatas.get(i).getMinute() == tb.getMinute() &&
							mDatas.get(i).getDate() == tb.getDate())
					{ 
						isExpanded = false;
						mDatas.remove(i);
					}
				
				mTimeBaseGroup.removeView(tb);	
				
			}
		}));
		
		TimeBaseSorter.setBaseView(mDatas, mTimeBaseGroup, tb, hour, minute, date);

		mAdder.startRotate();
		isSet = false;
	}
	
	/**
	 * Number Picker Controller
	 */
	protected void disableNumberPickers() {
		// Collapses the pickers: the text slides back, the lock holds until mTbanimation ends, and
		// isSet stops the clock from overwriting the chosen time.
		mLeftNumberPicker.setIsOn(false);
		mRightNumberPicker.setIsOn(false);

		isAniLock = true;
		isAnimated = false;
		isSet = true;

		// Time Base up
		mTopTv.startAnimation(mTbanimation);
		LinearLayout rl = (LinearLayout) findViewById(R.id.below);
		rl.startAnimation(mTbanimation2);
		
	}
	
	protected boolean getAddDelayed() {
		// True only when the plus sign is not animating and more than 1000 ms have passed. For
		// example, a touch 800 ms after the last add gives false.
		return !(mAdder.getTimeAddPlus().getIsAnimating() ||
				System.currentTimeMillis() - mTimeAddDelay <= 1000);
	}
	
	/**
	 * Returns false and shows a toast when an alarm with the same hour, minute and date is already
	 * in mDatas.
	 */
	protected boolean getAddExist(int hour, int min, int date) {
		
		for(int i = 0; i < mDatas.size(); ++i){
			if((mDatas.get(i).getHour() == hour) &&
					(mDatas.get(i).getMinute() == min) &&
					(mDatas.get(i).getDate() == date)) {
				Toast.makeText(getApplicationContext(), getString(R.string.alarm_already_exist), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Refuses adds, with a toast, until the pickers have been expanded at least once.
	 */
	protected boolean getAddNotSet() {
		
		if(!isModified) {
			Toast.makeText(getApplicationContext(), getString(R.string.alarm_set_first), Toast.LENGTH_SHORT).show();
			return false;
		} else return true;
		
	}
	
	/**
	 * Initialize Media arrays
	 */
	private void initializeMediaStore() {
		
		String[] proj = { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST };
		Cursor musicCursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

		// With no cursor or no rows, the lists stay empty and the adapter shows only the "none"
		// entry.
		if(musicCursor != null && musicCursor.moveToFirst()) {

			int musicIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
			int albumIDCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
			int musicTitleCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int singerCol = musicCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);

			do {

				String musicID = musicCursor.getString(musicIDCol);
				String albumID = musicCursor.getString(albumIDCol);
				String musicTitle = musicCursor.getString(musicTitleCol);
				String singer = musicCursor.getString(singerCol);
				
				mMusicIDList.add(musicID);
				mAlbumartIDList.add(albumID);
				mMusicTitleList.add(musicTitle);
				mSingerList.add(singer);

			}while(musicCursor.moveToNext());

		}

		if(musicCursor != null) musicCursor.close();
		
	}
	
	public static boolean isWidthLarger(Context context){
		
		// Get Device's Screen Size
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		// A square display counts as not wider, so it gets portrait.
		return size.x > size.y;
	}
	
	/**
	 * A title or music path as saveData writes it: its commas, which separate the fields, as %2C
	 * and % as %25.
	 */
	public static String toField(String text) {
		// The percent sign is encoded before the comma, so a literal "%2C" in the text cannot be
		// read back as a comma. For example, "50%,x" becomes "50%25%2Cx".
		return text.replace("%", "%25").replace(",", "%2C");
	}

	/**
	 * The text that toField wrote.
	 */
	public static String fromField(String field) {
		// Decodes in the reverse order of toField. For example, "50%25%2Cx" becomes "50%25,x" and
		// then "50%,x".
		return field.replace("%2C", ",").replace("%25", "%");
	}
	
	/**
	 * Date Setter Handler
	 */
	public void dateSetter() {

		Calendar c = Calendar.getInstance();
		String dayOfWeek = CalendarUtil.getDayOfWeek(getApplicationContext(), 
				c.get(Calendar.DAY_OF_WEEK) + 1);
		String month = " " + CalendarUtil.getMonthOfYear(getApplicationContext(), c.get(Calendar.MONTH));
		String dayOfMonth = " " + c.get(Calendar.DAY_OF_MONTH);

		String mTail = getString(R.string.alarm_date_tail);

		mTopTv.setText(dayOfWeek + month + dayOfMonth + mTail);
		mTopTv.invalidate();
		
	}

	private static class TimeHandler extends Handler{}
	
	private void saveData() {
		Log.i("Ding", "==== Alarm Setting ====");
		// Releasing every previous id, including the seven-id blocks, clears all stored alarms
		// before the current set is written and scheduled again.
		for(int i = 0; i < mPreviousAlarmAmount; ++i) {
			AlarmSetter.releaseAlarm(this.getApplicationContext(), i);
		}
		Log.i("Ding", "== Removed " + mPreviousAlarmAmount + " previous alarms");
		
		StringBuilder sb = new StringBuilder();
		int cnt = 0;
		int cnt2 = 0;
		for(TimeBaseData tbd : mDatas) {
			// Relies on child cnt2 being the row for this entry; the adder is the last child, so
			// it is never reached while mDatas has one entry per row.
			TimeBase tb = (TimeBase)mTimeBaseGroup.getChildAt(cnt2);
			sb.append(tbd.mDate + ",");
			sb.append(tbd.mHour + ",");
			sb.append(tbd.mMinute + ",");
			if(tb.getTimeBaseItem().getTitle().length() > 0) { 
				sb.append(toField(tb.getTimeBaseItem().getTitle().getText().toString()) + ",");
			} else sb.append("<none>,");
			
			// The two switches are written as true or false. The music field is the path of track
			// p - 1 for a selected position p above 0, and otherwise 0.
			sb.append(tb.getTimeBaseItem().getSwitchView().getRepeatSwitch().getIsOn() + ",");
			sb.append(tb.getTimeBaseItem().getSwitchView().getEnabledSwitch().getIsOn() + ",");
			// Music Getter
			if(mMusicIDList.size() > 0 && tb.getTimeBaseItem().getMusicGroup().getSelectedItemPosition() > 0)
				sb.append(toField(mMusicIDList.get(tb.getTimeBaseItem().getMusicGroup().getSelectedItemPosition() - 1)));
			else sb.append(0);
			
			try{
				// Files are named by alarm id, not by row, so a date-1 row leaves a gap of six
				// names, matching the jump in the loader.
				File file = new File(this.getFilesDir() + "alarm_" + cnt + ".txt");
				file.delete();
				file.createNewFile();
				FileOutputStream fop = new FileOutputStream(file);
				IOUtils.write(sb.toString(), fop, "UTF-8");
				fop.close();
				
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("Ding", "Alarm Saving Failed");
			}
			try{
				if(tb.getTimeBaseItem().getSwitchView().getEnabledSwitch().getIsOn()) {
					AlarmSetter.setAlarm(this.getApplicationContext(), cnt, tbd.mDate, tbd.mHour, tbd.mMinute,
							tb.getTimeBaseItem().getSwitchView().getRepeatSwitch().getIsOn());
				}
				// Reserves six more ids for a date-1 alarm, so rows with dates 3, 1 and 5 are
				// saved as ids 0, 1 and 8.
				if(tbd.mDate == 1) cnt += 6;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("Ding", "Alarm Setting Failed");
			}
			++cnt2;
			// The builder is emptied so the next row's file holds only that row's fields.
			sb.delete(0, sb.length());
			++cnt;
		}
		try{
			File fop = new File(this.getFilesDir() + "alarm_amount.txt");
			fop.delete();
			fop.createNewFile();
			FileOutputStream fos = new FileOutputStream(fop);
			// cnt is now one past the last id used (9 in the example above), which is the amount
			// the loader loops up to.
			IOUtils.write(String.valueOf(cnt), fos, "UTF-8");
			fos.close();
			Log.i("Ding", "There Are " + cnt + " Alarms Saved As File");
		} catch(IOException e1) {
			e1.printStackTrace();
		}
		Log.i("Ding", "==== Alarm Setting End ==");
		
		// After each save, LocalStorage's REPEAT_VALUE key is set back to "0".
		mStorage.setData("REPEAT_VALUE", "0");
	}
	
}

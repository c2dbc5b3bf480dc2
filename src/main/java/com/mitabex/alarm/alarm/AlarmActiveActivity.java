/*
 * Turns the alarm code in the PREF_VALUE extra into a ringing alarm screen that shows over the
 * lock screen. It reads that alarm's comma-separated file into mResults and draws the current time
 * and date into one bitmap. That bitmap shakes in shrinking swings, with a vibration at the start
 * of each round. Ten "tap to snooze" labels drift across the screen, and the ringtone named in
 * field 6 loops. onDestroy is the single close routine. It runs from the one-minute timer, the
 * release button, a permanent loss of audio focus, or Android. The first close that is not a
 * snooze adds one to REPEAT_VALUE and, past 10, moves the alarm a week on.
 */
package com.mitabex.alarm.alarm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mitabex.alarm.R;
import com.mitabex.alarm.utils.BitmapUtil;
import com.mitabex.alarm.utils.CalendarUtil;
import com.mitabex.alarm.utils.FontUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

/**
 * The class is an audio focus listener, but its own onAudioFocusChange does nothing; playMusic
 * registers a separate listener that handles focus changes.
 */
public class AlarmActiveActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {
    /**
     * The only message code the handler answers. It is sent with a 500 ms delay each time a shake
     * cycle has narrowed to nothing.
     */
    private static final int ANIMATION_START = 0;

    private Handler mHandler;
    private LocalStorage mStorage;

    private RelativeLayout mBase;
    /**
     * One label per entry of snoozeY in onCreate.
     */
    private ImageView[] mSnoozes = new ImageView[10];
    private ImageView mTime;

    /**
     * Comma-separated fields of the alarm file. Field 0 is the day, 1 the hour, 2 the minute, 4
     * the repeat flag and 6 the ringtone. If the file cannot be read, this stays six nulls, and
     * releaseAlarmSlots then treats the alarm as a single slot.
     */
    private String[] mResults = new String[6];

    /**
     * Half-width of the current shake and its shrink per round. On a 1080 px wide screen they are
     * 67 and 8, giving nine rounds at 67, 59, …, 11, 3 px before the pause.
     */
    private int mSpringMaxX;
    private int mSpringDec;

    private TranslateAnimation mActivator;
    private View.OnClickListener mTapToSnoozeClickListener;
    /**
     * mCounter is the alarm code and the first request code of its slots. mPreviousVolume is the
     * music volume from before playMusic raised it.
     */
    private int mCounter, mPreviousVolume;
    private boolean mClosed; // a close counts once, though the timer, snooze and Android all call onDestroy
    /**
     * One-shot close after a minute; onDestroy cancels it first so it cannot fire on a closed
     * screen.
     */
    private Timer mTimer;

    /**
     * Created up front so onDestroy can call isPlaying even when no ringtone was started.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private AudioManager mAudioManager;

    /**
     * All setup happens only when PREF_VALUE is present; without it, the screen closes at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alarm); // Setting up layout
        Window window = this.getWindow(); // Setting up the window flags
        // These flags let the alarm wake the screen and appear above the lock screen when it fires
        // on a locked device.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        if (AlarmSettingActivity.isWidthLarger(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Initiating bundle (Importing data)
        Bundle extras = getIntent().getExtras(); // Importing extra values from intent
        String value = extras.getString("PREF_VALUE");

        if (value != null) {
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Saved before playMusic sets the stream to 70% of its maximum, so onDestroy can put
            // it back.
            mPreviousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // Built in onCreate, so it runs on the main thread. Each delayed ANIMATION_START
            // replays mActivator, which still carries animListener, so the shake cycle repeats
            // until the screen closes.
            mHandler = new Handler(new Handler.Callback() { // Initiating handler
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case ANIMATION_START:
                            mTime.startAnimation(mActivator);
                            break;
                    }
                    return false;
                }
            });

            mTimer = new Timer();

            // Timer tasks run on the timer's own thread, so the close is posted to the UI thread.
            class exitTimerTask extends TimerTask {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDestroy();
                        }
                    });
                }
            }

            // After 60000 ms (one minute), onDestroy stops the ringtone and closes the alarm even
            // if nobody touches it. onDestroy cancels the timer, so a closed alarm is not closed again.
            mTimer.schedule(new exitTimerTask(), 60000);

            // This is the code AlarmSetter.setAlarm put in the extra, so it is a decimal integer.
            mCounter = Integer.valueOf(value);

            mStorage = new LocalStorage(getApplicationContext());

            // Stays null if reading fails; that later skips the ringtone.
            String[] results = null; // Start reading file

            try {
                // One file per alarm code; for example, code 3 reads alarm_3.txt.
                File file = new File(getFilesDir() + "alarm_" + Integer.valueOf(value) + ".txt");

                FileInputStream inputStream = new FileInputStream(file);
                StringWriter writer = new StringWriter();

                IOUtils.copy(inputStream, writer, "UTF-8");
                inputStream.close();

                // StringTokenizer skips empty fields, so an empty field would shift every later
                // index down by one.
                StringTokenizer tokenizer = new StringTokenizer(writer.toString(), ",");

                results = new String[tokenizer.countTokens()];

                for (int i = 0; i < results.length; i++) {
                    results[i] = tokenizer.nextToken();
                }
                // mResults is replaced only by a file that was read to the end.
                mResults = results;
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("Ding", "Alarm Loading Failed");
            }

            // Get device's width and height
            Display display = getWindowManager().getDefaultDisplay();
            // The screen size in pixels drives every size, speed and position below.
            Point size = new Point();
            display.getSize(size);

            // Start drawing alarm
            mBase = (RelativeLayout) findViewById(R.id.alarmactivebase);
            Typeface fontExtraLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
            Typeface fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
            Calendar calendar = Calendar.getInstance();

            // Snoozing resets REPEAT_VALUE to 0, cancels the alarm under this code (all seven
            // slots of a day-1 alarm), opens the settings screen in a fresh task, then closes this
            // screen. Leaving the settings screen sets the alarms again.
            mTapToSnoozeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStorage.modifyData("REPEAT_VALUE", 0);
                    releaseAlarmSlots(); // Cancel the alarm

                    // Start new activity
                    Intent in = new Intent(getApplicationContext(), AlarmSettingActivity.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(in);

                    mClosed = true; // a snooze leaves REPEAT_VALUE at 0
                    // onDestroy still stops the ringtone, restores the volume and finishes. Those
                    // steps come before its mClosed check or sit in its finally block, and only
                    // the count update is skipped.
                    onDestroy();  // Remove this activity off stack.
                }
            };
            // Each label's top edge as a fraction of screen height; 0.10 on a 1920 px tall screen
            // puts label 0 at y 192.
            float[] snoozeY = new float[10];
            snoozeY[0] = 0.10F;
            snoozeY[1] = 0.55F;
            snoozeY[2] = 0.35F;
            snoozeY[3] = 0.90F;
            snoozeY[4] = 0.65F;
            snoozeY[5] = 0.80F;
            snoozeY[6] = 0.85F;
            snoozeY[7] = 0.40F;
            snoozeY[8] = 0.70F;
            snoozeY[9] = 0.25F;

            for (int i = 0; i < 10; i++) {
                snoozeY[i] *= size.y;
                Random random = new Random();
                mSnoozes[i] = new ImageView(getApplicationContext());
                // Serves as both the label's text size and its milliseconds per pixel of travel.
                // On a 1080 px screen it is 54 plus 0 to 21, so 54 to 75.
                int tapToSnoozeAniDuration = (size.x / 20) + random.nextInt(size.x / 48);
                Bitmap tapToSnooze = BitmapUtil.drawTextToBitmap(getApplicationContext(), getString(R.string.alarm_tap_to_snooze),
                        tapToSnoozeAniDuration, Color.rgb(241, 240, 240), fontExtraLight);
                mSnoozes[i].setImageBitmap(tapToSnooze);
                mSnoozes[i].setAlpha(0.4F);
                mSnoozes[i].measure(0, 0);
                // A random start x across the full width, so the labels begin at different points.
                int leftMargin = random.nextInt(size.x);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(leftMargin, (int) snoozeY[i], 0, 0);
                mSnoozes[i].setLayoutParams(lp);
                // The first pass lasts the margin times the per-pixel speed; a margin of 500 at
                // speed 60 gives 30000 ms.
                TranslateAnimation ani = new TranslateAnimation(lp.leftMargin, -(tapToSnooze.getWidth() + lp.leftMargin), 0F, 0F);
                ani.setFillAfter(true);
                ani.setDuration(leftMargin * tapToSnoozeAniDuration);
                // A copy of the index that the listener can capture, so each label restarts only
                // its own animation.
                final int finalI = i;
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After its first pass, each label loops forever from the screen width,
                        // taking width times speed per pass; 1080 × 60 gives 64800 ms.
                        TranslateAnimation ani2 = new TranslateAnimation(size.x, -(tapToSnooze.getWidth() + lp.leftMargin), 0F, 0F);
                        ani2.setRepeatCount(TranslateAnimation.INFINITE);
                        ani2.setRepeatMode(TranslateAnimation.RESTART);
                        ani2.setFillAfter(true);
                        ani2.setDuration(tapToSnoozeAniDuration * size.x);
                        mSnoozes[finalI].startAnimation(ani2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mSnoozes[i].startAnimation(ani);
                mBase.addView(mSnoozes[i]);
            }

            StringBuilder timeBuilder = new StringBuilder();
            // The hour is on the 24-hour clock the alarm screen uses. Values below 10 get a
            // leading zero.
            if (calendar.get(Calendar.HOUR_OF_DAY) < 10)
                timeBuilder.append("0");
            timeBuilder.append(calendar.get(Calendar.HOUR_OF_DAY));

            Bitmap bitmapMainHour = BitmapUtil.drawTextToBitmap(getApplicationContext(), timeBuilder.toString(), (size.x / 4), Color.rgb(241, 240, 240), fontLight);
            timeBuilder.delete(0, timeBuilder.length());
            // The minutes get the same padding; 7 becomes 07.
            if (calendar.get(Calendar.MINUTE) < 10)
                timeBuilder.append("0");
            timeBuilder.append(calendar.get(Calendar.MINUTE));
            Bitmap bitmapMainMinute = BitmapUtil.drawTextToBitmap(getApplicationContext(), timeBuilder.toString(), (size.x / 4), Color.rgb(241, 240, 240), fontExtraLight);
            timeBuilder.delete(0, timeBuilder.length());

            Bitmap bitmapSemicolon = BitmapUtil.drawTextToBitmap(getApplicationContext(), ":", (size.x / 4), Color.rgb(241, 240, 240), fontExtraLight, true);

            Typeface fontBold = FontUtil.getFontForLocale(getAssets(), Typeface.BOLD);

            // Adding one gives the day numbering AlarmSetter uses; Wednesday (4) is passed as 5.
            timeBuilder.append(CalendarUtil.getDayOfWeek(getApplicationContext(), calendar.get(Calendar.DAY_OF_WEEK) + 1));
            timeBuilder.append(" ");

            timeBuilder.append(CalendarUtil.getMonthOfYear(getApplicationContext(), calendar.get(Calendar.MONTH)));
            timeBuilder.append(" ");

            timeBuilder.append(calendar.get(Calendar.DAY_OF_MONTH));
            timeBuilder.append(getString(R.string.alarm_date_tail));

            Bitmap dayBitmap = BitmapUtil.drawTextToBitmap(getApplicationContext(), timeBuilder.toString(), size.x / 18, Color.rgb(241, 240, 240), fontBold);
            timeBuilder.delete(0, timeBuilder.length());

            PorterDuffXfermode OVERLAY = new PorterDuffXfermode(PorterDuff.Mode.OVERLAY);
            PorterDuffXfermode ADD = new PorterDuffXfermode(PorterDuff.Mode.ADD);

            Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.background);
            // Stretched to the exact screen size, so screen-pixel positions also hold inside the
            // bitmap.
            bg = Bitmap.createScaledBitmap(bg, size.x, size.y, false);

            // A strip as wide as the screen and as tall as the hour digits. Hour, colon and minute
            // are composed into it, and it becomes the shaking image.
            Bitmap result = Bitmap.createBitmap(size.x, bitmapMainHour.getHeight(), Bitmap.Config.ARGB_8888);

            // Position data
            int xmovement1 = (size.x - bitmapSemicolon.getWidth() * 2) / 2 - bitmapMainHour.getWidth();
            // The hour ends, and the minute begins, one colon width from the centre. With width
            // 1080, colon 40 and hour 300, the hour goes at x 200 and the minute at x 580.
            // ymovement is the bottom edge of the strip centred vertically.
            int xmovement2 = (size.x + bitmapSemicolon.getWidth() * 2) / 2;
            int ymovement = (size.y - result.getHeight()) / 2 + bitmapMainHour.getHeight();

            // The date goes into the background itself, 1.6 strip heights above the strip's
            // bottom.
            bg = BitmapUtil.processImageAutoX(bg, dayBitmap, OVERLAY, ymovement - (int) (result.getHeight() * 1.6F));
            // Hour, colon and minute each take two steps in order. First they are processed
            // against bg at their screen x and the strip's top y. Then they are drawn into result.
            bitmapMainHour = BitmapUtil.processCutFromBackgroundPosAdv(bg, bitmapMainHour, OVERLAY, (xmovement1),
                    ymovement - bitmapMainHour.getHeight());
            result = BitmapUtil.processImageFixedHeight(result, bitmapMainHour, ADD, xmovement1, result.getHeight());
            bitmapSemicolon = BitmapUtil.processCutFromBackgroundPosAdv(bg, bitmapSemicolon, OVERLAY, (size.x - bitmapSemicolon.getWidth()) / 2,
                    ymovement - bitmapSemicolon.getHeight());

            result = BitmapUtil.processImageFixedHeight(result, bitmapSemicolon, OVERLAY, result.getHeight());
            bitmapMainMinute = BitmapUtil.processCutFromBackgroundPosAdv(bg, bitmapMainMinute, OVERLAY, xmovement2,
                    ymovement - bitmapMainMinute.getHeight());
            result = BitmapUtil.processImageFixedHeight(result, bitmapMainMinute, OVERLAY, xmovement2, result.getHeight());

            // The sources are freed once their content is in result and bg.
            bitmapMainHour.recycle();
            bitmapMainMinute.recycle();
            bitmapSemicolon.recycle();
            dayBitmap.recycle();

            ImageView bgImageView = ((ImageView) mBase.findViewById(R.id.alarmactive_image));
            bgImageView.setImageBitmap(bg);

            mTime = (ImageView) mBase.findViewById(R.id.alarmactive_spring_image);
            // Puts the strip at the same top y the digits were processed at, so it lines up with
            // the date drawn into bg.
            mTime.setTranslationY(ymovement - bitmapMainHour.getHeight());

            mTime.setImageBitmap(result);

            mSpringMaxX = size.x / 16;
            mSpringDec = size.x / 128;

            // Each round is 25 ms per leg with two reversing repeats, so three legs take 75 ms.
            mActivator = new TranslateAnimation(-mSpringMaxX, mSpringMaxX, 0F, 0F);
            mActivator.setDuration(25);
            mActivator.setRepeatCount(2);
            mActivator.setRepeatMode(TranslateAnimation.REVERSE);

            Animation.AnimationListener animListener = new Animation.AnimationListener() {
                // Every round, the narrowed ones included, starts a 500 ms vibration.
                @Override
                public void onAnimationStart(Animation animation) {
                    ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(500);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the swing reaches zero or below, its width resets and the next full
                    // round waits 500 ms through the handler. Otherwise the narrower round starts
                    // at once with this same listener.
                    mSpringMaxX -= mSpringDec;

                    if (0 >= mSpringMaxX) {
                        mSpringMaxX = size.x / 16;
                        mHandler.sendEmptyMessageDelayed(ANIMATION_START, 500);
                    } else {
                        TranslateAnimation ani = new TranslateAnimation(-mSpringMaxX, mSpringMaxX, 0F, 0F);
                        ani.setDuration(25);
                        // With fill off, the image returns to its resting place between rounds.
                        ani.setFillAfter(false);
                        ani.setFillEnabled(false);
                        ani.setRepeatCount(2);
                        ani.setRepeatMode(TranslateAnimation.REVERSE);
                        ani.setAnimationListener(this);
                        mTime.startAnimation(ani);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            mActivator.setAnimationListener(animListener);
            mTime.startAnimation(mActivator);

            String ringTonePath;
            View alarmActiveButton = mBase.findViewById(R.id.alarmactive_release_button);
            // This button is the only snooze target; the floating labels have no click listener.
            alarmActiveButton.setOnClickListener(mTapToSnoozeClickListener);

            // Play ringtone for alarm, unless the file could not be read whole.
            if (results != null && results.length > 6 && !results[6].equals("0")) {
                // Any value other than "0" in field 6 is used as the ringtone file path, as
                // AlarmSettingActivity.toField wrote it.
                ringTonePath = AlarmSettingActivity.fromField(results[6]);
                playMusic(ringTonePath);
            }
        } else {
            // mStorage is still null here, so the count update in onDestroy throws and is caught,
            // and finally still finishes the screen.
            onDestroy();
        }
    }

    /**
     * This runs as the close routine as well as in the lifecycle, so it may run several times. The
     * timer cancel, the isPlaying check and the mClosed flag keep repeats harmless.
     */
    @Override
    public void onDestroy() {
        if (mTimer != null) mTimer.cancel();
        // Music handling
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            // Restored only when music was playing; mAudioManager and mPreviousVolume are set only
            // when PREF_VALUE was present.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mPreviousVolume, 0);
        }

        Log.i("Ding", "Released alarm");

        // Any failure while updating the count is printed, and finally still closes the
        // activity.
        try {
            if (mClosed) return;
            mClosed = true;
            // Each unanswered ring adds one; a stored 10 becomes 11 and passes the check below.
            mStorage.modifyData("REPEAT_VALUE", Integer.valueOf(mStorage.getData("REPEAT_VALUE", "0")) + 1);

            // Snooze count; once it exceeds 10, reset the alarm for next week.
            if (Integer.valueOf(mStorage.getData("REPEAT_VALUE", "0")) > 10) {
                mStorage.modifyData("REPEAT_VALUE", 0);
                // For field 0 = 6 on a Wednesday, the day passed is 13. setAlarm then computes 12
                // - 4 = 8 days ahead, which is next week's Thursday.
                int day = Integer.valueOf(mResults[0]);
                releaseAlarmSlots(); // Cancel recurring code
                // The day argument is field 0 plus 7, one week after the stored day value. A day-1
                // alarm keeps day 1, so its seven days start again tomorrow.
                AlarmSetter.setAlarm(getApplicationContext(), mCounter, day == 1 ? 1 : day + 7, Integer.valueOf(mResults[1]),
                        Integer.valueOf(mResults[2]), Boolean.valueOf(mResults[4]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.onDestroy();
            finish();
        }
    }

    /**
     * Cancels the alarm under this code: all seven slots of a day-1 alarm, else the one.
     */
    private void releaseAlarmSlots() {
        // Slot codes run upward from mCounter, matching the code + i1 loop in setAlarm. A day-1
        // alarm uses mCounter through mCounter+6.
        for (int i = 0; i < ("1".equals(mResults[0]) ? 7 : 1); i++)
            AlarmSetter.releaseAlarm(getApplicationContext(), mCounter + i);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        // Re-adds the lock-screen and wake flags, plus keep-screen-on, as the screen leaves view.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Unused by playMusic, which registers its own listener.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Requests transient focus on the music stream and plays only if it is granted. The file then
     * loops at 70% of the stream maximum; a maximum of 15 gives (int) 10.5 = 10. A failure to read
     * or prepare is logged, and the alarm stays silent.
     */
    public void playMusic(String musicPath) {
        AudioManager.OnAudioFocusChangeListener AFChangeListener = new AudioManager.OnAudioFocusChangeListener() {

            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        // Lower the volume
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        // Permanent loss gives up focus and closes the alarm. In onDestroy this
                        // counts as an unanswered ring.
                        mAudioManager.abandonAudioFocus(this);
                        onDestroy();
                        break;
                }
            }
        };

        try {
            int result = mAudioManager.requestAudioFocus(AFChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // reset returns the player to idle, so setDataSource is allowed on any call.
                mMediaPlayer.reset();
                mMediaPlayer.setDataSource(musicPath);
                mMediaPlayer.setLooping(true);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (0.7F * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), 0);

                // prepare comes after the data source and stream type are set, and start after
                // prepare.
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            }
        } catch (IOException e) {
            Log.v("Ding", e.getMessage());
        }
    }
}

/*
 * Mutes the music stream while a call is ringing and sets it to a fixed 70% of its maximum once
 * the call is answered or ended, reading the state from each phone-state broadcast's extra.
 */
package com.mitabex.alarm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class IncomingCallReceiver extends BroadcastReceiver
{   
	private AudioManager mAudioManager;
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    	
    	if ( intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING) )
    	{
    		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    	}
    	else
    	{
    		if ( intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE) ||
    				intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK) )
    			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)*0.7f), 0);
    	}
    }

}

/*
 * Receives the broadcast that AlarmSetter schedules and passes its PREF_VALUE alarm code on to
 * AlarmActiveActivity. That screen is started as a new task that clears any existing one. A
 * broadcast without the code is ignored, and a failure to start is only logged.
 */
package com.mitabex.alarm.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Runs on BroadcastReceiver
 * Imports intent value, and launches { AlarmActiveActivity }
 */
public class AlarmActivity extends BroadcastReceiver {

    public AlarmActivity() {
    }

    @Override
    public void onReceive(Context context, Intent intent) { // On broadcast alarm, imports extras value.
        Log.i("Ding", "Alarm Received!");

        Bundle extras = intent.getExtras();
        String value = extras.getString("PREF_VALUE");

        if (value != null) {
            try {
                Intent newIntent = new Intent(context, AlarmActiveActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PREF_VALUE", value);
                newIntent.putExtras(bundle);
                // A receiver has no task of its own, so NEW_TASK is needed to start an activity
                // from its context.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(newIntent); // Launching Alarm Active Activity
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("Ding", e.toString());
            }
        }
    }
}

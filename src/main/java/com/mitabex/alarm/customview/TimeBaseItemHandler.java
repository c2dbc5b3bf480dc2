/*
 * Plain Handler on the creating thread's Looper, adding no behaviour.
 */
package com.mitabex.alarm.customview;

import android.os.Handler;

class TimeBaseItemHandler extends Handler {

    public TimeBaseItemHandler() {}

}

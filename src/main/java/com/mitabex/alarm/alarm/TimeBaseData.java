package com.mitabex.alarm.alarm;

/**
 * One alarm's time as the screen stores it: hour 1..24, minute 1..60 and date 1..8 (1 is every
 * day, 2 to 8 are Sunday to Saturday).
 */
public class TimeBaseData
{
	int mHour;
	int mMinute;
	int mDate;
	
	public TimeBaseData(int hour, int minute, int date)
	{
		mHour = hour;
		mMinute = minute;
		mDate = date;
	}
	
	public int getHour()
	{
		return mHour;
	}
	
	public int getMinute()
	{
		return mMinute;
	}
	
	public int getDate()
	{
		return mDate;
	}
}

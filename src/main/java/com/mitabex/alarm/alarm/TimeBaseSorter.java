/*
 * Orders TimeBaseData by date, then hour, then minute, and inserts a TimeBase view into a
 * ViewGroup at the list position of its matching data entry.
 */
package com.mitabex.alarm.alarm;

import android.view.ViewGroup;

import com.mitabex.alarm.customview.TimeBase;

import java.util.Comparator;
import java.util.List;

public class TimeBaseSorter implements Comparator<TimeBaseData>
{
	/**
	 * Adds at the first list index whose date, hour and minute all match, using that index
	 * directly as the child index; if no entry matches, the view is not added.
	 */
	public static void setBaseView(List<TimeBaseData> dataList, ViewGroup viewGroup, TimeBase timeBase, int hour, int minute, int date)
	{
		for ( int i=0; i<dataList.size(); i++)
		{
			if ( dataList.get(i).getHour() == hour && dataList.get(i).getMinute() == minute && dataList.get(i).getDate() == date)
			{
				viewGroup.addView(timeBase, i);
				break;
			}
		}
	}
	
	public int compareTo(int one, int two)
	{
		return one > two ? 1 : one == two ? 0 : -1;
	} 

	@Override
	public int compare(TimeBaseData lhs, TimeBaseData rhs) {
		// Example: two entries on the same date at 9:30 and 10:05 tie on date, then 9 < 10 puts
		// 9:30 first.
		int ret = compareTo(lhs.getDate(), rhs.getDate());
		
		if ( ret == 0 ) 
			ret = compareTo(lhs.getHour(), rhs.getHour());
		if ( ret == 0 ) 
			ret = compareTo(lhs.getMinute(), rhs.getMinute());
		
		return ret;
	}
}

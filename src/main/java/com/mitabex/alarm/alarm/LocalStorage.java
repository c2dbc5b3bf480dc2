/*
 * Wraps one private SharedPreferences file named by PREF_NAME as a string key-value store. Every
 * method reopens that file through the stored context, and each write is committed synchronously
 * before the method returns. Values are always stored as strings, including the ints given to
 * modifyData, and the index-based read uses the index's decimal string as its key.
 */
package com.mitabex.alarm.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LocalStorage
{
	public LocalStorage(Context context)
	{
		mContext = context;
	}
	
	private Context mContext;
	
	public static final String PREF_NAME = "com.mitabex.alarm.pref";
	
	/**
	 * Removes every key in this preferences file, not only alarm entries.
	 */
	public void clearData()
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
		Log.i("Ding", "Data has deleted");
	}
	
	public void deleteData(String key)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * Reads the key String.valueOf(index), so index 3 reads key "3"; any exception from getString,
	 * such as when the key holds a non-string value, leaves def as the result.
	 */
	public String getData(int index, String def)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String ret = def;
		try {
			ret = prefs.getString(String.valueOf(index), def);
		}catch ( Exception e ) {
			
		}
		
		return ret;
	}
	
	public String getData(String key, String def)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String ret = def;
		try {
			ret = prefs.getString(key, def);
		}catch ( Exception e ) {
			
		}
		
		return ret;
	}
	
	public void setData(String key, String val)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, val);
		editor.commit();
	}
	
	/**
	 * The time string is the key, so inserting the same time again replaces that entry's settings.
	 */
	public void insertTimeData(String time, String settings)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(time, settings);
		editor.commit();
		Log.i("Ding", "Inserted on localstorage : " + time);
	}
	
	/**
	 * The int is stored as its decimal string, so 5 becomes "5" and must be read back with getData
	 * and parsed.
	 */
	public void modifyData(String key, int val)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.putString(key, String.valueOf(val));
		editor.commit();
		Log.i("Ding", "Data modify at : " + key + " to " + val);
	}
	
	public void modifyData(String key, String val)
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		editor.putString(key, val);
		editor.commit();
		Log.i("Ding", "Data modify at : " + key + " to " + val);
	}
	
	/**
	 * Logs only the number of stored entries, not their keys or values.
	 */
	public void printAll()
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Log.i("Ding", String.valueOf(prefs.getAll().size()) + " items inside");
	}
}

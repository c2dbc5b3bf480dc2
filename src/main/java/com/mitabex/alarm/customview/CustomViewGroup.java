/*
 * A LinearLayout holding one image view that shrinks its picture to fit inside while keeping its
 * aspect ratio, plus title and singer strings that this class only stores and returns, never
 * draws.
 */
package com.mitabex.alarm.customview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CustomViewGroup extends LinearLayout
{
	private ImageView mImageView;
	private String mTitle;
	private String mSinger;
	
	public CustomViewGroup(Context context)
	{
		super(context);
		
		mImageView = new ImageView(context);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageView.setAdjustViewBounds(true);
		addView(mImageView);
	}
	
	public ImageView getImageView()
	{
		return mImageView;
	}
	
	public String getSinger()
	{
		return mSinger;
	}
	
	public String getTitle()
	{
		return mTitle;
	}
	
	public void setSinger(String singer)
	{
		mSinger = singer;
	}
	
	public void setTitle(String title)
	{
		mTitle = title;
	}
}

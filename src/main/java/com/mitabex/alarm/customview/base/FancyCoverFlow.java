package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.mitabex.alarm.customview.CustomViewGroup;

/**
 * Cover flow of the ringtone choices: a Gallery that centres the selected item. Once
 * setTitleSinger is given two labels, they show the selected item's title and singer.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSpacing(0);
	}

	public void setTitleSinger(final TextView title, final TextView singer) {
		setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Before the first layout there is no item view yet; the adapter makes one.
				CustomViewGroup item = (CustomViewGroup) (view != null ? view : getAdapter().getView(position, null, parent));
				title.setText(item.getTitle());
				singer.setText(item.getSinger());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				title.setText("");
				singer.setText("");
			}
		});
	}

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}

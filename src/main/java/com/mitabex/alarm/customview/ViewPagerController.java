package com.mitabex.alarm.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page indicator that draws one dot per page in a row. The dot for currentPage is white and the
 * rest are gray.
 */
public class ViewPagerController extends View {
	private Paint paint = new Paint();
	private int maxPage, currentPage;

	public int getMaxPage() {
		return maxPage;
	}

	public ViewPagerController(Context context) {
		this(context, null, 0);
	}

	public ViewPagerController(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewPagerController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// No parent has given params yet; these make it a decor child when added to a ViewPager.
		ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
		lp.isDecor = true;
		lp.gravity = Gravity.CENTER;
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// support-v4 r7's ViewPager measures decor children AT_MOST its own size and ignores
		// lp.width/height, so the size set in setMaxPage is applied here.
		ViewGroup.LayoutParams lp = getLayoutParams();
		super.onMeasure(lp.width < 0 ? widthSpec : MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY),
				lp.height < 0 ? heightSpec : MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
	}

	@Override
	public void onDraw(Canvas canvas) {
		paint.setColor(Color.GRAY);
		for (int i = 0; i < maxPage; i++) {
			// currentPage is 1-based, so page 1 highlights the dot at i == 0.
			if (i + 1 == currentPage)
				paint.setColor(Color.WHITE);
			else
				paint.setColor(Color.GRAY);

			// circles are 10dp wide with a 3dp gap between them
			canvas.drawCircle(
					TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i * 13,
							getResources().getDisplayMetrics()) + getMeasuredHeight() / 2, getMeasuredHeight() / 2,
					getMeasuredHeight() / 2, paint);
		}
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
		ViewPager.LayoutParams lp = ((ViewPager.LayoutParams) getLayoutParams());
		// Width is maxPage dots of 10dp plus (maxPage - 1) gaps of 3dp. For example, 4 pages give
		// 40 + 9 = 49dp.
		lp.width = (int) TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP,
						(maxPage * 10)
								+ (maxPage - 1) * 3,
						getResources().getDisplayMetrics());
		lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				10.0f, getResources().getDisplayMetrics());
		setLayoutParams(lp);
		// Redraw so the dot count matches the new width.
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
		invalidate();
	}
}

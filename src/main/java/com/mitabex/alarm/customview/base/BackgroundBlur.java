package com.mitabex.alarm.customview.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * SurfaceView that fills its parent. Its drawing runs on a BlurThread that starts when the surface
 * is created.
 */
public class BackgroundBlur extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;
	private BlurThread thread;

	public BackgroundBlur(Context context) {
		this(context, null, 0);
	}

	public BackgroundBlur(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackgroundBlur(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		thread = new BlurThread(getHolder());
	}

	public void setRootView(WeakReference<View> rootRef) {
		thread.setRootReference(rootRef);
	}

	public void invalidateBitmap(int translationY) {
		thread.invalidateBitmap(translationY);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so this thread serves a single surface lifetime;
		// surfaceDestroyed leaves a new one for the next surface.
		thread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		thread.setThreadEnabled(false);
		boolean retry = true;

		// Block until the thread has exited, retrying on interrupt, so the surface is not released
		// while the thread may still hold its canvas.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		thread = new BlurThread(thread);
	}
}

package com.mitabex.alarm.customview.base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Render loop that draws a frame only after invalidateBitmap sets the flag, then clears the flag
 * again.
 */
class BlurThread extends Thread {

    private boolean isDrawingEnabled = true;
    private boolean isThreadEnabled = true;
    private WeakReference<View> rootRef;
    private int translationY;
    private SurfaceHolder holder;
    private Paint paint = new Paint();


    public BlurThread(SurfaceHolder holder) {
        this.holder = holder;
    }

    /**
     * transY is not stored; this call only marks the next frame as needed.
     */
    public synchronized void invalidateBitmap(int transY) {
        isDrawingEnabled = true;
    }

    private synchronized void drawBackground(Canvas canvas) {

    }

    @Override
    public void run() {
        while (isThreadEnabled) {
            if (isDrawingEnabled) {
                Canvas canvas = null;

                try {
                    canvas = holder.lockCanvas();

                    synchronized (holder) {
                        //Draw Canvas
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        drawBackground(canvas);
                    }
                } finally {
                    // Post the canvas only if the lock succeeded. Being in finally, it is posted
                    // even when drawing throws.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }

                    // Cleared in finally so each request produces at most one frame.
                    isDrawingEnabled = false;
                }
            }
        }
    }

    public void setRootReference(WeakReference<View> rootRef) {
        this.rootRef = rootRef;
    }

    public void setThreadEnabled(boolean isDrawingEnabled) {
        this.isThreadEnabled = isDrawingEnabled;
    }
}

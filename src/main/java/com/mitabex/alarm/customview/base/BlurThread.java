package com.mitabex.alarm.customview.base;

import android.graphics.Bitmap;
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

    private static final int SCALE = 8;
    private static final int RADIUS = 2;

    private volatile boolean isDrawingEnabled = true;
    private volatile boolean isThreadEnabled = true;
    private WeakReference<View> rootRef;
    private int translationY;
    private SurfaceHolder holder;
    private Paint paint = new Paint();


    public BlurThread(SurfaceHolder holder) {
        this.holder = holder;
    }

    /**
     * A thread for the next surface, drawing the same root at the same translation.
     */
    public BlurThread(BlurThread before) {
        this(before.holder);
        rootRef = before.rootRef;
        translationY = before.translationY;
    }

    /**
     * Stores the panel's translation and marks the next frame as needed.
     */
    public synchronized void invalidateBitmap(int transY) {
        translationY = transY;
        isDrawingEnabled = true;
    }

    /**
     * Draws the root view blurred: drawn at 1/SCALE size, box-blurred there, and stretched back
     * with filtering, shifted up by the panel's translation so it matches what lies behind it.
     */
    private synchronized void drawBackground(Canvas canvas) {
        View root = rootRef == null ? null : rootRef.get();
        if (root == null || root.getWidth() < SCALE || root.getHeight() < SCALE)
            return;
        Bitmap small = Bitmap.createBitmap(root.getWidth() / SCALE, root.getHeight() / SCALE, Bitmap.Config.ARGB_8888);
        Canvas smallCanvas = new Canvas(small);
        smallCanvas.scale(1f / SCALE, 1f / SCALE);
        root.draw(smallCanvas);
        boxBlur(small);

        paint.setFilterBitmap(true);
        canvas.save();
        canvas.translate(0, -translationY);
        canvas.scale(SCALE, SCALE);
        canvas.drawBitmap(small, 0, 0, paint);
        canvas.restore();
        small.recycle();
    }

    /**
     * Each pixel becomes the mean of the pixels within RADIUS of it, per channel.
     */
    private static void boxBlur(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = Math.max(0, y - RADIUS); dy <= Math.min(h - 1, y + RADIUS); dy++) {
                    for (int dx = Math.max(0, x - RADIUS); dx <= Math.min(w - 1, x + RADIUS); dx++) {
                        int c = in[dy * w + dx];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    @Override
    public void run() {
        while (isThreadEnabled) {
            if (isDrawingEnabled) {
                // Cleared before drawing, so each request produces at most one frame and one
                // that comes while a frame is drawn is not lost.
                isDrawingEnabled = false;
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
                }
            }
        }
    }

    public void setRootReference(WeakReference<View> rootRef) {
        this.rootRef = rootRef;
    }

    public void setThreadEnabled(boolean isThreadEnabled) {
        this.isThreadEnabled = isThreadEnabled;
    }
}

package com.mitabex.alarm.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.io.InputStream;

/**
 * Text drawn to bitmaps, and bitmaps composed with PorterDuff modes. Every process* call returns a
 * new bitmap and leaves its inputs as they were.
 */
public class BitmapUtil {

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	public static Bitmap drawTextToBitmap(Context context, String text, int textSize, int color, Typeface font) {
		return drawTextToBitmap(context, text, textSize, color, font, false);
	}

	/**
	 * The bitmap is the text's advance wide and one line (ascent to descent) high, so texts of one
	 * size line up when their bottoms do. isBold thickens thin glyphs such as ":".
	 */
	public static Bitmap drawTextToBitmap(Context context, String text, int textSize, int color, Typeface font, boolean isBold) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(font);
		paint.setTextSize(textSize);
		paint.setColor(color);
		paint.setFakeBoldText(isBold);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
		int height = Math.max(1, (int) Math.ceil(fm.descent - fm.ascent));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap).drawText(text, 0, -fm.ascent, paint);
		return bitmap;
	}

	/**
	 * Wraps the text into lines no wider than width.
	 */
	public static Bitmap drawTextToBitmapFixedWidth(Context context, String text, int textSize, int color, int width, Typeface font) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(font);
		paint.setTextSize(textSize);
		paint.setColor(color);
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * A copy of base with image drawn over it at (x, y) in the given mode.
	 */
	public static Bitmap processImage(Bitmap base, Bitmap image, PorterDuffXfermode mode, int x, int y) {
		Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		paint.setXfermode(mode);
		new Canvas(result).drawBitmap(image, x, y, paint);
		return result;
	}

	/**
	 * processImage with the image centred horizontally.
	 */
	public static Bitmap processImageAutoX(Bitmap base, Bitmap image, PorterDuffXfermode mode, int y) {
		return processImage(base, image, mode, (base.getWidth() - image.getWidth()) / 2, y);
	}

	/**
	 * processImage with the image's bottom edge at height.
	 */
	public static Bitmap processImageFixedHeight(Bitmap base, Bitmap image, PorterDuffXfermode mode, int x, int height) {
		return processImage(base, image, mode, x, height - image.getHeight());
	}

	/**
	 * processImage with the image centred horizontally and its bottom edge at height.
	 */
	public static Bitmap processImageFixedHeight(Bitmap base, Bitmap image, PorterDuffXfermode mode, int height) {
		return processImageFixedHeight(base, image, mode, (base.getWidth() - image.getWidth()) / 2, height);
	}

	/**
	 * The part of background that lies under image when image sits at (x, y), laid over image in
	 * the given mode; with SRC_ATOP it keeps image's shape.
	 */
	public static Bitmap processCutFromBackgroundPos(Bitmap background, Bitmap image, PorterDuffXfermode mode, int x, int y) {
		return processImage(image, background, mode, -x, -y);
	}

	/**
	 * Cuts image's shape from background at (x, y), then blends image onto the cut in the given
	 * mode, so the text takes on what lies behind it.
	 */
	public static Bitmap processCutFromBackgroundPosAdv(Bitmap background, Bitmap image, PorterDuffXfermode mode, int x, int y) {
		Bitmap cut = processCutFromBackgroundPos(background, image, new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), x, y);
		Bitmap result = processImage(cut, image, mode, 0, 0);
		cut.recycle();
		return result;
	}

	/**
	 * The album's art from MediaStore, decoded at a reduced sample size and scaled to width x
	 * height, or null when the album has none.
	 */
	public static Bitmap getArtworkQuick(Context context, int albumId, int width, int height) {
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		ContentResolver resolver = context.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			try (InputStream in = resolver.openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap art;
			try (InputStream in = resolver.openInputStream(uri)) {
				art = BitmapFactory.decodeStream(in, null, options);
			}
			return art == null ? null : Bitmap.createScaledBitmap(art, width, height, true);
		} catch (Exception e) {
			return null;
		}
	}
}

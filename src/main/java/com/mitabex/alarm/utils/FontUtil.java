/*
 * Picks a typeface from the app's font assets by style and by the default locale's language. It
 * returns null when the language is neither Korean nor English, or when the style has no case.
 */
package com.mitabex.alarm.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Locale;

public class FontUtil {
	public static Typeface getFontForLocale(AssetManager asset, int textStyle) {
		// getDisplayLanguage names the language in the default locale itself, so a Korean default
		// locale yields the Korean name and an English one yields English.
		String location = Locale.getDefault().getDisplayLanguage();
		Typeface font = null;
		switch(textStyle) {
		case Typeface.NORMAL:
			if(location.equals("한국어")) {
				font = Typeface.createFromAsset(asset, "fonts/NanumGothicLight.otf");
			}else if(location.equals("English")) {
				font = Typeface.createFromAsset(asset, "fonts/Roboto-Thin.ttf");
			}
			break;
		case Typeface.BOLD:
			if(location.equals("한국어")) {
				font = Typeface.createFromAsset(asset, "fonts/NanumGothic.otf");
			}else if(location.equals("English")) {
				font = Typeface.createFromAsset(asset, "fonts/Roboto-Medium.ttf");
			}
			break;
		// Style 2 loads the heaviest file of each family.
		case 2:
			if(location.equals("한국어")) {
				font = Typeface.createFromAsset(asset, "fonts/NanumGothicBold.otf");
			}else if(location.equals("English")) {
				font = Typeface.createFromAsset(asset, "fonts/Roboto-Bold.ttf");
			}
			break;
		}

		return font;
	}
}

package com.garbenia.games.android.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces read from the app's assets, made once per asset path and kept for later calls.
 */
public class TypeFaceCached {

	private static final Map<String, Typeface> typeFaces = new HashMap<String, Typeface>();

	public static synchronized Typeface getTypeFace(Context context, String assetPath) {
		Typeface tf = typeFaces.get(assetPath);
		if (tf == null) {
			tf = Typeface.createFromAsset(context.getAssets(), assetPath);
			typeFaces.put(assetPath, tf);
		}
		return tf;
	}
}

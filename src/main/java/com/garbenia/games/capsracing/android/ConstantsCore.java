package com.garbenia.games.capsracing.android;

import android.graphics.Bitmap;

/**
 * Values the Android screens share.
 */
public class ConstantsCore {

	/**
	 * Format of the images the app writes (cached icons, texture grids): their files are .png.
	 */
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
}

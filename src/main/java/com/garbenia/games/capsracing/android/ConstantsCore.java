package com.garbenia.games.capsracing.android;

import android.graphics.Bitmap;

public class ConstantsCore {
	/** The saved images are .png files. */
	public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
}

package com.garbenia.games.android.managers.bitmaps.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An ImageView for grid cells that lets go of its image when it leaves the window, so a recycled
 * cell does not keep a bitmap that is no longer shown.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }
}

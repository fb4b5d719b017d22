package com.drabetec.doelsumbangberkah;

import android.graphics.drawable.Drawable;

/**
 * The ImageLoader's cache of drawables, keyed by their position in its typed array.
 */
interface ImageCache {
	Drawable getDrawable(int key);

	void putDrawable(int key, Drawable drawable);

	boolean hasDrawable(int key);
}

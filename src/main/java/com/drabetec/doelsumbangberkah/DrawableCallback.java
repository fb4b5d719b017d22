/*
 * Receives a drawable when a queued image load completes.
 */
package com.drabetec.doelsumbangberkah;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}

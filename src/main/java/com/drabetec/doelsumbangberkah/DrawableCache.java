/*
 * ImageCache that stores drawables as bitmaps in a Picasso LruCache, keyed by the decimal string
 * of an int id, and wraps them back into BitmapDrawables on read. Drawables that are not bitmaps
 * are drawn into a bitmap at their intrinsic size when stored. The context is held weakly, so once
 * it is collected every read returns null even when the bitmap is still cached, while hasDrawable
 * still reports true.
 */
package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class DrawableCache implements ImageCache {
    private final LruCache lruCache;
    /**
     * Held weakly so the cache does not keep the context alive. Resources are fetched through it
     * on each read.
     */
    private WeakReference<Context> contextRef = null;

    public DrawableCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public final Drawable getDrawable(int resourceId) {
        // The key is the id as text, so id 42 is looked up as "42".
        Bitmap bitmap = this.lruCache.get(Integer.toString(resourceId));
        Resources resources = null;
        if (this.contextRef != null) {
            Context context = this.contextRef.get();
            if (context != null) {
                resources = context.getResources();
            }
        }
        // Either a cache miss or a lost context gives null, and the caller cannot tell which one
        // happened.
        if (bitmap == null || resources == null) {
            return null;
        }
        
        return new BitmapDrawable(resources, bitmap);
    }

    @Override
    public final void putDrawable(int resourceId, Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Render non-bitmap drawables into a bitmap of at least 1x1 pixels
            int width = drawable.getIntrinsicWidth();
            // Drawables with no intrinsic size, such as plain colours, report -1, so each missing
            // dimension falls back to 1.
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must match the canvas, or the drawable would draw at whatever bounds it
            // had before.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        if (bitmap != null) {
            this.lruCache.set(Integer.toString(resourceId), bitmap);
        }
    }

    @Override
    public final boolean hasDrawable(int resourceId) {
        return this.lruCache.get(Integer.toString(resourceId)) != null;
    }
}

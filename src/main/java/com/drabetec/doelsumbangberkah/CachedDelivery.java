/*
 * Runnable that QueueProcessor posts when a request's drawable is already cached. It reads the
 * drawable from the cache again on the handler's thread and hands it to the request's callback.
 */
package com.drabetec.doelsumbangberkah;

import android.graphics.drawable.Drawable;

final class CachedDelivery implements Runnable {
    final LoadRequest request;
    final QueueProcessor processor;

    CachedDelivery(QueueProcessor queueProcessor, LoadRequest loadRequest) {
        this.processor = queueProcessor;
        this.request = loadRequest;
    }

    @Override
    public final void run() {
        if (this.request.target != null) {
            // Read here rather than passed in. If the cache no longer yields a drawable, the
            // callback is not called.
            Drawable drawable = this.processor.loader.imageCache.getDrawable(this.request.position);
            if (drawable != null) {
                this.request.target.onDrawableLoaded(drawable);
            }
        }
    }
}

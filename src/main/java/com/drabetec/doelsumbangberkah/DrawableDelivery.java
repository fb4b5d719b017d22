package com.drabetec.doelsumbangberkah;

import android.graphics.drawable.Drawable;

/**
 * Runnable that QueueProcessor posts to the loader's handler with a freshly loaded drawable. It
 * hands the drawable to the request's callback on the handler's thread, and requests without a
 * callback are dropped.
 */
final class DrawableDelivery implements Runnable {
    final LoadRequest request;
    final Drawable drawable;
    final QueueProcessor processor;

    DrawableDelivery(QueueProcessor queueProcessor, LoadRequest loadRequest, Drawable drawable) {
        this.processor = queueProcessor;
        this.request = loadRequest;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.target != null) {
            this.request.target.onDrawableLoaded(this.drawable);
        }
    }
}

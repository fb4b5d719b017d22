/*
 * Worker that drains the ImageLoader's request queue. It serves each request from the image cache
 * when possible. Otherwise it loads the drawable at the request's index from a TypedArray
 * resource, caches it and posts delivery to the loader's handler. The loader holds the context and
 * the TypedArray weakly, and a collected TypedArray is reloaded from the context's resources.
 * Requests that cannot be served are dropped without any callback.
 */
package com.drabetec.doelsumbangberkah;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class QueueProcessor implements Runnable {
    final ImageLoader loader;

    QueueProcessor(ImageLoader imageLoader) {
        this.loader = imageLoader;
    }

    @Override
    public final void run() {
        // Locking on this processor stops two runs of it from draining at once, but it does not
        // lock the queue against other threads adding to it.
        synchronized (this) {
            while (this.loader.requestQueue.size() > 0) {
                LoadRequest loadRequest = this.loader.requestQueue.remove(0);

                if (loadRequest != null) {
                    // Both checks are made because with DrawableCache, hasDrawable can be true
                    // while getDrawable returns null after the context is lost.
                    if (this.loader.imageCache.hasDrawable(loadRequest.position)
                            && this.loader.imageCache.getDrawable(loadRequest.position) != null) {
                        this.loader.handler.post(new CachedDelivery(this, loadRequest));
                    } else {
                        Context context = null;
                        if (this.loader.contextRef != null) {
                            context = this.loader.contextRef.get();
                        }
                        TypedArray typedArray = null;
                        if (this.loader.typedArrayRef != null) {
                            typedArray = this.loader.typedArrayRef.get();
                        }

                        // The array is reloaded only when a context still exists. Without one, the
                        // request falls through and is dropped.
                        if (typedArray == null && context != null) {
                            this.loader.loadTypedArray(context.getResources());
                            if (this.loader.typedArrayRef != null) {
                                typedArray = this.loader.typedArrayRef.get();
                            }
                        }

                        // The index must be non-negative, below 16777215 and inside the array. For
                        // example, position 20 with a 16-entry array is skipped.
                        if (context != null && typedArray != null && loadRequest != null
                                && loadRequest.position >= 0 && loadRequest.position < 16777215
                                && loadRequest.position < typedArray.length()) {
                            try {
                                Drawable drawable = typedArray.getDrawable(loadRequest.position);
                                if (drawable != null) {
                                    // Cached before delivery, so a later request for the same
                                    // index takes the cached path.
                                    this.loader.imageCache.putDrawable(loadRequest.position, drawable);
                                    this.loader.handler.post(new DrawableDelivery(this, loadRequest, drawable));
                                }
                            } catch (Resources.NotFoundException e) { }
                        }
                    }
                }
            }
        }
    }
}

/*
 * A queued image load, holding the resource index to fetch and the callback that receives the
 * drawable.
 */
package com.drabetec.doelsumbangberkah;

final class LoadRequest {
    public DrawableCallback target;
    public int position;
    final ImageLoader loader;

    LoadRequest(ImageLoader imageLoader) {
        this.loader = imageLoader;
    }
}

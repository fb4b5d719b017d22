/*
 * Runnable that scrolls a track info ScrollView to the activity's trackInfoScrollY offset at the
 * left edge.
 */
package com.drabetec.doelsumbangberkah;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio133171 activity;
    final ScrollView scrollView;

    ScrollRunnable(Audio133171 audio133171, ScrollView scrollView) {
        this.activity = audio133171;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}

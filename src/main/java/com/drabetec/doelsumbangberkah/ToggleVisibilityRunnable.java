/*
 * Runnable that switches the activity's current time view between visible and invisible on each
 * run. blinkState says what to show next and is inverted afterwards.
 */
package com.drabetec.doelsumbangberkah;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
    final Audio133171 activity;

    ToggleVisibilityRunnable(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void run() {
        // Without the view, blinkState is left unchanged, so the next run resumes the same phase.
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkState) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkState = !this.activity.blinkState;
        }
    }
}

/*
 * Click listener that sets the activity's showingTrackInfo flag to false for any dialog button,
 * because the which argument is never checked.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio133171 activity;

    DialogClickListener(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}

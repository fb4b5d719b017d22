/*
 * Cancel listener that sets the Audio133171 activity's showingTrackInfo flag to false when its
 * dialog is cancelled, for example by the back key.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio133171 activity;

    DialogCancelListener(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}

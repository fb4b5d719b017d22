/*
 * Cancel listener that, when a pending task exists, cancels it with interruption allowed, clears
 * the pending task and item, and removes dialog 3.
 */
package com.drabetec.doelsumbangberkah;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Audio133171 activity;

    TaskCancelListener(Audio133171 audio133171) {
        this.activity = audio133171;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task, cancelling changes nothing here, and dialog 3 is not removed.
        if (this.activity.pendingTask != null) {
            this.activity.pendingTask.cancel(true);
            Audio133171.clearPendingTask(this.activity);
            Audio133171.clearPendingItem(this.activity);
            this.activity.removeDialog(3);
        }
    }
}

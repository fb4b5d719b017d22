/*
 * Runnable that replaces dialog 3 with dialog 2 on the activity, copying the item's and the play
 * result's details into the activity first.
 */
package com.drabetec.doelsumbangberkah;

final class Audio133172ShowTrackRunnable implements Runnable {
    final PlayResult info;
    final AudioItem item;
    final Audio133172 activity;

    Audio133172ShowTrackRunnable(Audio133172 audio133172, AudioItem audioItem, PlayResult playResult) {
        this.activity = audio133172;
        this.item = audioItem;
        this.info = playResult;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown, and the track-info flag is set in between.
        this.activity.removeDialog(3);
        // The info is filled in before showDialog, so dialog 2 opens with this item's values
        // rather than earlier ones.
        Audio133172.fillTrackInfo(this.activity, this.item, this.info);
        Audio133172.resetTrackInfoScrollY(this.activity);
        this.activity.infoDialogShowing = true;
        this.activity.showDialog(2);
        Audio133172.isNewHtml(this.activity, this.item.getUri());
    }
}

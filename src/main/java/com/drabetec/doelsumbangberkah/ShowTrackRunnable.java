/*
 * Runnable that removes dialog 3, fills the activity's track info from an item and a PlayResult,
 * marks the info as showing, shows dialog 2 and finally calls isNewHtml with the item's uri. It
 * leaves the pending item and task untouched.
 */
package com.drabetec.doelsumbangberkah;

final class ShowTrackRunnable implements Runnable {
    final PlayResult info;
    final AudioItem item;
    final Audio133171 activity;

    ShowTrackRunnable(Audio133171 audio133171, AudioItem audioItem, PlayResult playResult) {
        this.activity = audio133171;
        this.item = audioItem;
        this.info = playResult;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio133171.fillTrackInfo(this.activity, this.item, this.info);
        Audio133171.resetTrackInfoScrollY(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio133171.isNewHtml(this.activity, this.item.getUri());
    }
}

package com.drabetec.doelsumbangberkah;

/**
 * A running track info task, as a screen keeps it to cancel it. AsyncTask.cancel implements it.
 */
interface PendingTrackTask {
    boolean cancel(boolean mayInterruptIfRunning);
}

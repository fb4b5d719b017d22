package com.drabetec.doelsumbangberkah;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread and tells the callback whether all of them are gone.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    private final DeleteCallback mCallback;

    public FileDeleteTask(DeleteCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Boolean doInBackground(String... files) {
        boolean deleted = true;
        for (String file : files) {
            deleted &= new File(file).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        mCallback.onDeleted(deleted);
    }
}
